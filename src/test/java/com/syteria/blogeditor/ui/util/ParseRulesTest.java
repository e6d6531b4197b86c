/*
 * Tests EmotionParse and MentionParse directly rather than through the editor. A recording
 * ParseCommand sits after EmotionParse in a one-entry chain, so its log shows which ranges the
 * emotion parser passes on. The editor's own parser map is cleared first, so setText adds no spans
 * that would confuse the count.
 */
package com.syteria.blogeditor.ui.util;

import static org.junit.Assert.assertEquals;

import android.text.style.ImageSpan;

import com.syteria.blogeditor.ui.EditorHost;
import com.syteria.blogeditor.ui.widget.RichEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The rules the parser chain rests on: the gap rule, span offsets and tag stripping. */
@RunWith(RobolectricTestRunner.class)
public class ParseRulesTest {

    @Rule
    public final TestRule process = EditorHost.process();

    /** Records the ranges handed on to it. */
    static class Next extends ParseCommand {
        /**
         * Each entry is start+count of one range handed on.
         */
        final List<String> ranges = new ArrayList<String>();

        @Override
        public void handle(Iterator<Map.Entry<String, ParseCommand>> t, android.content.Context context,
                RichEditText editor, int start, int count) {
            ranges.add(start + "+" + count);
        }
    }

    @Test
    public void onlyGapsOverTenCharactersAreHandedOnWithSpansOffsetByStart() {
        RichEditText editor = EditorHost.open().body();
        editor.mParseController.clear();
        // The layout is PREFIX at 0-5, digits at 6-15, an e100 tag at 16-28, digits at 29-38, "A"
        // at 39 and an e101 tag from 40 to the end at 52.
        String text = "PREFIX0123456789[em]e100[/em]0123456789A[em]e101[/em]";
        editor.setText(text);

        Next next = new Next();
        Map.Entry<String, ParseCommand> entry = new AbstractMap.SimpleEntry<String, ParseCommand>("Next", next);
        // Parsing starts at 6, after PREFIX. The gap at 6-15 has exactly ten characters and is not
        // handed on. The gap at 29-39 has eleven and is handed on as 29+11. Nothing follows the
        // last tag.
        new EmotionParse().handle(Collections.singletonList(entry).iterator(), editor.getContext(), editor, 6, text.length() - 6);

        assertEquals(Collections.singletonList("29+11"), next.ranges);
        ImageSpan[] spans = editor.getText().getSpans(0, text.length(), ImageSpan.class);
        List<Integer> starts = new ArrayList<Integer>();
        for (ImageSpan span : spans) {
            starts.add(editor.getText().getSpanStart(span));
        }
        Collections.sort(starts);
        // Span starts are absolute offsets into the text, not offsets relative to the start
        // argument of 6.
        assertEquals(java.util.Arrays.asList(16, 40), starts);
    }

    @Test
    public void nicknamesAreStrippedFromTheirTag() {
        MentionParse parse = new MentionParse();
        // The nickname is decoded, so %2C becomes a comma, and prefixed with @. Later fields are
        // dropped, and a tag with no nick gives just @.
        assertEquals("@a,b", parse.getNickName("@{uin:1,nick:a%2Cb}"));
        assertEquals("@Amy", parse.getNickName("@{uin:1,nick:Amy,who:1}"));
        assertEquals("@", parse.getNickName("@{uin:1}"));
    }
}
