package text.charmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Static two-way character substitution. It is driven by a Properties table that is loaded once
 * when the class initialises. Only the first character of each key and value is used.
 */
public class CharMap {
    private static final Properties mapping = CharMapLoader.loadMapping();

    public static char encodeChar(char c) {
        // Characters with no key pass through unchanged.
        return hasMapping(c) ? mapping.getProperty(String.valueOf(c)).charAt(0) : c;
    }

    public static String encode(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        int textLength = text.length();
        for (int i = 0; i < textLength; i++) {
            stringBuilder.append(encodeChar(text.charAt(i)));
        }
        return stringBuilder.toString();
    }

    // Reverse lookup: the key whose mapped value is this character
    public static char decodeChar(char c) {
        char decodedChar = c;
        String s = String.valueOf(c);
        // Only the first character of each value is compared, matching encodeChar. If
        // several keys share a value, the first one met in the table's unspecified iteration order
        // wins.
        if (!mapping.isEmpty()) {
            Iterator<Map.Entry<Object, Object>> it = mapping.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Object, Object> entry = it.next();
                if (entry.getValue().toString().startsWith(s)) {
                    decodedChar = entry.getKey().toString().charAt(0);
                    break;
                }
            }
        }
        return decodedChar;
    }

    public static String decode(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        int textLength = text.length();
        for (int i = 0; i < textLength; i++) {
            stringBuilder.append(decodeChar(text.charAt(i)));
        }
        return stringBuilder.toString();
    }

    public static boolean hasMapping(char c) {
        return mapping.containsKey(String.valueOf(c));
    }

    public static boolean isChinese(char c) {
        // The whole one-character string must fall in U+4E00–U+9FA5.
        return String.valueOf(c).matches("[\\u4e00-\\u9fa5]");
    }
}
