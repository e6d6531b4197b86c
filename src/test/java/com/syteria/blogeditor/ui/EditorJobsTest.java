/*
 * Robolectric tests that open the editor through EditorHost and check each job end to end: loading
 * and republishing a blog, the prompts for a lost blog, keeping and discarding drafts, the delayed
 * title save, photos, mentions, emoticons, privacy, the keyboard bar switch, title limits and
 * focus-driven tools. Pickers are checked by request code and action, then answered with built
 * intents. Outcomes are read from the result intent, toasts and DraftDB.
 */
package com.syteria.blogeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.qzonex.app.QzoneIntent;
import com.qzonex.component.business.tools.JceEncoder;
import com.qzonex.proxy.photo.model.PhotoCacheData;
import com.syteria.blogeditor.ui.global.CellToTextConverter;
import com.syteria.blogeditor.ui.util.DraftDB;
import com.syteria.blogeditor.ui.util.DraftDBCache;
import com.syteria.proxy.feedcomponent.model.User;
import com.tencent.component.app.common.ParcelableWrapper;
import com.tencent.component.media.image.ImageLoader;
import com.tencent.component.utils.image.LocalImageInfo;

import NS_MOBILE_FEEDS.cell_detail_content;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Editing, drafts, photos, mentions, emoticons, privacy, keyboard, title and focus, each through the editor as the host opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    @Rule
    public final TestRule process = EditorHost.process();

    /**
     * findViewsWithText matches any view whose text contains the search text, ignoring case, so
     * searching for 保存 also finds 不保存; the exact-equality check picks the right button.
     */
    static Button button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        EditorHost.idle();
    }

    /**
     * Extras for re-editing an existing blog. The body is turned into cells and encoded the way
     * the host sends it, right_value 16 comes with two specified uins, and hasLost decides whether
     * the editor warns about losing formatting.
     */
    static Bundle blogExtras(boolean hasLost) {
        Bundle extras = EditorHost.extras();
        extras.putString("blog_id", "blog-7");
        extras.putString("blog_title", "Old title");
        cell_detail_content detail = new cell_detail_content();
        detail.detail_content = CellToTextConverter.getCellFromTextList(
                CellToTextConverter.separateText("old body\n[video]http://v/1[/video]"), null);
        extras.putByteArray("blog_detail_data", JceEncoder.encodeWup(detail));
        extras.putString("blog_ugckey", "ugc-7");
        extras.putInt("right_value", 16);
        extras.putSerializable("spec_uins", new ArrayList<Long>(Arrays.asList(111L, 222L)));
        extras.putBoolean("has_lost", hasLost);
        return extras;
    }

    @Test
    public void editingABlogLoadsAndRepublishesIt() {
        EditorHost host = EditorHost.open(blogExtras(false));
        assertEquals("编辑日志", host.text(R.id.bar_title));
        assertEquals("Old title", host.title().getText().toString());
        // The loaded body comes back with an extra blank line before the video tag.
        assertEquals("old body\n\n[video]http://v/1[/video]", host.body().getText().toString());
        assertEquals("指定人可见", host.text(R.id.priv_text));

        host.click(R.id.btn_publish);
        Intent result = host.shadow().getResultIntent();
        assertEquals("blog-7", result.getStringExtra("blog_id"));
        assertEquals("ugc-7", result.getStringExtra("blog_ugckey"));
        // An existing blog is republished under its id and ugc key, so no client key is set, and
        // the privacy mode and uins are passed back unchanged.
        assertNull(result.getStringExtra("blog_clientkey"));
        assertEquals(16, result.getIntExtra("right_value", 0));
        assertEquals(Arrays.asList(111L, 222L), result.getSerializableExtra("spec_uins"));
    }

    @Test
    public void aLostBlogAsksFirst() {
        EditorHost host = EditorHost.open(blogExtras(true));
        AlertDialog ask = EditorHost.alert();
        assertEquals("在手机编辑后，日志可能丢失原有的格式和字体特性，确认编辑吗？",
                Shadows.shadowOf(ask).getMessage().toString());
        // The body stays empty until the warning is accepted.
        assertEquals("", host.body().getText().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("old body\n\n[video]http://v/1[/video]", host.body().getText().toString());
        // Accepting makes the loaded blog the current draft, keyed by its blog id.
        assertEquals("blog-7", DraftDB.getInstance().getDraft().mId);

        host.controller.pause().stop().destroy();
        Bundle another = blogExtras(true);
        another.putString("blog_id", "blog-8");
        host = EditorHost.open(another);
        // Since a draft from blog-7 is already stored, opening blog-8 is expected to warn instead
        // that the phone draft will be lost; declining closes the editor.
        AlertDialog second = EditorHost.alert();
        assertEquals("选择编辑后，会丢失在手机保存的草稿，确认编辑吗？", Shadows.shadowOf(second).getMessage().toString());
        click(second, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void draftsAreKeptAndRestored() {
        EditorHost host = EditorHost.open();
        host.title().setText("T");
        host.body().setText("kept body");
        // Destroying the activity is expected to keep the typed title and body as a draft for the
        // next open.
        host.controller.pause().stop().destroy();

        host = EditorHost.open();
        assertEquals("kept body", host.body().getText().toString());
        assertEquals("T", host.title().getText().toString());

        // With the body emptied, back closes at once without a dialog and leaves no stored draft,
        // even though the title is still T.
        host.body().setText("");
        host.click(R.id.btn_back);
        assertTrue(host.activity.isFinishing());
        assertTrue(DraftDB.getInstance().getShortInfos().isEmpty());
    }

    @Test
    public void backWithABodyOffersToSave() {
        EditorHost host = EditorHost.open();
        host.body().setText("draft text");
        host.click(R.id.btn_back);
        button(ShadowDialog.getLatestDialog(), "保存").performClick();
        assertTrue(host.activity.isFinishing());
        // Saving stores the draft with send 2.
        assertEquals(2, DraftDB.getInstance().getShortInfos().get(0).mSend);
        host.controller.pause().stop().destroy();

        host = EditorHost.open();
        host.body().setText("second");
        host.click(R.id.btn_back);
        button(ShadowDialog.getLatestDialog(), "不保存").performClick();
        EditorHost.idle();
        AlertDialog confirm = EditorHost.alert();
        assertEquals("确定不保存日志？", Shadows.shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.activity.isFinishing());
        // Confirming the discard leaves the current draft with send 0.
        assertEquals(0, DraftDB.getInstance().getDraft().mSend);
        host.controller.pause().stop().destroy();

        host = EditorHost.open();
        host.click(R.id.btn_back);
        button(ShadowDialog.getLatestDialog(), "不保存").performClick();
        EditorHost.idle();
        // Declining the discard confirmation is still expected to close the editor, with the
        // current draft ending at send 2.
        click(EditorHost.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.activity.isFinishing());
        assertEquals(2, DraftDB.getInstance().getDraft().mSend);
    }

    @Test
    public void aTitleEditIsSavedTenSecondsLater() throws InterruptedException {
        EditorHost host = EditorHost.open();
        host.title().setText("only a title");
        // Nothing is stored right after a title-only edit.
        assertTrue(DraftDB.getInstance().getShortInfos().isEmpty());
        long end = System.currentTimeMillis() + 12000;
        while (DraftDB.getInstance().getShortInfos().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("only a title", DraftDB.getInstance().getShortInfos().get(0).mTitle);
        // end is the start plus 12 s, so the draft must appear no sooner than about 9 s after the
        // edit and no later than 12 s.
        assertTrue(System.currentTimeMillis() > end - 3000);
    }

    @Test
    public void photosAndTheCameraInsertImageTags() throws Exception {
        // The local server serves a generated 40 by 30 PNG. Loading it before opening the editor
        // fills the image cache, which waitFor then checks.
        try (TestImages.Server server = new TestImages.Server()) {
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            File origin = TestImages.write(new File(dir, "o.png"), 40, 30, "png", 0);
            server.files.put("/origin.png", origin);
            String originUrl = server.url("/origin.png");
            ImageLoader.getInstance(RuntimeEnvironment.getApplication()).loadImage(originUrl, null, null);

            EditorHost host = EditorHost.open();
            host.body().setText("intro");
            host.click(R.id.btn_photo);
            Intent picker = host.started(156);
            assertEquals(QzoneIntent.ACTION_PREFIX + 12, picker.getAction());
            // The photo picker is opened with a cap of 500 images and without the album choice.
            assertEquals(500, picker.getIntExtra(QzoneIntent.EXTRA_LOCAL_MAX_COUNT, 0));
            assertFalse(picker.getBooleanExtra("SelectPhotoTask_show_qzone_album", true));

            EditorHost.waitFor(() -> ImageLoader.getInstance(null).getImageFile(originUrl) != null);
            PhotoCacheData photo = new PhotoCacheData();
            photo.picItem = new PhotoCacheData.PictureItem();
            photo.picItem.originUrl = new PhotoCacheData.PictureUrl(originUrl);
            photo.picItem.bigUrl = new PhotoCacheData.PictureUrl("http://127.0.0.1:1/big.jpg");
            Intent data = new Intent()
                    .putParcelableArrayListExtra(QzoneIntent.EXTRA_LOCAL_OUT_IMAGES, new ArrayList<LocalImageInfo>(
                            Arrays.asList(new LocalImageInfo("/sd/a.jpg"), new LocalImageInfo("/sd/b.jpg"))))
                    .putExtra(QzoneIntent.EXTRA_NETWORK_OUT_IMAGE, "http://127.0.0.1:1/shown.jpg")
                    .putExtra(QzoneIntent.EXTRA_NETWORK_OUT_IMAGE_DATA, photo);
            // The cursor sits after intro, so the picked images are inserted there: each local
            // image on its own line, then the network image by its origin URL rather than the big
            // or shown URL.
            host.body().setSelection(5);
            host.answer(picker, data);
            assertEquals("intro\n[img]/sd/a.jpg[/img]\n\n[img]/sd/b.jpg[/img]\n[img]" + originUrl + "[/img]\n",
                    host.body().getText().toString());

            // Request code 151 is the camera. Its path is appended at the end, bringing the image
            // count to 4.
            host.editor.onActivityResult(151, Activity.RESULT_OK, new Intent().putExtra("imagepath", "/sd/cam.jpg"));
            assertTrue(host.body().getText().toString().endsWith("[img]/sd/cam.jpg[/img]\n"));
            assertEquals(4, host.body().getImgsNum());
        }
    }

    @Test
    public void fiveHundredImagesAreTheCap() {
        EditorHost host = EditorHost.open();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 501; i++) {
            text.append("[img]p[/img]");
        }
        // 501 image tags are one over the cap, so the photo button shows a toast and starts no
        // picker, and publishing is refused with its own toast.
        host.body().setText(text);
        host.click(R.id.btn_photo);
        assertEquals("您上传的图片数量不能超过500张，请编辑后再试。", ShadowToast.getTextOfLatestToast());
        assertNull(host.shadow().getNextStartedActivityForResult());
        host.click(R.id.btn_publish);
        assertEquals("图片数量不能超过500张", ShadowToast.getTextOfLatestToast());
    }

    static Intent users(String key, int count) {
        ArrayList<User> users = new ArrayList<User>();
        for (int i = 1; i <= count; i++) {
            // User 1's nick contains a comma so the test can check that it is encoded, turning a,b
            // into a%2Cb inside the mention tag.
            users.add(new User(i, i == 1 ? "a,b" : "n" + i));
        }
        Intent data = new Intent();
        ParcelableWrapper.putArrayListToIntent(data, key, users);
        return data;
    }

    @Test
    public void mentionsComeFromTheFriendPicker() {
        EditorHost host = EditorHost.open();
        host.body().requestFocus();
        host.click(R.id.btn_at);
        Intent picker = host.started(153);
        assertEquals(QzoneIntent.ACTION_PREFIX + 9, picker.getAction());
        host.answer(picker, users("key_at_list", 2));
        assertEquals("@{uin:1,nick:a%2Cb}@{uin:2,nick:n2} ", host.body().getText().toString());
        // Each picked friend becomes a mention tag, and a single space follows the inserted tags.
        assertEquals(2, host.body().getAtNum());

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            text.append("@{uin:1,nick:n} ");
        }
        host.body().setText(text);
        // Two seconds of looper time let the editor's delayed work run after the text change,
        // before the count is checked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.click(R.id.btn_at);
        // Thirty mentions already reach the cap, so the button shows a toast and starts no picker.
        assertEquals("日志@的人数不能超过30人", ShadowToast.getTextOfLatestToast());
        assertNull(host.shadow().getNextStartedActivityForResult());
    }

    static int imageRes(ImageView view) {
        // Reads the resource id the view's drawable was created from, so a test can tell which
        // icon is shown.
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theEmoticonButtonSwapsPanelAndKeyboard() {
        EditorHost host = EditorHost.open();
        host.click(R.id.btn_emotion);
        // Opening the emoticon panel hides the privacy bar and turns the button into the keyboard
        // icon.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, host.view(R.id.panel_emo).getVisibility());
        assertEquals(View.GONE, host.view(R.id.private_tool_bar).getVisibility());
        assertEquals(R.drawable.qz_selector_keyboard_pack, imageRes(host.view(R.id.btn_emotion)));

        // A second of looper time passes before the second click, which closes the panel and
        // restores the emoticon icon.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.click(R.id.btn_emotion);
        assertEquals(View.GONE, host.view(R.id.panel_emo).getVisibility());
        assertEquals(R.drawable.qz_selector_emo_pack, imageRes(host.view(R.id.btn_emotion)));
    }

    @Test
    public void privacyComesFromThePickerAndIsPublished() {
        EditorHost host = EditorHost.open();
        host.body().setText("private words");
        host.click(R.id.priv_text);
        Intent picker = host.started(155);
        assertEquals(QzoneIntent.ACTION_PREFIX + 11, picker.getAction());
        // A new blog starts the privacy picker with code 0, a 30-friend limit and an empty uin
        // list.
        assertEquals(0, picker.getIntExtra("permission_code", -1));
        assertEquals(30, picker.getIntExtra("key_max_select_count", 0));
        assertTrue(ParcelableWrapper.getArrayListFromBundle(picker.getExtras(), "uin_list").isEmpty());

        int[] modes = {1, 4, 64, 16};
        String[] labels = {"所有人可见", "QQ好友可见", "仅自己可见", "指定人可见"};
        int[] icons = {R.drawable.qz_icon_photo_all, R.drawable.qz_icon_photo_friend, R.drawable.qz_icon_photo_self,
                R.drawable.qz_icon_photo_permission_friend};
        for (int i = 0; i < modes.length; i++) {
            // Each mode is answered in turn. Only mode 16 carries users, 31 of them, one more than
            // the limit.
            Intent data = users("uin_list", modes[i] == 16 ? 31 : 0).putExtra("permission_code", modes[i]);
            host.answer(picker, data);
            assertEquals(labels[i], host.text(R.id.priv_text));
            assertEquals(icons[i], imageRes(host.view(R.id.priv_icon)));
            assertEquals(modes[i], DraftDB.getInstance().getDraft().mMode);
        }
        // The 31 picked friends are cut to 30 with a toast. They are stored joined by the same
        // separator that music tags use, and published as right_value 16 with 30 spec_uins.
        assertEquals("最多选择30个指定好友可见！", ShadowToast.getTextOfLatestToast());
        DraftDBCache stored = DraftDB.getInstance().getShortInfos().get(0);
        assertEquals(30, stored.mPriUins.split(java.util.regex.Pattern.quote(":-|^|-:")).length);

        host.click(R.id.btn_publish);
        Intent result = host.shadow().getResultIntent();
        assertEquals(16, result.getIntExtra("right_value", 0));
        assertEquals(30, ((ArrayList<?>) result.getSerializableExtra("spec_uins")).size());
    }

    @Test
    public void theKeyboardSwitchesThePrivacyBar() {
        EditorHost host = EditorHost.open();
        View main = host.view(R.id.main);
        int w = main.getWidth(), h = main.getHeight();
        // A 400 px shrink of the main layout stands for the keyboard appearing: the privacy bar
        // hides and the keyboard button shows. Restoring the height reverses both.
        main.layout(0, 0, w, h - 400);
        assertEquals(View.GONE, host.view(R.id.private_tool_bar).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.btn_imm).getVisibility());
        main.layout(0, 0, w, h);
        assertEquals(View.VISIBLE, host.view(R.id.private_tool_bar).getVisibility());
        assertEquals(View.GONE, host.view(R.id.btn_imm).getVisibility());

        host.click(R.id.btn_emotion);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The keyboard button also closes an open emoticon panel.
        host.click(R.id.btn_imm);
        assertEquals(View.GONE, host.view(R.id.panel_emo).getVisibility());
    }

    @Test
    public void theTitleIsFixedAndEnterMovesOn() {
        EditorHost host = EditorHost.open();
        host.title().setText("one\ntwo");
        // Newlines are dropped from the title.
        assertEquals("onetwo", host.title().getText().toString());
        StringBuilder cjk = new StringBuilder();
        for (int i = 0; i < 70; i++) {
            cjk.append('字');
        }
        host.title().setText(cjk);
        // 70 CJK characters are cut to 64, while 129 ASCII characters are cut to 128. Both results
        // fit a cap of 128 units, with each CJK character counting as two.
        assertEquals(64, host.title().getText().length());
        host.title().setText("t".repeat(129));
        assertEquals(128, host.title().getText().length());

        host.title().requestFocus();
        // Enter in the title moves focus to the body instead of adding a line, while Enter in the
        // body inserts a newline at the cursor.
        host.title().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(host.body().hasFocus());

        host.body().setText("line");
        host.body().setSelection(4);
        host.body().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(host.body().getText().toString().startsWith("line\n"));
    }

    @Test
    public void focusShowsTheToolsThatFit() {
        EditorHost host = EditorHost.open();
        host.body().requestFocus();
        for (int id : new int[]{R.id.tool_line, R.id.btn_photo, R.id.btn_emotion, R.id.btn_at}) {
            assertEquals(View.VISIBLE, host.view(id).getVisibility());
        }
        // The insert tools show only while the body has focus.
        host.title().requestFocus();
        for (int id : new int[]{R.id.tool_line, R.id.btn_photo, R.id.btn_emotion, R.id.btn_at}) {
            assertEquals(View.GONE, host.view(id).getVisibility());
        }
        host.body().requestFocus();
        host.body().setText("now a draft");
        // Once the body has text, moving focus to the title is expected to keep the tool line
        // visible and to store the text as a draft, so the draft button reads 草稿箱(1).
        host.title().requestFocus();
        assertEquals(View.VISIBLE, host.view(R.id.tool_line).getVisibility());
        assertEquals("草稿箱(1)", host.text(R.id.btn_draft));
    }
}
