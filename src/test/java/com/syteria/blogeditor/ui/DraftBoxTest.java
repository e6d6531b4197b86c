/*
 * Robolectric tests for the draft storage and the draft box screen, each run in a freshly reset
 * process from EditorHost's rule. The storage test drives DraftDB directly through inserts,
 * clears, selects and removes. The box test stores three drafts, opens the editor, enters the box
 * with request 157, then lists, swipes, deletes, long-presses and picks a draft, and checks that
 * the editor reloads it. The last test writes the per-account key file and checks that opening the
 * editor purges the drafts whose client key it lists.
 */
package com.syteria.blogeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.syteria.blogeditor.ui.util.DraftDB;
import com.syteria.blogeditor.ui.util.DraftDBCache;
import com.syteria.blogeditor.ui.widget.DraftFragment;
import com.syteria.blogeditor.ui.widget.SwipeView;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.component.plugin.PluginManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The draft box, transferred drafts and the draft storage they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxTest {

    /**
     * Resets the host's singletons before each test and destroys any editor still open after it,
     * so no state or delayed save leaks between tests.
     */
    @Rule
    public final TestRule process = EditorHost.process();

    @Before
    public void setUp() {
        // Creates the plug-in manager for this test's application after the rule has nulled the
        // old instance.
        PluginManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a draft with the given fields, inserts it and returns the same object so a test can
     * change and re-insert it; send 2 is the state the save-on-back path stores.
     */
    static DraftDBCache store(String title, String content, long created, int send) {
        DraftDBCache draft = new DraftDBCache();
        draft.mTitle = title;
        draft.mContent = content;
        draft.mCreateTime = created;
        draft.mSend = send;
        DraftDB.getInstance().insertBlog(draft);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return draft;
    }

    @Test
    public void draftStorageKeepsOneRowPerCreateTime() {
        DraftDB db = DraftDB.getInstance();
        DraftDBCache empty = new DraftDBCache();
        // An empty draft is expected to add nothing to the count and to keep create time 0.
        db.insertBlog(empty);
        assertEquals(0, db.draftNum());
        assertEquals(0, empty.mCreateTime);

        // Re-inserting the draft with create time 0 after changing its content must replace its
        // row: after adding the draft at 5 the count is 2, not 3.
        DraftDBCache first = store("a", "one", 0, 0);
        first.mContent = "one again";
        db.insertBlog(first);
        store("b", "two", 5, 2);
        assertEquals(2, db.draftNum());

        // After clear, getDraft is expected to still return the draft with create time 0, even
        // though the draft at 5 was inserted later.
        db.clear();
        assertEquals("one again", db.getDraft().mContent);
        // Removing create time 0 leaves one stored draft, and the current draft then has no
        // content.
        db.removeDraft(0);
        assertEquals(1, db.draftNum());
        assertNull(db.getDraft().mContent);

        // Selecting the draft at 5 is expected to make it the current draft with send 0.
        db.selectBlog(5);
        assertEquals(0, db.getDraft().mSend);
        // An unknown create time such as 99 must leave the current draft unchanged, and a second
        // clear keeps it too.
        db.selectBlog(99);
        assertEquals("two", db.getDraft().mContent);
        db.clear();
        assertEquals("two", db.getDraft().mContent);
        db.removeDraft(5);
        assertEquals(0, db.draftNum());
    }

    static void touch(View view, int action, float x, long time) {
        // Down time and event time are the same for every event, and y stays fixed at 10, so only
        // x and the timing of the calls shape the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 10, 0));
    }

    @Test
    public void theDraftBoxListsOpensAndDeletesDrafts() {
        store("", "[img]/sd/a.jpg[/img] photo day", 1000, 2);
        store("Tunes", "[music]1:-|^|-:Song[/music]", 2000, 2);
        store("Clip", "[video]v[/video]", 3000, 2);
        // Three stored drafts with send 2 are what the draft button is expected to count, giving
        // 草稿箱(3).
        DraftDB.getInstance().clear();

        EditorHost host = EditorHost.open();
        assertEquals("草稿箱(3)", host.text(R.id.btn_draft));
        assertEquals(View.VISIBLE, host.view(R.id.btn_draft).getVisibility());
        // Text typed before entering the box is expected to be saved as a fourth draft, which is
        // why the count is 4 after the click.
        host.body().setText("current text");
        host.click(R.id.btn_draft);
        Intent open = host.started(157);
        assertEquals(DraftFragment.class.getName(), open.getStringExtra(PluginActivity.EXTRA_FRAGMENT));
        assertEquals(4, DraftDB.getInstance().draftNum());

        Activity box = Robolectric.buildActivity(PluginActivity.class, open).setup().get();
        EditorHost.idle();
        assertEquals("草稿", ((TextView) box.findViewById(R.id.bar_title)).getText().toString());
        ListView list = box.findViewById(R.id.listview);
        assertEquals(4, list.getChildCount());
        String[] titles = new String[4];
        for (int i = 0; i < 4; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.blogtitle)).getText().toString();
        }
        // Rows run newest first, with the unsaved current text on top. An empty title shows the
        // 无标题 label, and a draft containing image, music or video tags gets the matching marker
        // after its title.
        assertEquals(Arrays.asList("无标题", "Clip [视频]", "Tunes [音乐]", "无标题 [图]"), Arrays.asList(titles));
        Spanned withIcon = (Spanned) ((TextView) list.getChildAt(1).findViewById(R.id.blogtitle)).getText();
        assertEquals(1, withIcon.getSpans(0, withIcon.length(), ImageSpan.class).length);
        String time = ((TextView) list.getChildAt(0).findViewById(R.id.blogtime)).getText().toString();
        // A draft made today shows 今天 followed by the hour and minute.
        assertTrue(time, time.matches("今天\\d\\d:\\d\\d"));

        View delete = list.getChildAt(3).findViewById(R.id.delete);
        SwipeView row = (SwipeView) list.getChildAt(3).findViewById(R.id.swipeView);
        long now = SystemClock.uptimeMillis();
        // Drags the oldest row 150 px to the left (300 to 150); after a second of looper time the
        // row is expected to be scrolled open by exactly the delete button's width.
        touch(row, MotionEvent.ACTION_DOWN, 300, now);
        touch(row, MotionEvent.ACTION_MOVE, 200, now + 100);
        touch(row, MotionEvent.ACTION_UP, 150, now + 200);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.computeScroll();
        assertEquals(delete.getWidth(), row.getScrollX());
        delete.performClick();
        EditorHost.idle();
        // Deleting asks for confirmation first, and only the positive answer removes the row from
        // both the adapter and the storage.
        AlertDialog ask = EditorHost.alert();
        assertEquals("确定删除日志？", Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorHost.idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, DraftDB.getInstance().draftNum());

        SwipeView first = (SwipeView) list.getChildAt(0).findViewById(R.id.swipeView);
        now = SystemClock.uptimeMillis();
        touch(first, MotionEvent.ACTION_DOWN, 100, now);
        // Holding the press past the long-press timeout must open a new dialog. Its negative
        // answer deletes nothing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        touch(first, MotionEvent.ACTION_UP, 100, now + 1000);
        AlertDialog longPress = EditorHost.alert();
        assertTrue(longPress != ask);
        longPress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, DraftDB.getInstance().draftNum());

        // Leaving touch mode lets the list take focus and a selection, so a long press of the
        // centre key reaches the selected row the same way a touch would.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        list.requestFocus();
        list.setSelection(0);
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(EditorHost.alert() != longPress);
        assertFalse(box.isFinishing());
        EditorHost.alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // After the deletion, index 2 is the Tunes draft. A short tap picks it and closes the box
        // with RESULT_OK.
        now = SystemClock.uptimeMillis();
        SwipeView tunes = (SwipeView) list.getChildAt(2).findViewById(R.id.swipeView);
        touch(tunes, MotionEvent.ACTION_DOWN, 100, now);
        touch(tunes, MotionEvent.ACTION_UP, 100, now + 50);
        assertTrue(box.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(box).getResultCode());

        // The answer carries no data, so the editor is expected to load the picked draft's title
        // and body on its own.
        host.answer(open, null);
        assertEquals("Tunes", host.title().getText().toString());
        assertEquals("[music]1:-|^|-:Song[/music]", host.body().getText().toString());
    }

    @Test
    public void transferredDraftsAreRemovedAtStart() throws Exception {
        // A sent draft with send 1 gets a client key and is re-inserted to store it; its key
        // starts with the account number 10001 used by EditorHost.extras.
        DraftDBCache sent = store("sent", "published", 100, 1);
        sent.mClientKey = "10001_1_key";
        DraftDB.getInstance().insertBlog(sent);
        store("kept", "other", 200, 2);
        DraftDB.getInstance().clear();
        // The per-account key list sits in the files directory, named blog plus the account
        // number. One key matches the sent draft and one matches nothing.
        File list = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blog10001");
        Files.write(list.toPath(), "10001_1_key\nunknown_key\n".getBytes(StandardCharsets.UTF_8));

        // Opening the editor must purge the listed draft, keep the other one, and rewrite the file
        // with only the keys that matched no draft.
        EditorHost.open();
        List<DraftDBCache> left = DraftDB.getInstance().getShortInfos();
        assertEquals(1, left.size());
        assertEquals("kept", left.get(0).mTitle);
        assertEquals(Arrays.asList("unknown_key"), Files.readAllLines(list.toPath()));
    }
}
