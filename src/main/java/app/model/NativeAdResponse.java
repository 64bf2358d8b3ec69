package app.model;

import java.util.ArrayList;

/**
 * The promo feed: its list of house ads.
 */
public class NativeAdResponse {
    private ArrayList<AdData> ads;

    public ArrayList<AdData> getAds() {
        return ads;
    }
}
