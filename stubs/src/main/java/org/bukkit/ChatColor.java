/* Stand-in for the Paper server API (stubs/, see README): only the colour-code translation. */
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

public enum ChatColor {
    ;

    /** alt plus a colour or format code (0-9, a-f, k-o, r, x) becomes the section sign plus that code. */
    public static String translateAlternateColorCodes(char alt, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(alt)) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
                .matcher(text).replaceAll(m -> "\u00a7" + m.group(1).toLowerCase(Locale.ROOT));
    }
}
