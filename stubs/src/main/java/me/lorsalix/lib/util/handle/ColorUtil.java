// Small working replacement for the maker's library me.lorsalix.lib (not served by a registry), written from its callers.
package me.lorsalix.lib.util.handle;

import java.util.ArrayList;
import java.util.List;

public class ColorUtil {
    /** Turns each & colour or format code, such as &a or &l, into the § code that the game shows. */
    public static String replaceColor(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    public static List<String> replaceColor(List<String> lines) {
        List<String> colored = new ArrayList<>();
        for (String line : lines) {
            colored.add(replaceColor(line));
        }
        return colored;
    }
}
