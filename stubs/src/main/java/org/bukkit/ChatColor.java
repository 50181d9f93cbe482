// Stand-in for the Bukkit server API (see README): the chat colour and format codes.
package org.bukkit;

/** The legacy chat codes, each written as {@code §} followed by its code character. */
public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'),
    UNDERLINE('n'), ITALIC('o'), RESET('r');

    private static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789abcdefklmnorABCDEFKLMNOR";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return String.valueOf(COLOR_CHAR) + code;
    }

    /** Replaces every {@code alt} followed by a valid code character with {@code §} and the lower-case code. */
    public static String translateAlternateColorCodes(char alt, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == alt && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
                i++;
            }
        }
        return new String(chars);
    }

    /** The codes in effect at the end of the text: the last colour (or reset) and the formats after it. */
    public static String getLastColors(String text) {
        StringBuilder codes = new StringBuilder();
        for (int i = text.length() - 2; i >= 0; i--) {
            char code = Character.toLowerCase(text.charAt(i + 1));
            if (text.charAt(i) == COLOR_CHAR && CODES.indexOf(code) >= 0) {
                codes.insert(0, String.valueOf(COLOR_CHAR) + code);
                if ("klmno".indexOf(code) < 0) {
                    break;
                }
            }
        }
        return codes.toString();
    }

    /** Removes every {@code §} and the character after it; {@code null} gives {@code null}. */
    public static String stripColor(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == COLOR_CHAR) {
                i++;
            } else {
                out.append(text.charAt(i));
            }
        }
        return out.toString();
    }
}
