/*
 * Static string helpers for editor text: whitespace collapsing, a blank-content check, truncation
 * with an ellipsis, escaping of the characters used in @-mention markup, and network-URL
 * detection. Emoticon and mention patterns are exposed as constants.
 */
package com.syteria.blogeditor.ui.global;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Matches "[em]e", one or more digits, then "[/em]", for example "[em]e100[/em]".
     */
    public static final String regEmo          = "\\[em\\]e\\d{1,}\\[/em\\]";
    /**
     * Matches an optional "@" followed by "{uin:…,nick:…}", with lazy fields so one match stops at
     * the first closing brace.
     */
    public static final Pattern AT_PATTERN         = Pattern.compile("@?\\{uin:.*?,nick:.*?\\}");

    public StringUtil() {
    }

    public static String filterText(String s) {
        return filterText(s, true);
    }

    public static String filterText(String s, boolean filterWrap) {
        // Splits on spaces only, so runs of spaces collapse to one and the ends are trimmed. When
        // filterWrap is true, line breaks become spaces first, so "a \n  b" becomes "a b". Tabs
        // are kept.
        StringTokenizer stringtokenizer = new StringTokenizer(filterWrap ? s.replace("\r\n", " ").replace("\n", " ")
                : s, " ");
        StringBuffer stringbuffer = new StringBuffer();
        while (stringtokenizer.hasMoreTokens()) {
            stringbuffer.append(stringtokenizer.nextToken() + " ");
        }
        return stringbuffer.toString().trim();
    }
    
    /**
     * Scans backwards from the end. It returns true at the first character that is neither a space
     * nor a newline, and false for null, empty or blank input.
     */
    public static boolean isValidContent(String str) {
        boolean ret = false;
        if (str != null) {
            int count = str.length();
            while (count > 0) {
                char t = str.charAt(count-1);
                if (t == ' ')
                    count--;
                else if (t == '\n')
                    count--;
                else {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Example: ("abcdef", 3) gives "abc...". A length that already fits returns the string
     * unchanged. Null, "" or a length below 1 give "".
     */
    public static String substring(String str, int length) {
        if (str == null || str.equals("") || length < 1) {
            str = "";
        } else {
            int len = str.length();
            if (len > length)
                str = str.substring(0, length) +"...";
            }
        return str;
    }
    
    public static String encode(String str) {
        // "%" is escaped first so the escapes added afterwards are not escaped again. Example:
        // "a:b" becomes "a%3Ab".
        return str.replace("%", "%25").replace(",", "%2C").replace("}", "%7D").replace("{", "%7B").replace(":", "%3A");
    }
    
    public static String decode(String str) {
        // "%25" is undone last, so "%253A" decodes to "%3A" rather than ":".
        return str.replace("%3A", ":").replace("%7D", "}").replace("%7B", "{").replace("%2C", ",").replace("%25", "%");
    }
    
    public static boolean isNetworkUrl(String str) {
        boolean ret = false;
        if (TextUtils.isEmpty(str))
            return ret;
        // http and https prefixes are accepted directly. File URLs are rejected. Anything else is
        // judged by URLUtil.isNetworkUrl.
        if (str.startsWith("http://") || str.startsWith("https://"))
            ret = true;
        else if (!URLUtil.isFileUrl(str))
            ret = URLUtil.isNetworkUrl(str);
        return ret;
    }
}
