package com.qzonex.utils.richtext;

/**
 * Stand-in for the host's rich-text patterns: the emoticon codes "[em]e100[/em]" to
 * "[em]e204[/em]", indexed as the emoticon images are.
 */
public class Patterns {

    public static final String[] EMO_FAST_SYMBOL_QZONE = new String[105];

    static {
        for (int i = 0; i < EMO_FAST_SYMBOL_QZONE.length; i++) {
            EMO_FAST_SYMBOL_QZONE[i] = "[em]e" + (100 + i) + "[/em]";
        }
    }
}
