package cn.cerc.db.core;

/** Stand-in for the framework's Lang: translation lookup; only one language here, so the text is returned as is. */
public class Lang {

    public static String as(String text) {
        return text;
    }
}
