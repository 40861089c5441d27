/*
 * Static joining helpers: concat adds two strings, builder starts a StringBuilder, and append
 * fills that builder with any number of parts.
 */
package app.text;

/**
 * String joining used when paths are built from parts.
 */
public class StringConcat {

    public static String concat(String first, String second) {
        return first + second;
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends the parts in order and returns the whole text.
     */
    public static String append(StringBuilder builder, String... parts) {
        // The builder is changed in place, and with no parts its current text is returned.
        for (String part : parts) builder.append(part);
        return builder.toString();
    }
}
