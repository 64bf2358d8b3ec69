package app.model;

/**
 * One house ad of the promo feed: the app it promotes and how it shows.
 */
public class AdData {
    private String packageName;
    private String iconUrl;
    private String coverUrl;
    private String headline;
    private String body;
    private String url;
    private String callToAction;

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    /** The action button's text. */
    public String getCallToAction() {
        return callToAction;
    }

    /** Where a tap on the ad goes when it names no app. */
    public String getUrl() {
        return url;
    }
}
