// Small working replacement for the maker's library me.lorsalix.lib (not served by a registry), written from its callers.
package me.lorsalix.lib.util.handle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern NUMBER = Pattern.compile("(?<!§)-?\\d+(\\.\\d+)?");

    /** The first number in the text, colour codes aside, as written there; "" when there is none. */
    public static String getNumber(String text) {
        Matcher matcher = NUMBER.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }
}
