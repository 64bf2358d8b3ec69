/*
 * Builds the downloaded-materials screen: a horizontal topic bar, a search box, a vertical list
 * backed by MaterialDownloadedAdapter, and an optional native ad above an empty-state view.
 * onCreate stores the host activity, and onCreateView uses it to create the helper, wire the back
 * button and build the parts in order. Selecting or clearing topics calls filterByTopics or
 * restoreAll, each keystroke runs the adapter's filter, and the adapter reports emptiness back so
 * emptyView can be toggled. The ad is fetched asynchronously; when a suitable one comes back, it
 * is bound into adContainer and the empty view shrinks to fit.
 */
package app.sticker.material;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.adapter.MaterialListAdapter;
import app.model.AdData;
import app.model.NativeAdResponse;
import app.network.AdLoader;
import app.download.FragmentLookup;
import app.sticker.model.BrushItem;
import app.ui.decoration.SpacingDecoration;
import app.util.AppConfig;
import app.util.AppHelper;
import app.util.BitmapUtils2;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialDownloadedFragment extends Fragment {

    /**
     * Set in onCreate, which runs before onCreateView, so every setup step here can use it.
     */
    public FragmentActivity activity;
    public AppHelper progressHelper;

    public MaterialDownloadedAdapter materialAdapter;
    public RecyclerView materialRecycler, topicRecycler;

    public LinearLayout emptyView;

    /**
     * Both values are in pixels and are filled by calculateDimensions.
     */
    public float thumbnailSize, contentWidth;

    //ads
    public RelativeLayout adContainer;
    /**
     * setNativeAd stores this before bindNativeAd reads it.
     */
    public AdData nativeAd;

    public static FragmentActivity getHostActivity(MaterialDownloadedFragment fragment) {
        return fragment.activity;
    }

    /**
     * Static bridge that lets the ad callback bind the fetched ad into a view.
     */
    public static void showNativeAdView(MaterialDownloadedFragment fragment, View adView) {

        fragment.bindNativeAd(adView);
    }


    public static LinearLayout getEmptyView(MaterialDownloadedFragment fragment) {
        return fragment.emptyView;
    }

    public static MaterialDownloadedAdapter getMaterialAdapter(MaterialDownloadedFragment fragment) {
        return fragment.materialAdapter;
    }

    /**
     * Worked example: previewWidth 1080, padding 10 and divider 5 give contentWidth 1080 - 20 =
     * 1060 and thumbnailSize (1060 - 20) / 3, about 346.7.
     */
    public final void calculateDimensions() {
        if (AppConfig.previewWidth == 0) {
            // Without a preview width, it takes the smaller of two values: the screen width minus
            // four paddings, and the thumbnail width dimension minus two paddings.
            contentWidth = Math.min(getContext().getResources().getDisplayMetrics().widthPixels - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 4,
                    getContext().getResources().getDimension(R.dimen.preview_thumbnail_width) - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2);
        } else {
            contentWidth = AppConfig.previewWidth - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2;
        }

        // Three thumbnails per row share the width left after four divider gaps.
        thumbnailSize = (contentWidth - getContext().getResources().getDimension(R.dimen.preview_thumbnail_divider_item) * 4) / 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_material_downloaded, container, false);
        // This must run before setupMaterialList, which passes progressHelper to the adapter.
        progressHelper = new AppHelper(activity);

        emptyView = rootView.findViewById(R.id.viewNoneData);
        // The empty view fills the screen width and the screen height minus 230 dp; at density 3
        // on a 2000 px tall screen that is 2000 - 690 = 1310 px. bindNativeAd shrinks it further
        // once an ad shows.
        emptyView.getLayoutParams().width = this.getResources().getDisplayMetrics().widthPixels;
        emptyView.getLayoutParams().height = (int) (this.getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, this.getResources().getDisplayMetrics()));
        emptyView.requestLayout();


        DensityUtils.hideKeyboard(activity);

        // Stays as inflated until an ad arrives, when bindNativeAd makes it visible.
        adContainer = (RelativeLayout) rootView.findViewById(R.id.llMyAds);
        rootView.findViewById(R.id.btn_back).setOnClickListener(view -> {
            // Removes the fragment that the lookup returns rather than this one, and does nothing
            // when the lookup returns null.
            MaterialDownloadedFragment fragment = FragmentLookup.findMaterialFragment(activity);
            if (fragment != null) {
                DensityUtils.hideKeyboard(activity);
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        });

        // The topic callbacks run before materialAdapter exists, which is why they null-check it.
        // setupMaterialList needs emptyView and progressHelper already set.
        setupTopicList(rootView);
        setupSearch(rootView);
        setupMaterialList(rootView);
        calculateDimensions();
        loadNativeAd();
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
    }

    public final void setupSearch(View rootView) {
        EditText search = rootView.findViewById(R.id.edt_sticker_shop_search);
        search.clearFocus();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new filter pass. It relies on materialAdapter having
                // been set by setupMaterialList, which onCreateView calls right after this method.
                getMaterialAdapter(MaterialDownloadedFragment.this).getFilter().filter(s);
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other action ids return false so the editor keeps its default handling; id 3
                // hides the keyboard and consumes the event.
                if (actionId != 3) {
                    return false;
                }
                DensityUtils.hideKeyboard(getHostActivity(MaterialDownloadedFragment.this));
                return true;
            }
        });
    }

    public final void setupMaterialList(View rootView) {
        materialRecycler = rootView.findViewById(R.id.rcvMaterialDownloaded);
        List<BrushItem> materials = getDownloadedMaterials();
        // Visibility is set here because the adapter reports the empty state only on later
        // reloads, topic loads, restores or searches.
        if (materials.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // The adapter receives the same list object, so its in-place clear and refill act on this
        // list until a reload or search replaces it.
        materialAdapter = new MaterialDownloadedAdapter(activity, materials, progressHelper,
                new MaterialDownloadedAdapter.MaterialActionListener() {
                    @Override
                    public void onMaterialClick(BrushItem material, String downloadUrl, int position) {
                        // Looks up the fragment tagged ShopFragmentTag and passes it the tapped
                        // item with -1 as the second argument; nothing happens when no such
                        // fragment is found.
                        ShopFragment fragment = (ShopFragment) getHostActivity(MaterialDownloadedFragment.this)
                                .getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                        if (fragment != null) {
                            fragment.materialListener.onMaterialSelected(material, -1);
                        }
                    }

                    @Override
                    public void onEmptyStateChanged(boolean isEmpty) {
                        getEmptyView(MaterialDownloadedFragment.this).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    }
                });

        materialRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        materialRecycler.addItemDecoration(new SpacingDecoration(BitmapUtils2.toPixels(activity, 12.0F), 2));
        materialRecycler.setAdapter(materialAdapter);
    }


    public final void setupTopicList(View rootView) {
        topicRecycler = rootView.findViewById(R.id.rcvTopicMaterial);
        // A copy of the shop topics, so the topic adapter never holds AppConfig's own list.
        ArrayList topics = new ArrayList<>(AppConfig.shopData.getTopics());

        MaterialListAdapter adapter = new MaterialListAdapter(activity, topics, new MaterialListAdapter.AdapterListener() {
            @Override
            public void onTopicSelected(ArrayList<String> selectedTopics, int itemCount) {
                // itemCount is not used.
                if (getMaterialAdapter(MaterialDownloadedFragment.this) != null) {
                    getMaterialAdapter(MaterialDownloadedFragment.this).filterByTopics(selectedTopics);
                }
            }

            @Override
            public void onClear() {
                if (getMaterialAdapter(MaterialDownloadedFragment.this) != null) {
                    getMaterialAdapter(MaterialDownloadedFragment.this).restoreAll();
                }
            }
        });

        topicRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        topicRecycler.addItemDecoration(new SpacingDecoration(BitmapUtils2.toPixels(activity, 8.0F), 1));
        topicRecycler.setAdapter(adapter);
    }

    /**
     * nativeAd must already be set. The method fills the headline, body and action text and loads
     * the cover. Tapping the ad view, its cover or its action opens the advertised package when a
     * package name is given.
     */
    public final void bindNativeAd(View adView) {
        adView.setVisibility(View.VISIBLE);
        UnifiedNativeAdView nativeAdView = adView.findViewById(R.id.tnaRoot);
        TextView textHeadline = nativeAdView.findViewById(R.id.ad_headline);
        TextView textContent = nativeAdView.findViewById(R.id.ad_body);
        ImageView imvCover = nativeAdView.findViewById(R.id.imvCover);
        TextView textAction = nativeAdView.findViewById(R.id.titleAction);
        RequestCreator request = Picasso.with(activity).load(nativeAd.getCoverUrl());
        // Width 0 keeps the aspect ratio at a height of 200, and onlyScaleDown stops smaller
        // images from being enlarged.
        request.resize(0, 200);
        request.onlyScaleDown();
        request.into(imvCover);

        textHeadline.setText(nativeAd.getHeadline());
        textContent.setText(nativeAd.getBody());
        textAction.setText(nativeAd.getCallToAction());

        imvCover.setOnClickListener(v -> {
            if (!BitmapUtils2.isNullOrEmpty(nativeAd.getPackageName())) {
                BitmapUtils2.openPackage(nativeAd.getPackageName(), activity);
            }
        });

        textAction.setOnClickListener(v -> {
            if (!BitmapUtils2.isNullOrEmpty(nativeAd.getPackageName())) {
                BitmapUtils2.openPackage(nativeAd.getPackageName(), activity);
            }
        });

        nativeAdView.setOnClickListener(v -> {
            if (!BitmapUtils2.isNullOrEmpty(nativeAd.getPackageName())) {
                BitmapUtils2.openPackage(nativeAd.getPackageName(), activity);
            }
        });

        Handler handler = new Handler();
        // Delayed 100 ms so adView has been laid out and getHeight returns its real height. The
        // empty view then becomes the screen height minus 310 dp minus the ad height; at density
        // 3, a 2000 px screen with a 300 px ad gives 2000 - 930 - 300 = 770.
        handler.postDelayed(() -> {
            emptyView.getLayoutParams().height = (int) (emptyView.getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, emptyView.getResources().getDisplayMetrics()) - adView.getHeight());
            emptyView.requestLayout();
        }, 100);
    }

    public void loadNativeAd() {
        // No request is made without a page config or with an empty ad unit id.
        if (AppConfig.pageConfig == null || TextUtils.isEmpty(AppConfig.pageConfig.getAdUnitId())) return;
        AdLoader.load(new Callback<NativeAdResponse>() {
            // A failed request leaves the ad area as it is.
            @Override
            public void onFailure(Call<NativeAdResponse> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<NativeAdResponse> call, Response<NativeAdResponse> response) {
                NativeAdResponse responseBody = response.body();
                // A missing body or a missing ad list shows no ad.
                if (responseBody == null) return;

                ArrayList<AdData> items = responseBody.getAds();
                if (items == null) return;

                String packageName = activity.getApplicationContext().getPackageName();

                // with two ads, skip the one that promotes this app
                switch (items.size()) {
                    case 1:
                        setNativeAd(MaterialDownloadedFragment.this, items.get(0));
                        break;
                    case 2:
                        if (packageName.equalsIgnoreCase(items.get(0).getPackageName())) {
                            setNativeAd(MaterialDownloadedFragment.this, items.get(1));
                        } else {
                            setNativeAd(MaterialDownloadedFragment.this, items.get(0));
                        }
                        break;
                    // Zero ads, or more than two, also return here and show nothing.
                    default:

                        return;
                }
                // Reached only after one of the cases above has set nativeAd, so bindNativeAd has
                // an ad to read.
                showNativeAdView(MaterialDownloadedFragment.this, adContainer);
            }
        }, AppConfig.pageConfig.getAdUnitId());
    }

    /**
     * Uses the same state 2 test as the adapter's loadDownloadedMaterials and builds a new list on
     * each call.
     */
    public final List<BrushItem> getDownloadedMaterials() {
        List<BrushItem> rs = new ArrayList<>();
        for (BrushItem material : AppConfig.shopData.getItems()) {
            if (material.getState() == 2) {
                rs.add(material);
            }
        }
        return rs;
    }

    /**
     * Static setter used by the ad callback; it returns the ad it stored.
     */
    public static AdData setNativeAd(MaterialDownloadedFragment fragment, AdData ad) {
        fragment.nativeAd = ad;
        return ad;
    }
}
