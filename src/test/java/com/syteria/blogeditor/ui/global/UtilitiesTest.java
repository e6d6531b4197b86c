/*
 * Pins down helper behaviour the editor relies on. This covers splitting tagged text and
 * round-tripping it through cells, the fragment's own copy of that encoding, string filtering and
 * escaping, display-time wording, bitmap resizing, rotation and rounding, and the single service
 * instance. In roundTrip, separateText splits the text, getCellFromTextList builds the cells and
 * getDetailContent joins them back. Its output therefore shows which tags survive encoding and
 * where line breaks are added.
 */
package com.syteria.blogeditor.ui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.WindowManager;

import com.syteria.blogeditor.ui.BlogEditorFragment;
import com.syteria.blogeditor.ui.TestImages;
import com.syteria.blogeditor.ui.util.DateUtil;

import NS_MOBILE_FEEDS.cell_detail_content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The utilities and the rules the editor rests on: cells and text, strings, dates, bitmaps, the service. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    static String roundTrip(String text) {
        cell_detail_content detail = new cell_detail_content();
        detail.detail_content = CellToTextConverter.getCellFromTextList(CellToTextConverter.separateText(text), null);
        return CellToTextConverter.getDetailContent(detail);
    }

    @Test
    public void cellsAndTaggedTextRoundTrip() {
        // Each tag becomes its own segment, and the plain runs between tags keep their spaces.
        assertEquals(Arrays.asList("a ", "[img]http://h/p.jpg[/img]", " b", "[video]v[/video]", "[file]x%20y[/file]"),
                CellToTextConverter.separateText("a [img]http://h/p.jpg[/img] b[video]v[/video][file]x%20y[/file]"));

        String tagged = "intro\n[img]http://h/p.jpg[/img]\n[url]site:-|^|-:http://s:-|^|-:q[/url]\n[music]7:-|^|-:Song[/music]\n"
                + "[video]http://v[/video]\n[file]a%20b.txt[/file]\nend";
        String[] segments = {"intro\n", "[img]http://h/p.jpg[/img]", "\n", "[url]site:-|^|-:http://s:-|^|-:q[/url]", "\n",
                "[music]7:-|^|-:Song[/music]", "\n", "[video]http://v[/video]", "\n", "[file]a%20b.txt[/file]", "\nend"};
        // Decoding joins the cells with newlines, so a segment that already ends or begins with
        // one gains another. For example, "intro\n" followed by "\n" yields three line breaks
        // before the picture.
        assertEquals(String.join("\n", segments), roundTrip(tagged));

        // A url with only a label and an address, two fields, is dropped, while the music tag
        // beside it survives.
        assertEquals("[music]7:-|^|-:Song[/music]", roundTrip("[url]site:-|^|-:http://s[/url][music]7:-|^|-:Song[/music]"));
        // A non-URL picture, one-field music, an ftp link and an empty video all come back
        // verbatim, each on its own line.
        assertEquals("[img]no-such-file[/img]\n[music]7[/music]\n[url]x:-|^|-:ftp://s[/url]\n[video][/video]",
                roundTrip("[img]no-such-file[/img][music]7[/music][url]x:-|^|-:ftp://s[/url][video][/video]"));
    }

    @Test
    public void theEditorEncodesAsTheConverterDoes() {
        BlogEditorFragment editor = new BlogEditorFragment();
        ArrayList<String> segments = CellToTextConverter.separateText("x[img]http://h/p[/img][music]1:-|^|-:s[/music]y");
        cell_detail_content detail = new cell_detail_content();
        detail.detail_content = editor.getCellFromTextList(segments, null);
        // The fragment's getCellFromTextList and getDetailContent must agree with
        // CellToTextConverter on the same segments.
        assertEquals(CellToTextConverter.getDetailContent(detail), editor.getDetailContent(detail));
        assertEquals("x\n[img]http://h/p[/img]\n[music]1:-|^|-:s[/music]\ny", editor.getDetailContent(detail));
    }

    @Test
    public void stringRules() {
        // By default filterText trims the ends and collapses every whitespace run, newlines
        // included, to one space. With false, newlines are kept and only the double space
        // collapses.
        assertEquals("a b c", StringUtil.filterText(" a  b\nc "));
        assertEquals("a b\nc", StringUtil.filterText("a  b\nc", false));
        // substring keeps the first n characters and appends "..." only when it cut something.
        // Null yields an empty string.
        assertEquals("abc...", StringUtil.substring("abcdef", 3));
        assertEquals("ab", StringUtil.substring("ab", 3));
        assertEquals("", StringUtil.substring(null, 3));
        String odd = "a%b,c{d}e:f";
        // encode percent-escapes %, comma, braces and colon, the characters that delimit mention
        // fields, and decode reverses it.
        assertEquals("a%25b%2Cc%7Bd%7De%3Af", StringUtil.encode(odd));
        assertEquals(odd, StringUtil.decode(StringUtil.encode(odd)));
        // Content counts as valid only if something other than whitespace remains.
        assertTrue(StringUtil.isValidContent(" x\n "));
        assertFalse(StringUtil.isValidContent(" \n "));
        assertFalse(StringUtil.isValidContent(null));
    }

    @Test
    @Config(instrumentedPackages = "com.syteria.blogeditor.ui.util")
    public void displayTimes() {
        Calendar now = Calendar.getInstance();
        now.set(2026, Calendar.DECEMBER, 16, 15, 0, 0);
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        // Against a now of 15:00, the same day, one day earlier and two days earlier get day
        // words. An earlier date in the same year gets month and day, and another year gets the
        // full date.
        assertEquals("今天09:30", DateUtil.getDisplayTime(at.getTimeInMillis(), now));
        at.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天09:30", DateUtil.getDisplayTime(at.getTimeInMillis(), now));
        at.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("前天09:30", DateUtil.getDisplayTime(at.getTimeInMillis(), now));
        at.set(2026, Calendar.MARCH, 5, 8, 7);
        assertEquals("03月05日08:07", DateUtil.getDisplayTime(at.getTimeInMillis(), now));
        at.set(2024, Calendar.MARCH, 5, 8, 7);
        assertEquals("2024年03月05日 08:07", DateUtil.getDisplayTime(at.getTimeInMillis(), now));

        // 06:00 in Beijing, 2026-12-16; times in seconds
        int beijingSix = 1797372000;
        // Fixes the current time at beijingSix for getDisplayTime_New, which takes times in
        // seconds.
        SystemClock.setCurrentTimeMillis(beijingSix * 1000L);
        // Five hours back stays on the same day and is shown as hours ago. Seven hours back
        // crosses midnight into the previous day at 23:00, and 31 hours back lands on the day
        // before that.
        assertEquals("5小时前", DateUtil.getDisplayTime_New(beijingSix - 5 * 3600, "", "01:00"));
        assertEquals("昨天23:00", DateUtil.getDisplayTime_New(beijingSix - 7 * 3600, "", "23:00"));
        assertEquals("前天23:00", DateUtil.getDisplayTime_New(beijingSix - 31 * 3600, "", "23:00"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapsAreResizedRotatedAndRounded() throws Exception {
        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // 400x100 resized to width 200 keeps the 4:1 ratio, giving a height of 50.
        Bitmap resized = BitmapUtils.getResizeBitmap(wide, 200);
        assertEquals(200, resized.getWidth());
        assertEquals(50, resized.getHeight());
        // 2000x100 at width 500 would give a height of 25, but the result is 500x50, so very wide
        // bitmaps are cropped rather than flattened further.
        Bitmap cropped = BitmapUtils.getResizeBitmap(Bitmap.createBitmap(2000, 100, Bitmap.Config.ARGB_8888), 500);
        assertEquals(500, cropped.getWidth());
        assertEquals(50, cropped.getHeight());

        File turned = TestImages.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "t.jpg"), 30, 20, "jpg", 6);
        // The file's EXIF orientation 6 makes getRotateBitmap turn the 30x20 bitmap into 20x30.
        Bitmap rotated = BitmapUtils.getRotateBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), turned.getPath());
        assertEquals(20, rotated.getWidth());
        assertEquals(30, rotated.getHeight());

        // With these arguments the corner pixel becomes fully transparent, while the centre keeps
        // its red.
        Bitmap rounded = BitmapUtils.getRoundedCornerBitmap(resized, 0, 5, 5, RuntimeEnvironment.getApplication());
        assertEquals(200, rounded.getWidth());
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.RED, rounded.getPixel(100, 25));
    }

    @Test
    public void oneServiceAndNoVendorStatusBar() {
        assertSame(BlogService.getInstance(), BlogService.getInstance());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowManager.LayoutParams before = new WindowManager.LayoutParams();
        before.copyFrom(activity.getWindow().getAttributes());
        // copyFrom returns a bitmask of the fields it changed, so 0 means the dark-mode call left
        // the window attributes untouched on this device setup.
        new BlogEditorFragment().setStatusBarDarkMode(true, activity);
        assertEquals(0, before.copyFrom(activity.getWindow().getAttributes()));
    }
}
