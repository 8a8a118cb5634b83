/*
 * Null-tolerant string checks plus two URL helpers. urlEncodeUtf8 escapes everything outside
 * printable ASCII, while spaceToUtf8 changes only spaces.
 */
package com.common.commontool.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * String checks and URL encoding helpers.
 */
public class StringUtil {

    /**
     * Matches one character in the basic CJK range; find looks for it anywhere in the string.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * @return true when the string is null or has no characters
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return true when the string is null, empty or only white space
     */
    public static boolean isNullOrEmpty(String str) {
        // trim removes characters up to U+0020 at both ends, so a string of only spaces and tabs
        // counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Removes every white-space character from the string.
     */
    public static String removeSpaceString(String str) {
        if (str == null) {
            return null;
        }
        // \s covers space, tab, newline, carriage return, form feed and vertical tab, but not a
        // no-break space.
        return str.replaceAll("\\s", "");
    }

    /**
     * Percent-encodes (UTF-8) every character of a URL that is not printable ASCII, including
     * spaces; the URL structure (scheme, '/', '?', '&', '=') is left as it is.
     */
    public static String urlEncodeUtf8(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Printable ASCII from '!' to '~' is copied as is, so '%' and reserved characters are
            // not escaped a second time.
            if (c > ' ' && c < 127) {
                sb.append(c);
            } else if (c == ' ') {
                sb.append("%20");
            } else {
                // A high surrogate is taken together with the next char, so the pair is encoded as
                // one four-byte UTF-8 code point; a single Chinese character becomes three %XX
                // groups.
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                try {
                    sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this raw-copy
                    // fallback is not reached in practice.
                    sb.append(url, i, end);
                }
                // Moves i to the last char consumed; the loop's i++ then steps past it.
                i = end - 1;
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the spaces of a URL with "%20".
     */
    public static String spaceToUtf8(String url) {
        if (url == null) {
            return null;
        }
        return url.replace(" ", "%20");
    }

    /**
     * @return true when the string holds at least one Chinese character (U+4E00 to U+9FA5)
     */
    public static boolean isContainsChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }
}
