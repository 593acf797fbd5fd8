package cn.cerc.db.core;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/** Stand-in for the framework's Utils: small string and number helpers. */
public class Utils {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> items) {
        return items == null || items.isEmpty();
    }

    /** Rounds half up; digits &lt; 0 keeps -digits decimals (-2 = two decimals), digits &gt; 0 rounds to 10^digits. */
    public static double roundTo(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(-digits, RoundingMode.HALF_UP).doubleValue();
    }

    /** A random GUID, 32 hex digits without dashes. */
    public static String getGuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String newGuid() {
        return getGuid();
    }

    /** A random text of the given length (digits and letters). */
    public static String getStrRandom(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }

    public static String intToStr(int value) {
        return String.valueOf(value);
    }

    public static int strToIntDef(String text, int def) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Integer or decimal number text (optional sign). */
    public static boolean isNumeric(String text) {
        return text != null && text.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    /** Substring from the 1-based position start, at most count characters; "" when out of range. */
    public static String copy(String text, int start, int count) {
        if (text == null || count <= 0)
            return "";
        int from = Math.max(start, 1) - 1;
        if (from >= text.length())
            return "";
        return text.substring(from, Math.min(text.length(), from + count));
    }
}
