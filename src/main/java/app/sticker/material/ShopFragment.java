/*
 * Builds the materials shop screen: items from AppConfig.shopData fill a paged shop list, a
 * horizontal topic list filters it, and a search box feeds the adapter's filter. Two ad sources
 * feed the screen. Native ads from AdDisplayHelper are requested per page slot and inserted into
 * the list once every request has settled. One feed ad from AdLoader is bound into the ad view the
 * adapter hands back, and whichever of the two arrives second does the binding through the shared
 * adData, adView and adShown fields. setCategoryType must run before onCreateView to affect the
 * layout, and onCreate must run first so activity is set.
 */
package app.sticker.material;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.pager.NestedScrollViewClickFixed;
import art.luxury.widgets.textview.TextViewProximaRegular;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.adapter.MaterialListAdapter;
import app.model.AdData;
import app.model.NativeAdResponse;
import app.sticker.ads.ShopItemWrapper;
import app.download.FragmentLookup;
import app.download.PageConfig;
import app.effects.ui.ChildFragment;
import app.sticker.model.BrushItem;
import app.sticker.model.MaterialSelectListener;
import app.network.AdLoader;
import app.sticker.util.AdEligibility;
import app.util.AppConfig;
import app.util.AppHelper;
import app.util.BitmapUtils2;
import app.util.DensityUtils;
import app.util.Dimens;
import app.sticker.util.Logger;
import app.ui.decoration.SpacingDecoration;

import com.ads.sdk.nativead.loader.AdConfigProvider;
import common.ads.AdDisplayHelper;
import com.ads.sdk.nativead.loader.LoadCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import luxury.art.sticker.maker.whatsApp.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopFragment extends Fragment {
    /**
     * Static, so it is shared by every instance. onCreate sets it to true and highlightCategory
     * clears it; while it is false, native ad results that arrive are only logged, not counted or
     * inserted.
     */
    public static boolean initialLoad = true;

    private ShopCallback callback;
    private RecyclerView downloadedList;
    private RecyclerView shopList;
    private EditText searchInput;

    /**
     * Number of native ad requests that have settled, by load or failure, compared against
     * totalCount to detect the last one.
     */
    private int pendingCount = 0;
    private int totalCount = 0;
    /**
     * Successful native ads. setupShopList resets the other counters but not this one.
     */
    private int loadedCount;
    /**
     * List index requested for each native ad, in request order.
     */
    private List<Integer> positions;
    /**
     * Starts at 1 and rises with each loaded ad. The second loaded ad gets flag 32 and every other
     * ad gets 4, so ads one, two and three get 4, 32 and 4.
     */
    private int mode;
    private ShopAdapter shopAdapter;
    private ProgressBar progressBar;
    /**
     * Set once bindAdView has filled a view; the topic adapter's onClear resets it so a new ad
     * view can be bound.
     */
    private boolean adShown = false;
    private AdData adData;

    /**
     * Last ad view handed over by the adapter, kept so setAdData can bind into it when the feed
     * answers late.
     */
    private View adView;
    private RecyclerView topicList;
    private FragmentActivity activity;
    public MaterialSelectListener materialListener;
    /**
     * Empty means no category. When it is non-empty, the download button is hidden and the topic
     * list is highlighted.
     */
    private String category = "";
    private MaterialListAdapter topicAdapter;
    private ArrayList<String> topics;
    private NestedScrollViewClickFixed scrollView;
    private LinearLayout emptyView;
    private LinearLayout noConnectionView;
    private View downloadButton;

    /**
     * Collects items whose type is 2. The result is used only to hide downloadedList when there
     * are none, and it is empty when shopData or its items are null.
     */
    private List<BrushItem> getPremiumItems() {
        List<BrushItem> premiumItems = new ArrayList<>();
        if (AppConfig.shopData != null && AppConfig.shopData.getItems() != null) {
            for (BrushItem item : AppConfig.shopData.getItems()) {
                if (item.getType() == 2) {
                    premiumItems.add(item);
                }
            }
        }

        return premiumItems;
    }

    /**
     * Copies every shop item into a new list, which is empty when shopData or its item list is
     * null.
     */
    private List<BrushItem> getAllItems() {
        List<BrushItem> items = new ArrayList<>();
        if (AppConfig.shopData != null && AppConfig.shopData.getItems() != null) {
            for (BrushItem item : AppConfig.shopData.getItems()) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Passes the container id and a callback to FragmentLookup.ensureFragment; when the callback
     * runs, it removes the MaterialDownloadedFragment it finds, if any.
     */
    public void openMyMaterials() {
        FragmentLookup.ensureFragment(activity, R.id.fml_main_sticker_shop_fragment, () -> {
            MaterialDownloadedFragment fragment = FragmentLookup.findMaterialFragment(activity);
            if (fragment != null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        });
    }

    /**
     * Only called when the user is eligible and pageConfig exists.
     */
    private void setupSearch() {
        searchInput.clearFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters by the whole current text, not the changed span.
                shopAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the IME search action, after hiding the keyboard; other actions
                // return false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DensityUtils.hideKeyboard(activity);
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        noConnectionView = (LinearLayout) rootView.findViewById(R.id.viewNoConnected);
        scrollView = (NestedScrollViewClickFixed) rootView.findViewById(R.id.nestedScrollView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressLoading);
        emptyView = (LinearLayout) rootView.findViewById(R.id.viewNoneData);

        // Empty and no-connection panels get full screen width and the screen height minus 156 as
        // converted by toPixels. A 1920 screen and a conversion returning 468 give 1452.
        int height = Dimens.screenHeight - BitmapUtils2.toPixels(activity, 156);
        emptyView.getLayoutParams().width = Dimens.screenWidth;
        emptyView.getLayoutParams().height = height;
        emptyView.requestLayout();

        noConnectionView.getLayoutParams().width = Dimens.screenWidth;
        noConnectionView.getLayoutParams().height = height;
        noConnectionView.requestLayout();

        searchInput = (EditText) rootView.findViewById(R.id.edt_sticker_shop_search);
        topicList = rootView.findViewById(R.id.rcvTopicMaterial);
        downloadedList = rootView.findViewById(R.id.rcv_shop_downloaded_list);
        shopList = rootView.findViewById(R.id.rcvShopMaterial);

        TextView title = rootView.findViewById(R.id.tv_title);
        title.setText("Materials Shop");

        ViewCompat.setNestedScrollingEnabled((RecyclerView) rootView.findViewById(R.id.rcvTopicMaterial), false);
        ViewCompat.setNestedScrollingEnabled(shopList, false);
        ViewCompat.setNestedScrollingEnabled((RecyclerView) rootView.findViewById(R.id.rcv_shop_premium_list), false);
        ViewCompat.setNestedScrollingEnabled((RecyclerView) rootView.findViewById(R.id.rcv_shop_downloaded_list), false);

        downloadButton = rootView.findViewById(R.id.buttonDownload);
        // INVISIBLE keeps the button's space in the layout while hiding it.
        if (!category.equals("")) {
            downloadButton.setVisibility(View.INVISIBLE);
        }

        // If activity was never set, it is fetched again and only a toast is shown; the materials
        // screen opens only when activity was already present.
        downloadButton.setOnClickListener((v) -> {
            if (activity != null) {
                openMyMaterials();
            } else {
                activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, getString(R.string.cannot_open_my_materials), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Defaults to an empty set, so the topic adapter gets an empty list without data; the
        // set's order carries into the ArrayList.
        LinkedHashSet<String> topics = new LinkedHashSet<>();
        if (AppConfig.shopData != null && AppConfig.shopData.getTopics() != null) {
            topics = AppConfig.shopData.getTopics();
        }

        this.topics = new ArrayList<>(topics);
        // Selecting topics filters the shop list by the adapter's selected list. Clearing resets
        // adShown before resetting the adapter, so the re-created ad view can be filled again.
        topicAdapter = new MaterialListAdapter(activity, this.topics, new MaterialListAdapter.AdapterListener() {
            @Override
            public void onTopicSelected(ArrayList<String> topics, int pos) {
                if (shopAdapter != null) {
                    shopAdapter.filterByTopics(topics);
                }
            }

            @Override
            public void onClear() {
                if (shopAdapter != null) {
                    adShown = false;
                    shopAdapter.reset();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        topicList.setLayoutManager(linearLayoutManager);
        SpacingDecoration spacingDecoration = new SpacingDecoration(BitmapUtils2.toPixels(activity, 8.0F), 1);
        topicList.addItemDecoration(spacingDecoration);

        // Adapters are attached and ads requested only for eligible users; otherwise both lists
        // stay without adapters and the no-connection panel shows.
        if (AdEligibility.isEligible()) {
            topicList.setAdapter(topicAdapter);
            shopAdapter = setupShopList(shopList, activity, getAllItems());
            shopList.setAdapter(shopAdapter);

            loadAds();

            // Runs after the topic adapter is attached so its layout pass can find the topic
            // holders.
            highlightCategory(category);
            // Without pageConfig the list is still built, but search is never wired and the
            // no-connection panel covers it.
            if (AppConfig.pageConfig != null) {
                noConnectionView.setVisibility(View.GONE);
                setupSearch();
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
            }
        } else {
            noConnectionView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
        }

        View btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    DensityUtils.hideKeyboard(activity);
                    callback.onBack();
                }
            }
        });

        // Hides the downloaded list when there are no type 2 items.
        if (getPremiumItems().size() <= 0) {
            downloadedList.setVisibility(View.GONE);
        }

        return rootView;
    }

    private ShopAdapter setupShopList(RecyclerView list, Context context, List<BrushItem> items) {
        // Vertical scrolling is turned off so the outer nested scroll view scrolls everything;
        // paging is driven from its scroll listener below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        list.setLayoutManager(layoutManager);
        List<BrushItem> allBrushItems = new ArrayList<>();
        allBrushItems.addAll(items);

        pendingCount = 0;
        totalCount = 0;
        positions = new ArrayList<>();
        mode = 1;

        List<BrushItem> adItems = new ArrayList<>();
        List<Integer> adPositions = new ArrayList<>();
        // Request one native ad per page slot, over at most three pages
        int c = items.size() > (3 * PageConfig.getPageSize()) ? 3 * PageConfig.getPageSize() : items.size();
        for (int i = PageConfig.getStartIndex(); i < c; i += PageConfig.getPageSize()) {
            positions.add(i);
            totalCount++;
            AdDisplayHelper.show(activity, AdConfigProvider.getInstance().getConfig(getContext()), new LoadCallback() {
                @Override
                public void onLoaded(Object ad) {
                    // pendingCount rises before the lookup, so the nth callback to settle takes
                    // the nth requested position, whichever request it answers.
                    if (initialLoad) {
                        pendingCount++;
                        if (ad != null) {
                            ShopItemWrapper adBrush = new ShopItemWrapper(ad);
                            adBrush.setFlags(mode == 2 ? 32 : 4);
                            adItems.add(adBrush);
                            adPositions.add(positions.get(pendingCount - 1));
                            mode++;
                            loadedCount++;
                        }

                        // The adapter gets the collected ads once, when the last request settles,
                        // whether it loaded or failed.
                        if (pendingCount >= totalCount && shopAdapter != null) {
                            shopAdapter.setLoadedCount(loadedCount);
                            shopAdapter.addItems(adItems, adPositions);
                        }
                    } else {
                        Logger.log("devloghhhh", "onLoaded Fail: ");
                    }
                }

                @Override
                public void onFailed() {
                    // Failures count as settled regardless of initialLoad, so a failing last
                    // request still flushes the loaded ads.
                    pendingCount++;
                    if (pendingCount >= totalCount && shopAdapter != null) {
                        shopAdapter.setLoadedCount(loadedCount);
                        shopAdapter.addItems(adItems, adPositions);
                    }
                }
            });
        }

        ShopAdapter.ItemClickListener listener = new ShopAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BrushItem brushItem, List<BrushItem> filteredItems, int position) {
                if (activity != null) {
                    DensityUtils.hideKeyboard(activity);
                }

                // Type 1 items open the preview over the filtered list. Other types go to
                // materialListener, if the host set one.
                if (brushItem.getType() == 1) {
                    openPreview(filteredItems, position, false);
                } else {
                    if (materialListener != null) {
                        materialListener.onMaterialSelected(brushItem, position);
                    }
                }
            }
        };
        // The adapter gets a copy of the items as well as the list that was passed in.
        shopAdapter = new ShopAdapter(progressBar, layoutManager, null, getActivity(), allBrushItems, items, getContext(), listener);
        // While loading, the empty panel shows and outer scrolling is frozen; content ready
        // reverses both.
        shopAdapter.setStateListener(new ShopAdapter.StateListener() {
            @Override
            public void onContentReady() {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }

                if (scrollView != null) {
                    scrollView.setScrollingEnabled(true);
                }
            }

            @Override
            public void onLoading() {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }

                if (scrollView != null) {
                    scrollView.setScrollingEnabled(false);
                }
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollViewClickFixed.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollViewClickFixed v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when scrollY exactly equals content height minus viewport height.
                // Content 3000 and viewport 1800 trigger at 1200.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (shopAdapter != null && shopAdapter.hasMore()) {
                        Log.d("devlog", "onScrollChange: ");
                        shopAdapter.showLoadingFooter();
                        // The footer appears at once, and the next page loads a second later on
                        // the main thread. The offset is read when the delay ends, not when the
                        // scroll happened.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            int offset = shopAdapter.getOffset();
                            shopAdapter.loadFrom(offset + shopAdapter.getPageSize());
                        }, 1000);
                    }
                }
            }
        });

        // Every ad view the adapter creates is handed to bindAdView, which stores it even when no
        // ad data has arrived yet.
        shopAdapter.setViewListener(new ShopAdapter.ViewListener() {
            @Override
            public void onViewReady(View view) {
                bindAdView(view);
            }
        });

        return shopAdapter;
    }

    @Override
    public void onAttach(Context context) {
        // If the host activity implements MaterialSelectListener, it becomes the listener;
        // otherwise the cast fails and the field keeps its previous value.
        super.onAttach(context);
        try {
            materialListener = (MaterialSelectListener) context;
        } catch (ClassCastException e) {
        }
    }

    /**
     * The back button calls onBack only when a callback has been set here.
     */
    public void setCallback(ShopCallback callback) {
        this.callback = callback;
    }

    /**
     * Feed side of the handshake: binds at once only when the adapter already gave a view and
     * nothing has been shown; otherwise bindAdView binds later when the view arrives.
     */
    private void setAdData(AdData adData) {
        this.adData = adData;

        if (!adShown && adView != null) {
            bindAdView(adView);
        }
    }

    /**
     * Every call in this class passes fromWorkspace as false.
     */
    private void openPreview(List<BrushItem> items, int position, boolean fromWorkspace) {
        FragmentLookup.showPreview(activity, R.id.fml_preview_thumb_fragment, items, position, fromWorkspace);
    }

    /**
     * Clearing initialLoad here makes native ad results that arrive afterwards be ignored.
     */
    private void highlightCategory(String category) {
        if (TextUtils.isEmpty(category)) return;
        initialLoad = false;
        if (topicAdapter != null) {
            int position = topicAdapter.indexOf(category);
            // Waits for the next layout so view holders exist, and removes itself so it runs only
            // once.
            topicList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // API 16 and up use removeOnGlobalLayoutListener; older releases only have the
                    // deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        topicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        topicList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // The chosen topic's holder becomes unclickable and every other topic shows
                    // its overlay. Holders not laid out come back null and are skipped.
                    if (topics != null) {
                        for (int i = 0; i < topics.size(); i++) {
                            if (i == position) {
                                MaterialListAdapter.ItemHolder holder = (MaterialListAdapter.ItemHolder) topicList.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    holder.itemView.setClickable(false);
                                }
                            } else {
                                MaterialListAdapter.ItemHolder holder = (MaterialListAdapter.ItemHolder) topicList.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    holder.overlay.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Resets the shared flag for each new instance so native ads are accepted again.
        initialLoad = true;
        // The AppHelper instance is not kept.
        new AppHelper(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only asks the adapter to rebind the item at position; no scrolling happens here.
     */
    public void scrollTo(int position) {
        if (shopAdapter != null) {
            shopAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Maps type codes to category names. Code 0 clears the category, and an unknown code returns
     * early and keeps the current one.
     */
    public void setCategoryType(int type) {
        String new_category = "";
        switch (type) {
            case 0:
                new_category = "";
                break;
            case 2311:
                new_category = "sticker";
                break;
            case 2312:
                new_category = "frame";
                break;
            case 2313:
                new_category = "background";
                break;
            default:
                return;
        }

        category = new_category;
    }

    /**
     * The view is stored before the checks, so a later setAdData can still bind it; once adShown
     * is set, later views are not filled until onClear resets it.
     */
    protected void bindAdView(View view) {
        adView = view;
        if (adData == null || adShown) return;
        adShown = true;

        UnifiedNativeAdView adContainer = (UnifiedNativeAdView) view.findViewById((R.id.tnaRoot));
        ImageView cover;
        ImageView iconImage;
        CardView backgroundTransparent;
        TextView headline;
        TextView body;
        Button action_btn;

        iconImage = (RoundedImageView) adContainer.findViewById(R.id.ad_app_icon);
        cover = (ImageView) adContainer.findViewById(R.id.imvCover);
        headline = (TextView) adContainer.findViewById(R.id.ad_headline);
        body = (TextView) adContainer.findViewById(R.id.ad_body);
        action_btn = (Button) adContainer.findViewById(R.id.ad_call_to_action);
        backgroundTransparent = (CardView) adContainer.findViewById(R.id.backgroundTransparent);
        TextView advertiserView = (TextViewProximaRegular) adContainer.findViewById(R.id.advertiserView);

        advertiserView.setText(adData.getBody());
        iconImage.postInvalidate();
        Picasso.with(activity).load(adData.getIconUrl()).into(iconImage);
        Picasso.with(activity).load(adData.getCoverUrl()).into(cover);
        headline.setText(adData.getHeadline());
        body.setText(adData.getBody());

        action_btn.setText(adData.getCallToAction());
        // The view's resources, as the feed may answer after the shop has been left.
        int widthImage = view.getResources().getDisplayMetrics().widthPixels - (int) view.getResources().getDimension(R.dimen.dimen_5x);
        // Cover is 16:9 over the screen width less a margin. A 1080 pixel width and a 40 pixel
        // dimen give 1040 by 585, and the transparent card gets the same height.
        int heightImage = (int) (widthImage * 9.0f / 16.0f);
        cover.getLayoutParams().height = heightImage;
        cover.requestLayout();
        // The cover, the card and the button each open adData's URL only when it is non-empty,
        // reading adData at click time.
        cover.setOnClickListener((v) -> {
            if (!BitmapUtils2.isNullOrEmpty(adData.getUrl())) {
                BitmapUtils2.openLink(adData.getUrl(), activity);
            }
        });

        backgroundTransparent.getLayoutParams().height = heightImage;
        backgroundTransparent.requestLayout();
        backgroundTransparent.setOnClickListener((v) -> {
            if (!BitmapUtils2.isNullOrEmpty(adData.getUrl())) {
                BitmapUtils2.openLink(adData.getUrl(), activity);
            }
        });

        action_btn.setOnClickListener((v) -> {
            if (!BitmapUtils2.isNullOrEmpty(adData.getUrl())) {
                BitmapUtils2.openLink(adData.getUrl(), activity);
            }
        });
    }

    /**
     * Returns false when a child fragment took the back press. Otherwise it removes this fragment
     * and returns true. The keyboard is hidden in both cases.
     */
    public boolean handleBackPress() {
        DensityUtils.hideKeyboard(activity);
        ChildFragment childFragment = FragmentLookup.findChildFragment(getActivity());
        if (childFragment != null && childFragment.canHandleBack()) {
            childFragment.handleBackPress();
            return false;
        } else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }

        return true;
    }

    public void loadAds() {
        // Needs pageConfig and a non-empty ad unit id; otherwise nothing is requested.
        if (AppConfig.pageConfig != null && !TextUtils.isEmpty(AppConfig.pageConfig.getAdUnitId())) {
            AdLoader.load(new Callback<NativeAdResponse>() {
                @Override
                public void onResponse(Call<NativeAdResponse> call, Response<NativeAdResponse> response) {
                    // A null body or ad list leaves adData unset. With one ad it is used as is.
                    // With two ads the second is taken only when the first has this app's package
                    // name, compared case-insensitively. Zero or more than two ads set nothing.
                    NativeAdResponse nativeAdResponse = response.body();
                    if (nativeAdResponse != null) {
                        ArrayList<AdData> adDataList = nativeAdResponse.getAds();
                        if (adDataList == null) return;
                        String packageName = activity.getApplicationContext().getPackageName();
                        if (adDataList.size() == 1) {
                            setAdData(adDataList.get(0));
                        } else if (adDataList.size() == 2) {
                            // Skip the ad that promotes this app itself
                            if (packageName.equalsIgnoreCase(adDataList.get(0).getPackageName())) {
                                setAdData(adDataList.get(1));
                            } else {
                                setAdData(adDataList.get(0));
                            }
                        }
                    }
                }

                // Failures are ignored, so the ad view just stays unfilled.
                @Override
                public void onFailure(Call<NativeAdResponse> call, Throwable t) {

                }
            }, AppConfig.pageConfig.getAdUnitId());
        }
    }

    public interface ShopCallback {
        void onBack();
    }
}
