package lib.core.kit.module.service;

/**
 * Holds the four encoded values that the service module is configured with. They are kept as they
 * are given; nothing here decodes them.
 */
public class StaticConfig {
    private static final String[] values = new String[4];

    public static void setPrimary(String value) {
        values[0] = value;
    }

    public static void setSecondary(String value) {
        values[1] = value;
    }

    public static void setTertiary(String value) {
        values[2] = value;
    }

    public static void setQuaternary(String value) {
        values[3] = value;
    }

    static String[] getValues() {
        return values.clone();
    }
}
