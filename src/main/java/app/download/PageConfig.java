package app.download;

/**
 * The shop's settings from its catalogue: the theme colour of its lists and the house-ad feed it
 * shows; and how its list is paged, with a native-ad slot in each page.
 */
public class PageConfig {
    static final int PAGE_SIZE = 10;
    static final int START_INDEX = 2;

    private String themeColor;
    private String adUnitId;

    public String getThemeColor() {
        return themeColor;
    }

    /** The name of the house-ad feed that the shop's screens show. */
    public String getAdUnitId() {
        return adUnitId;
    }

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    /** The list position of the first native-ad slot. */
    public static int getStartIndex() {
        return START_INDEX;
    }
}
