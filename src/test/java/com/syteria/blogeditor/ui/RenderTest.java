/*
 * Checks that tagged text in the editor body becomes ImageSpans covering exactly each tag, and
 * that tapping those spans starts the right follow-up. Each test opens a fresh editor through
 * EditorHost, sets the body text and finds spans at a tag's first occurrence. Picture spans appear
 * asynchronously, so tests poll with waitForSpan before reading their bounds. Taps are synthesized
 * as touch events at the start of the tag's line. Activity results are fed back through
 * host.answer to check how the body text is rewritten.
 */
package com.syteria.blogeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import com.qzonex.app.QzoneIntent;
import com.syteria.blogeditor.ui.util.ParseCommand;
import com.syteria.blogeditor.ui.widget.AdaptImageSpan;
import com.syteria.blogeditor.ui.widget.BlogImageSpan;
import com.syteria.blogeditor.ui.widget.BrokenImageSpan;
import com.syteria.blogeditor.ui.widget.RichEditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Tags in the body render as pictures and buttons. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {

    @Rule
    public final TestRule process = EditorHost.process();

    private EditorHost host;

    @Before
    public void setUp() {
        host = EditorHost.open();
        host.body().requestFocus();
    }

    /**
     * Returns the span of the given type whose range matches the tag's first occurrence exactly. A
     * span that only overlaps the tag is skipped, and null means no exact match.
     */
    private <T> T spanOver(String tag, Class<T> type) {
        Editable text = host.body().getText();
        int start = text.toString().indexOf(tag);
        T[] spans = text.getSpans(start, start + tag.length(), type);
        for (T span : spans) {
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + tag.length()) {
                return span;
            }
        }
        return null;
    }

    /**
     * Polls through EditorHost.waitFor until an exact span exists, then looks it up once more,
     * because the condition only reports presence.
     */
    private <T> T waitForSpan(String tag, Class<T> type) {
        EditorHost.waitFor(() -> spanOver(tag, type) != null);
        return spanOver(tag, type);
    }

    /** Taps the body where the span over tag is drawn; the tag starts a line. */
    private void tap(String tag) {
        EditorHost.idle();
        RichEditText body = host.body();
        Layout layout = body.getLayout();
        int offset = body.getText().toString().indexOf(tag);
        int line = layout.getLineForOffset(offset);
        // Two pixels past the total left padding, corrected for horizontal scroll, lands on the
        // start of the line, where the tag begins.
        float x = 2 + body.getTotalPaddingLeft() - body.getScrollX();
        // The vertical middle of the tag's line, moved from layout coordinates to view coordinates
        // by adding the top padding and subtracting the scroll.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + body.getTotalPaddingTop() - body.getScrollY();
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a tap.
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        EditorHost.idle();
    }

    @Test
    public void localPicturesShowDecodedRotatedAndResized() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String png = TestImages.write(new File(dir, "wide.png"), 400, 200, "png", 0).getPath();
        String jpg = TestImages.write(new File(dir, "turned.jpg"), 300, 200, "jpg", 6).getPath();
        String pngTag = "[img]" + png + "[/img]", jpgTag = "[img]" + jpg + "[/img]";
        host.body().setText("My trip\n" + pngTag + "\n" + jpgTag + "\nend");
        // Right after setText the picture is covered by an AdaptImageSpan. The BlogImageSpan
        // appears later, hence the waits below.
        assertTrue(spanOver(pngTag, AdaptImageSpan.class) != null);

        Rect wide = waitForSpan(pngTag, BlogImageSpan.class).getDrawable().getBounds();
        Rect turned = waitForSpan(jpgTag, BlogImageSpan.class).getDrawable().getBounds();
        // The 400x200 PNG is scaled to MAX_PIC_W wide with its 2:1 ratio kept, so its height is
        // half that width.
        assertEquals(RichEditText.MAX_PIC_W, wide.width());
        assertEquals(RichEditText.MAX_PIC_W / 2, wide.height());
        // The 300x200 JPEG carries EXIF orientation 6, a quarter turn. After rotation it is taller
        // than wide, and its height is still capped at MAX_PIC_W.
        assertTrue(turned.height() > turned.width());
        assertTrue(turned.height() <= RichEditText.MAX_PIC_W);

        tap(jpgTag);
        // Tapping a local picture starts an activity with request code 154. Its action is
        // ACTION_PREFIX plus 10, and its IMAGE_URI extra is the tapped file's path.
        Intent filter = host.started(154);
        assertEquals(QzoneIntent.ACTION_PREFIX + 10, filter.getAction());
        assertEquals(jpg, filter.getStringExtra("IMAGE_URI"));
        // The returned ImagePath replaces only the tapped tag's path. The other picture and the
        // surrounding text stay as they were.
        host.answer(filter, new Intent().putExtra("ImagePath", png + ".f"));
        assertEquals("My trip\n" + pngTag + "\n[img]" + png + ".f[/img]\nend", host.body().getText().toString());

        tap(pngTag);
        filter = host.started(154);
        // The body is replaced by longer text with no picture before the answer arrives. The
        // returned path is still inserted as an img tag rather than dropped.
        host.body().setText("plain text with no picture, longer than the text before it ".repeat(9));
        host.answer(filter, new Intent().putExtra("ImagePath", "p"));
        assertTrue(host.body().getText().toString().contains("[img]p[/img]"));
    }

    @Test
    public void networkPicturesDownloadOrBreakAndRetry() throws Exception {
        // try-with-resources stops the local server even when an assertion fails.
        try (TestImages.Server server = new TestImages.Server()) {
            File image = TestImages.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "n.png"), 60, 40, "png", 0);
            server.files.put("/ok.png", image);
            String ok = "[img]" + server.url("/ok.png") + "[/img]";
            String later = "[img]" + server.url("/later.png") + "[/img]";
            host.body().setText(ok + "\n" + later);

            // The 60x40 download keeps its own 60-pixel width, so small pictures are not scaled
            // up.
            assertEquals(60, waitForSpan(ok, BlogImageSpan.class).getDrawable().getBounds().width());
            // The server answers 404 for /later.png at first, so that tag gets a BrokenImageSpan.
            waitForSpan(later, BrokenImageSpan.class);

            // Once the file can be served, tapping the broken picture fetches it again. A picture
            // span then covers the tag, and the broken span is gone.
            server.files.put("/later.png", image);
            tap(later);
            waitForSpan(later, BlogImageSpan.class);
            assertNull(spanOver(later, BrokenImageSpan.class));
        }
    }

    @Test
    public void emoticonsAndMentionsShowAsImages() {
        EditorHost.open(); // a later editor: the first one still parses its own text
        host.body().setText("hi [em]e100[/em] and [em]e999[/em] to @{uin:1,nick:Bob%2C} ok");
        assertTrue(spanOver("[em]e100[/em]", ImageSpan.class) != null);
        // e100 renders as an image, while the unknown code e999 is left as plain text.
        assertNull(spanOver("[em]e999[/em]", ImageSpan.class));
        // The mention's nickname carries a %2C-escaped comma and is still drawn as an image with a
        // non-zero width.
        ImageSpan mention = spanOver("@{uin:1,nick:Bob%2C}", ImageSpan.class);
        assertTrue(mention.getDrawable().getBounds().width() > 0);
    }

    @Test
    public void linksMusicVideoAndFilesShowAsButtons() {
        String link = "[url]label:-|^|-:http://example.com/a:-|^|-:p=1[/url]";
        String notLink = "[url]label:-|^|-:ftp://example.com[/url]";
        String music = "[music]42:-|^|-:Song[/music]";
        String oneField = "[music]42[/music]";
        String video = "[video]http://v/1[/video]";
        String file = "[file]notes%20one.txt[/file]";
        host.body().setText("Links\n" + link + " no " + notLink + "\n" + music + oneField + "\nclip " + video + " and " + file);

        // A url tag joins label, address and query with the :-|^|- separator. The span's source is
        // the address and the query joined by '?'.
        assertEquals("http://example.com/a?p=1", waitForSpan(link, BlogImageSpan.class).getSource());
        // An ftp address gets no span, and neither does a music tag with a single field.
        assertNull(spanOver(notLink, ImageSpan.class));
        assertTrue(spanOver(music, ImageSpan.class) != null);
        assertNull(spanOver(oneField, ImageSpan.class));
        assertTrue(spanOver(video, ImageSpan.class) != null);
        assertTrue(spanOver(file, ImageSpan.class) != null);

        // Tapping the link starts an ACTION_VIEW for that joined address.
        tap(link);
        Intent view = host.shadow().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a?p=1", view.getDataString());
    }

    @Test
    public void mixedTagsAllRenderWhicheverParserComesFirst() {
        // One tag of each kind, with the tags adjacent or split by short and long stretches of
        // text, so every parser meets tags that other parsers own.
        String[] tags = {"[img]/sd/x.jpg[/img]", "[em]e101[/em]", "@{uin:2,nick:Amy}", "[url]a:-|^|-:http://b[/url]",
                "[music]1:-|^|-:s[/music]", "[video]v[/video]", "[file]f[/file]"};
        String body = tags[0] + "ab" + tags[1] + "a much longer stretch of text" + tags[2] + tags[3] + "\n"
                + tags[4] + "x" + tags[5] + "between the last two " + tags[6] + " end";
        List<Map.Entry<String, ParseCommand>> parsers = new ArrayList<Map.Entry<String, ParseCommand>>(
                host.body().mParseController.entrySet());
        // Each round installs a new LinkedHashMap in the current rotation, so a different parser
        // leads each time. With parsers A, B, C the orders are A,B,C, then C,A,B, then B,C,A.
        for (int first = 0; first < parsers.size(); first++) {
            LinkedHashMap<String, ParseCommand> order = new LinkedHashMap<String, ParseCommand>();
            for (Map.Entry<String, ParseCommand> parser : parsers) {
                order.put(parser.getKey(), parser.getValue());
            }
            host.body().mParseController = order;
            host.body().setText("");
            host.body().setText(body);
            for (String tag : tags) {
                // The failure message names the parser order and the tag, so a miss shows which
                // order caused it.
                assertTrue(order.keySet() + " " + tag, spanOver(tag, ImageSpan.class) != null);
            }
            Collections.rotate(parsers, 1);
        }
    }
}
