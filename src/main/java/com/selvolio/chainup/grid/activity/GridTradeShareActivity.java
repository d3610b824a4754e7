/*
 * Shows a grid order as two swipeable share cards and lets the user save or share a picture of the
 * card on screen. The injected order feeds ShareFragmentAdapter, which builds one share bean and
 * two fragments, styles 0 and 1, shown in a ViewPager. The save button (through
 * ShareButtonListener) and the share button each ask for storage permission first. On grant,
 * renderShare draws the current page into share_big, and share_root is captured as a bitmap. The
 * adapter sits in a Ref so the listeners and permission callbacks use the one instance created in
 * initView, and views are looked up once and kept in viewCache.
 */
package com.selvolio.chainup.grid.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.base.BaseActivity;
import com.selvolio.chainup.common.ImageSaver;
import com.selvolio.chainup.gridtrade.ShareFragment;
import com.selvolio.chainup.grid.bean.TradeGridBean;
import com.selvolio.chainup.grid.bean.TradeGridShareBean;
import com.selvolio.chainup.util.ViewToastUtil;

import g.m.a.b;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.anko.DimensionsKt;

/**
 * Registered with ARouter under this path; the "bean" extra given when navigating here is what
 * ends up in order.
 */
@Route(path = "/main/GridTradeShareActivity")

public final class GridTradeShareActivity extends BaseActivity {
    /**
     * Maps view ids to views for findCachedViewById; created on the first lookup.
     */
    private HashMap viewCache;
    /**
     * Set by the generated injector from the "bean" extra and may be null, which buildShareBean
     * turns into default values.
     */
    @Autowired(name = "bean")
    public TradeGridBean.OrderBean order;

    /**
     * Static bridge so the anonymous share listener can reach the private shareSnapshot.
     */
    public static final void requestShare(GridTradeShareActivity activity, final GridTradeShareActivity.ShareFragmentAdapter adapter) {
        activity.shareSnapshot(adapter);
    }

    /**
     * Static bridge to the private fillShareView, used by SharePermissionCallback in another class
     * as well as by shareSnapshot.
     */
    public static final void renderShare(GridTradeShareActivity activity, GridTradeShareActivity.ShareFragmentAdapter adapter, int position) {
        activity.fillShareView(adapter, position);
    }

    /**
     * Requests write and read storage permission through b and, on grant, renders the current
     * page, captures share_root through the drawing cache and hands the bitmap to
     * ImageSaver.shareBitmap. A denial shows the storage-permission warning toast.
     */
    private final void shareSnapshot(final GridTradeShareActivity.ShareFragmentAdapter adapter) {
        new b(this).l("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
            @Override
            public final void accept(Boolean granted) {
                // The permission result is unboxed below, so a null emission stops here with a
                // named exception.
                Objects.requireNonNull(granted, "granted");
                if (granted) {
                    // Rendering has to come before the capture so the picture shows the page the
                    // user is on rather than whatever share_big held before.
                    GridTradeShareActivity.renderShare(GridTradeShareActivity.this, adapter, ((ViewPager) GridTradeShareActivity.this.findCachedViewById(ViewIds.vp_content)).getCurrentItem());
                    View shareRoot = GridTradeShareActivity.this.findCachedViewById(ViewIds.share_big).findViewById(R.id.share_root);
                    // The drawing cache must be enabled and built before getDrawingCache returns
                    // the view's pixels.
                    shareRoot.setDrawingCacheEnabled(true);
                    shareRoot.buildDrawingCache();
                    Bitmap bitmap = Bitmap.createBitmap(shareRoot.getDrawingCache());
                    Objects.requireNonNull(bitmap, "Bitmap.createBitmap(shareRoot.getDrawingCache())");
                    if (bitmap != null) {
                        ImageSaver.shareBitmap(GridTradeShareActivity.this.getActivityContext(), bitmap);
                        return;
                    }
                    Window window = GridTradeShareActivity.this.getWindow();
                    // The toast is anchored to the window's decor view; with no window it receives
                    // null.
                    ViewToastUtil.INSTANCE.showToast(window != null ? window.getDecorView() : null, GridTradeShareActivity.this.getString(R.string.warn_storage_permission), false);
                    return;
                }
                Window window = GridTradeShareActivity.this.getWindow();
                ViewToastUtil.INSTANCE.showToast(window != null ? window.getDecorView() : null, GridTradeShareActivity.this.getString(R.string.warn_storage_permission), false);
            }
        });
    }

    /**
     * Shows ll_bottom, rebuilds the share bean from order and has the fragment
     * at position draw into share_big. position must be 0 or 1, the only pages the adapter holds.
     */
    private final void fillShareView(GridTradeShareActivity.ShareFragmentAdapter shareFragmentAdapter, int position) {
        // The first share_big lookup is only used to reach ll_bottom and make it visible before
        // drawing.
        View shareBig = findCachedViewById(ViewIds.share_big);
        Objects.requireNonNull(shareBig, "share_big");
        LinearLayout linearLayout = (LinearLayout) shareBig.findViewById(ViewIds.ll_bottom);
        Objects.requireNonNull(linearLayout, "share_big.ll_bottom");
        linearLayout.setVisibility(View.VISIBLE);
        // A fresh bean is built here with the same defaults as the constructor's, because the
        // adapter does not keep the bean it built.
        TradeGridShareBean shareBean = shareFragmentAdapter.buildShareBean(this.order);
        // Fetching an index outside the adapter's list throws IndexOutOfBoundsException.
        ShareFragment fragment = shareFragmentAdapter.getFragments().get(position);
        View shareView = findCachedViewById(ViewIds.share_big);
        Objects.requireNonNull(shareView, "share_big");
        // Hands the fragment the bean, its style position and share_big, the view that the callers
        // capture next.
        fragment.render(shareBean, position, shareView);
    }

    /**
     * Returns the view for an id and calls findViewById only when nothing non-null is stored. A
     * null result is stored too, but since it reads back as null the lookup is simply repeated on
     * the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * initView is called here after the base onCreate, so the views are wired once per creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_grid_share;
    }

    @Override
    public void initView() {
        super.initView();
        // btn_close finishes the activity; SharePermissionCallback also clicks it after a
        // successful save to leave the screen.
        Button button = (Button) findCachedViewById(ViewIds.btn_close);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    GridTradeShareActivity.this.finish();
                }
            });
        }
        // The Ref lets the anonymous share listener and ShareButtonListener read the same adapter
        // instance.
        final Ref.ObjectRef adapterRef = new Ref.ObjectRef<>();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Objects.requireNonNull(supportFragmentManager, "supportFragmentManager");
        // The adapter builds both fragments in its constructor from order, so order has to be
        // injected before initView runs.
        adapterRef.element = new GridTradeShareActivity.ShareFragmentAdapter(supportFragmentManager, this.order);
        ((ViewPager) findCachedViewById(ViewIds.vp_content)).setAdapter((GridTradeShareActivity.ShareFragmentAdapter) adapterRef.element);
        ViewPager viewPager = (ViewPager) findCachedViewById(ViewIds.vp_content);
        if (viewPager != null) {
            // A negative margin of 20 dp makes neighbouring pages overlap the current one.
            viewPager.setPageMargin(DimensionsKt.dip(this, -20));
        }
        ((ViewPager) findCachedViewById(ViewIds.vp_content)).setOffscreenPageLimit(2);
        ((ViewPager) findCachedViewById(ViewIds.vp_content)).setClipToPadding(false);
        // 35 dp of side and bottom padding, together with clipToPadding off, leaves room for the
        // neighbouring pages to show at the edges.
        int pageMargin = DimensionsKt.dip(this, 35);
        int screenHeight = ViewToastUtil.INSTANCE.getScreenHeight(this);
        // Only screens taller than 1920 px get top padding, based on one hundredth of the height.
        // For example, 2400 px passes 24 to dip.
        int topPadding = screenHeight > 1920 ? DimensionsKt.dip(this, screenHeight / 100) : 0;
        ((ViewPager) findCachedViewById(ViewIds.vp_content)).setPadding(pageMargin, topPadding, pageMargin, pageMargin);
        ((ViewPager) findCachedViewById(ViewIds.vp_content)).setPageTransformer(true, ScalePageTransformer.INSTANCE);
        ((LinearLayout) findCachedViewById(ViewIds.ll_save)).setOnClickListener(new ShareButtonListener(this, adapterRef));
        // ll_share shares the picture through requestShare, while ll_save above saves it through
        // ShareButtonListener.
        LinearLayout linearLayout = (LinearLayout) findCachedViewById(ViewIds.ll_share);
        if (linearLayout != null) {
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    GridTradeShareActivity.requestShare(GridTradeShareActivity.this, (GridTradeShareActivity.ShareFragmentAdapter) adapterRef.element);
                }
            });
        }
    }

    /**
     * Two share pages, styles 0 and 1, built from the same bean when the adapter is created.
     */
    final class ShareFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages in display order: index 0 holds style 0 and index 1 holds style 1.
         */
        private ArrayList<ShareFragment> fragments = new ArrayList<>();

        /**
         * Builds one bean from the order and creates both pages from it; fragmentManager is
         * checked only after super has received it.
         */
        public ShareFragmentAdapter(FragmentManager fragmentManager, TradeGridBean.OrderBean orderBean) {
            super(fragmentManager);
            Objects.requireNonNull(fragmentManager, "fragmentManager");
            TradeGridShareBean shareBean = buildShareBean(orderBean);
            ShareFragment.Factory factory = ShareFragment.factory;
            // The second argument is the style, and it matches the page position that
            // fillShareView later passes to render.
            addFragment(factory.create(shareBean, 0));
            addFragment(factory.create(shareBean, 1));
        }

        public final ArrayList<ShareFragment> getFragments() {
            return this.fragments;
        }

        @Override
        public int getCount() {
            // Two, since the constructor adds two fragments and no shown code calls addFragment
            // after it.
            return getFragments().size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance each time instead of creating a new fragment.
            ShareFragment fragment = getFragments().get(position);
            Objects.requireNonNull(fragment, "fragments[position]");
            return fragment;
        }

        public final void addFragment(ShareFragment shareFragment) {
            Objects.requireNonNull(shareFragment, "shareFragment");
            getFragments().add(shareFragment);
        }

        /**
         * A null order or null field falls back to defaults: "0" for run time, count, total amount,
         * grid profit and each price bound, "0%" for income, and "" for the coins.
         */
        public final TradeGridShareBean buildShareBean(TradeGridBean.OrderBean orderBean) {
            // For example, an order with run time "3600000" and no annualized return yields during
            // "3600000" and income "0%", with each other field falling back on its own.
            TradeGridShareBean tradeGridShareBean = new TradeGridShareBean();
            String fallback = "0";
            String value = orderBean != null ? orderBean.getRunTime() : null;
            if (value == null) {
                value = fallback;
            }
            tradeGridShareBean.setDuring(value);
            // value is reused for each field in turn, and each is read before the next
            // assignment.
            value = orderBean != null ? orderBean.getOverCount() : null;
            if (value == null) {
                value = fallback;
            }
            tradeGridShareBean.setCount(value);
            value = orderBean != null ? orderBean.getAnnualizedReturn() : null;
            if (value == null) {
                value = "0%";
            }
            tradeGridShareBean.setIncome(value);
            // A missing bound falls back to "0", so a null order gives "0-0".
            tradeGridShareBean.setStep(Objects.toString(orderBean != null ? orderBean.getPriceMin() : null, fallback) + "-"
                    + Objects.toString(orderBean != null ? orderBean.getPriceMax() : null, fallback));
            value = orderBean != null ? orderBean.getTotalAmount() : null;
            if (value == null) {
                value = fallback;
            }
            tradeGridShareBean.setTotalAmount(value);
            value = orderBean != null ? orderBean.getBaseCoin() : null;
            if (value == null) {
                value = "";
            }
            tradeGridShareBean.setBaseCoin(value);
            value = orderBean != null ? orderBean.getQuoteCoin() : null;
            if (value == null) {
                value = "";
            }
            tradeGridShareBean.setQuoteCoin(value);
            // fallback keeps its "0" default until every earlier fallback has used it, and only then
            // takes the profit value.
            String gridProfitAmount = orderBean != null ? orderBean.getGridProfitAmount() : null;
            if (gridProfitAmount != null) {
                fallback = gridProfitAmount;
            }
            tradeGridShareBean.setGridProfitAmount(fallback);
            return tradeGridShareBean;
        }
    }
}
