/*
 * Shows one ad inside a rounded card, taken from the ad SDK or, as a fallback, from a promo feed
 * fetched with Retrofit. onCreateView applies the corner radius and picks the source: a remote
 * failure reported through onAdLoadFailed sends it straight to the promo feed, and otherwise the
 * SDK is asked first. An SDK banner goes into bannerContainer and hides the native panel, while a
 * native ad fills the panel's asset views; an SDK failure falls back to the promo feed. A promo
 * reuses the panel's views, adds a cover image and opens the store or a web link when tapped.
 * setCornerRadius and onAdLoadFailed only take effect when called before onCreateView.
 */
package app.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.model.AdData;
import app.model.NativeAdResponse;
import app.network.AdLoader;
import app.util.BitmapUtils2;

import com.ads.sdk.nativead.loader.AdConfigProvider;
import com.ads.sdk.nativead.loader.LoadCallback;
import common.ads.AdDisplayHelper;

import java.util.ArrayList;

import luxury.art.sticker.maker.whatsApp.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NativeAdFragment extends AdFragmentBase {

    /**
     * Layout inflated by onCreateView, read from the "layoutId" argument in onCreate, with
     * ads_custom_fragment as the default.
     */
    public int layoutId;
    public FrameLayout bannerContainer;
    /**
     * Captured in onCreate and used by the promo callbacks for the package name and for Picasso.
     */
    public FragmentActivity activityContext;
    public View nativeAdsView;
    public CardView rootCard;
    public int cornerRadius = 0;
    /**
     * Set by onAdLoadFailed and read once in onCreateView to skip the SDK.
     */
    public boolean remoteFailed = false;
    public UnifiedNativeAdView adView;
    public MediaView mediaView;
    public ImageView coverImage;

    public final void loadAdmobAds() {
        AdDisplayHelper.show(getContext(), AdConfigProvider.getInstance().getConfig(getContext()), new LoadCallback() {
            @Override
            public void onLoaded(Object o) {
                // A null result or any other type leaves both containers as they are.
                if (o != null) {
                    if (o instanceof AdView) {
                        AdView adView = (AdView) o;
                        // A view can have only one parent, so a banner still attached elsewhere is
                        // detached before addView.
                        if (adView.getParent() != null) {
                            ViewGroup currParent = (ViewGroup) adView.getParent();
                            currParent.removeView(adView);
                        }
                        bannerContainer.addView(adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        // Banner and native panel are shown one at a time.
                        bannerContainer.setVisibility(View.VISIBLE);
                        nativeAdsView.setVisibility(View.GONE);
                    } else if (o instanceof UnifiedNativeAd) {
                        UnifiedNativeAd nativeAd = (UnifiedNativeAd) o;
                        populateNativeAd(nativeAd, adView);
                        bannerContainer.setVisibility(View.GONE);
                        nativeAdsView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailed() {
                loadPromoAds();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflaterView = inflater.inflate(layoutId, container, false);

        // Views are looked up before either loader runs, as both loaders' callbacks write to these
        // fields.
        nativeAdsView = inflaterView.findViewById(R.id.fmlNativeAds);
        bannerContainer = (FrameLayout) inflaterView.findViewById(R.id.bannerAds);
        rootCard = (CardView) inflaterView.findViewById(R.id.rootView);
        adView = (UnifiedNativeAdView) inflaterView.findViewById(R.id.tnaRoot);
        mediaView = (MediaView) inflaterView.findViewById(R.id.ad_media);
        coverImage = (ImageView) inflaterView.findViewById(R.id.imvCover);

        // cornerRadius is passed through BitmapUtils2.dpToPx here, so it must be set before the
        // view is created.
        rootCard.setRadius(BitmapUtils2.dpToPx(cornerRadius, inflaterView.getContext()));

        if (remoteFailed) {
            loadPromoAds();
        } else {
            loadAdmobAds();
        }

        return inflaterView;
    }

    public final void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setMediaView(mediaView);

        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Media height for a 16:9 frame across the screen width minus four paddings.
                // Example: 1080 px wide with a 16 px padding gives (1080 - 64) * 9 / 16 = 571.5,
                // cast to 571.
                int resizeH = (int) ((getResources().getDisplayMetrics().widthPixels
                        - (int) getResources().getDimension(R.dimen.home4_ads_padding) * 4) * 9.0F / 16.0F);
                // Image children are also center-cropped to fill that height; an
                // IllegalStateException while doing so is swallowed.
                if (child instanceof ImageView) {
                    try {
                        ImageView img = ((ImageView) child);

                        img.getLayoutParams().height = resizeH;
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        img.requestLayout();
                    } catch (IllegalStateException ignored) {
                    }
                } else {
                    child.getLayoutParams().height = resizeH;
                    child.requestLayout();
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        // The native ad shows its creative in the media view, so the promo cover image is hidden.
        coverImage.setVisibility(View.GONE);

        // Registering each asset view tells UnifiedNativeAdView which child plays which role; the
        // getters below return these same views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon collapses with GONE when absent, while price, store, rating and advertiser use
        // INVISIBLE and keep their space in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // The footer is hidden for SDK ads; showPromo hides it as well.
        adView.findViewById(R.id.footer).setVisibility(View.GONE);

        try {
            // Called after every asset view is registered and filled; any exception here is
            // swallowed.
            adView.setNativeAd(nativeAd);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = getActivity();
        if (getArguments() != null) {
            // A missing argument and a stored -1 both fall back to ads_custom_fragment.
            layoutId = getArguments().getInt("layoutId", -1);

            if (layoutId == -1) {
                layoutId = R.layout.ads_custom_fragment;
            }
        } else {
            layoutId = R.layout.ads_custom_fragment;
        }
    }

    /**
     * The layout id travels in the arguments Bundle, so onCreate can read it back.
     */
    public static NativeAdFragment newInstance(int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        NativeAdFragment fm = new NativeAdFragment();
        fm.setArguments(args);

        return fm;
    }

    @Override
    public void setCornerRadius(int rInPixel) {
        this.cornerRadius = rInPixel;
    }

    @Override
    public void onAdLoadFailed() {
        remoteFailed = true;
    }

    public final void loadPromoAds() {
        AdLoader.load(new Callback<NativeAdResponse>() {
            @Override
            public void onFailure(Call<NativeAdResponse> call, Throwable t) {
                // A failed promo request hides the native panel.
                View layout = nativeAdsView;
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<NativeAdResponse> call, Response<NativeAdResponse> response) {
                NativeAdResponse adsResult = response.body();

                // A missing body or ad list returns without changing any view.
                if (adsResult == null)
                    return;

                ArrayList<AdData> adsData = adsResult.getAds();

                if (adsData == null)
                    return;

                String pkgName = activityContext.getApplicationContext().getPackageName();

                // Only lists of one or two ads are shown; an empty list or three or more leave the
                // views untouched. Example: with two ads where the first names this app's package,
                // the second is shown.
                if (adsData.size() == 1) {
                    AdData ad = adsData.get(0);
                    showPromo(ad);
                } else if (adsData.size() == 2) {
                    // Skip the promo that points to this app itself
                    AdData ad;
                    if (pkgName.equalsIgnoreCase(adsData.get(0).getPackageName())) {
                        ad = adsData.get(1);
                    } else {
                        ad = adsData.get(0);
                    }
                    showPromo(ad);
                }
            }
        });
    }

    /**
     * Finds its views by id inside adView, the native ad view, so a promo needs no layout of its
     * own; the footer, media view and advertiser row are hidden for it.
     */
    public void showPromo(final AdData ad) {
        nativeAdsView.setVisibility(View.VISIBLE);
        RoundedImageView appIcon = (RoundedImageView) adView.findViewById(R.id.ad_app_icon);
        TextView txtAppName = (TextView) adView.findViewById(R.id.ad_headline);
        TextView description = (TextView) adView.findViewById(R.id.ad_body);
        View btnCTA = adView.findViewById(R.id.footer);
        btnCTA.setVisibility(View.GONE);
        mediaView.setVisibility(View.GONE);
        TextView txtSponsor = (TextView) adView.findViewById(R.id.ad_sponsor);
        LinearLayout lrAdvertiser = (LinearLayout) adView.findViewById(R.id.advertiserView);

        // Uses the same 16:9 height as populateNativeAd, so the cover matches the media size.
        // The view's resources, as the fragment may have left its screen before the feed answered.
        int resizeH = (int) ((adView.getResources().getDisplayMetrics().widthPixels
                - (int) adView.getResources().getDimension(R.dimen.home4_ads_padding) * 4) * 9.0F / 16.0F);

        // The cover gets the 16:9 height before its image is loaded.
        coverImage.getLayoutParams().height = resizeH;

        // Picasso loads both images asynchronously into the icon and the cover.
        Picasso.with(activityContext).load(ad.getIconUrl()).into(appIcon);
        Picasso.with(activityContext).load(ad.getCoverUrl()).into(coverImage);
        txtAppName.setText(ad.getHeadline());
        description.setText(ad.getBody());

        coverImage.setVisibility(View.VISIBLE);
        txtSponsor.setVisibility(View.VISIBLE);
        lrAdvertiser.setVisibility(View.GONE);

        adView.setOnClickListener((v) -> {
            // A promo with a null or empty package name opens its URL; otherwise the store listing
            // for that package opens.
            if (ad.getPackageName() == null || ad.getPackageName().isEmpty()) {
                openUrl(ad.getUrl());
            } else {
                openMarket(ad.getPackageName());
            }
        });
    }

    public final void openMarket(String pkgName) {
        // Tries the market scheme first; when no activity can handle it, ActivityNotFoundException
        // leads to the Play Store web page for the same package.
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
        }
    }

    public final void openUrl(String url) {
        // Hands the URL to whatever activity handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
