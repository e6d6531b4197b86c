/*
 * Exercises the editor from start to publish. It covers the plug-in DAO, the default texts and
 * visible controls of the opened screen, the result a publish returns, the title derived when none
 * is typed, and the refusals for empty or oversized content. Each test opens its editor through
 * EditorHost under the process rule. Publish results are read from Robolectric's recorded result
 * intent, and the body is decoded through CellToTextConverter.
 */
package com.syteria.blogeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qzonex.component.business.tools.JceEncoder;
import com.syteria.blogeditor.ui.global.CellToTextConverter;
import com.syteria.blogeditor.ui.util.DraftDB;
import com.tencent.component.plugin.PluginDAO;

import NS_MOBILE_FEEDS.cell_detail_content;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The plug-in starts, DemoActivity shows the editor, publishing and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestRule process = EditorHost.process();

    /**
     * Decodes the blog_detail_data bytes back into cells and then into tagged text, so assertions
     * compare strings rather than bytes.
     */
    static String decode(Intent result) {
        byte[] bytes = result.getByteArrayExtra("blog_detail_data");
        return CellToTextConverter.getDetailContent((cell_detail_content) JceEncoder.decodeWup(cell_detail_content.class, bytes));
    }

    @Test
    public void pluginStartOpensTheEditor() {
        PluginDAO dao = new BlogEditorPlugin().getDAO();
        // The DAO accepts none of these calls: set and delete return false, and get yields the
        // null default.
        assertFalse(dao.set("application_start", RuntimeEnvironment.getApplication()));
        assertNull(dao.get("application_start", null));
        assertFalse(dao.delete("application_start"));

        EditorHost host = EditorHost.open();
        assertEquals("写日志", host.text(R.id.bar_title));
        assertEquals("所有人可见", host.text(R.id.priv_text));
        // Back, publish, both text fields and the privacy bar must all be visible once the editor
        // opens.
        for (int id : new int[]{R.id.btn_back, R.id.btn_publish, R.id.text_title, R.id.text_content, R.id.private_tool_bar}) {
            assertEquals(View.VISIBLE, host.view(id).getVisibility());
        }
    }

    @Test
    public void demoActivityShowsTheEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoActivity.class).putExtra("uin", 10001L);
        Activity demo = Robolectric.buildActivity(DemoActivity.class, intent).setup().get();
        assertTrue(demo.findViewById(R.id.text_content).isShown());
        assertEquals("所有人可见", ((android.widget.TextView) demo.findViewById(R.id.priv_text)).getText().toString());
    }

    @Test
    public void publishReturnsTheBlog() {
        EditorHost host = EditorHost.open();
        host.title().setText("Title");
        host.body().setText("first line\nsecond [img]http://h/a.jpg[/img] tail");
        host.click(R.id.btn_publish);

        assertEquals(Activity.RESULT_OK, host.shadow().getResultCode());
        Intent result = host.shadow().getResultIntent();
        assertEquals("Title", result.getStringExtra("blog_title"));
        // A picture goes into its own cell, so decoding puts a line break on each side of the img
        // tag even though the body had none.
        assertEquals("first line\nsecond \n[img]http://h/a.jpg[/img]\n tail", decode(result));
        // Default privacy gives right_value 1 and an empty spec_uins list. A new blog has no
        // blog_id, and the client key is the uin, a number and a 36-character UUID joined by
        // underscores.
        assertEquals(1, result.getIntExtra("right_value", 0));
        assertEquals(new ArrayList<Long>(), result.getSerializableExtra("spec_uins"));
        assertNull(result.getStringExtra("blog_id"));
        assertTrue(result.getStringExtra("blog_clientkey").matches("10001_\\d+_[0-9a-f-]{36}"));
        assertTrue(host.activity.isFinishing());
        // Publishing also leaves a DraftDB entry whose mSend is 1.
        assertEquals(1, DraftDB.getInstance().getShortInfos().get(0).mSend);
    }

    @Test
    public void emptyTitleComesFromTheBody() {
        EditorHost host = EditorHost.open();
        host.body().setText("[em]e100[/em]A day at the seaside with friends, and more\nnext");
        host.click(R.id.btn_publish);
        // With no title, the leading emoticon tag is skipped and the first 14 characters of the
        // text become the title, here "A day at the s".
        assertEquals("A day at the s", host.shadow().getResultIntent().getStringExtra("blog_title"));

        host = EditorHost.open();
        host.body().setText("[img]http://h/a.jpg[/img]");
        host.click(R.id.btn_publish);
        // When the body holds only a picture there is no text to take, so the title falls back to
        // a year-month-day date.
        assertTrue(host.shadow().getResultIntent().getStringExtra("blog_title").matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
    }

    /**
     * A refused publish shows the given tip as a toast, keeps the activity open and sets no result
     * intent.
     */
    private static void assertRefused(EditorHost host, String tip) {
        host.click(R.id.btn_publish);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(host.activity.isFinishing());
        assertNull(host.shadow().getResultIntent());
    }

    @Test
    public void publishIsRefusedWithItsTip() {
        EditorHost host = EditorHost.open();
        StringBuilder longTitle = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            longTitle.append('t');
        }
        host.title().setText(longTitle);
        // The title field caps input at 128 characters, so 200 typed characters are cut to 128.
        assertEquals(128, host.title().getText().length());

        host.title().setText("ok");
        // A title with an empty body is refused.
        assertRefused(host, "正文为空，不能发表");

        StringBuilder text = new StringBuilder();
        // i runs from 0 to 100000 inclusive, giving 100001 characters, one over the limit.
        for (int i = 0; i <= 100000; i++) {
            text.append('x');
        }
        host.body().setText(text);
        assertRefused(host, "日志内容不能超过100000字");

        text.setLength(0);
        // 501 short picture tags pass the 500-picture limit but stay far below the character
        // limit, at 501 × 12 = 6012 characters.
        for (int i = 0; i < 501; i++) {
            text.append("[img]p[/img]");
        }
        host.body().setText(text);
        assertRefused(host, "图片数量不能超过500张");

        text.setLength(0);
        // 31 mentions pass the limit of 30.
        for (int i = 0; i < 31; i++) {
            text.append("@{uin:1,nick:n}");
        }
        host.body().setText(text);
        assertRefused(host, "日志@的人数不能超过30人");
    }
}
