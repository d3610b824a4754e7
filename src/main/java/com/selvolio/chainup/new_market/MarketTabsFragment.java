/*
 * Builds a tabbed market screen from one market JSON object. Each visible entry of its "children"
 * array becomes a tab title and a NewMarketListFragment page in a ViewPager linked to a TabLayout.
 * collectTitles must run before createFragments, because it fills marketMap, which createFragments
 * reads by title. A MenuMoreScreeningPopupWindowView overlay, toggled by the filter image, lists
 * the same titles; choosing one selects its tab, and selecting any tab hides the overlay. Views
 * are looked up through findCachedView, whose cache is cleared in onDestroyView.
 */
package com.selvolio.chainup.new_market;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chainup.exchange.bikicoin.R;
import com.google.android.material.tabs.TabLayout;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.base.BaseFragment;
import com.selvolio.chainup.util.JsonUtils;
import com.selvolio.chainup.new_version.view.MenuMoreScreeningPopupWindowView;
import com.selvolio.chainup.util.EditTextUtils;
import com.selvolio.chainup.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class MarketTabsFragment extends BaseFragment {
    /**
     * Maps each visible child's biz_name to its JSON. It is filled by collectTitles and read by
     * createFragments, so a later entry with the same name replaces the earlier one.
     */
    private final HashMap<String, JSONObject> marketMap;

    /**
     * 市场数据
     */
    private JSONObject marketData;

    /**
     * Keeps the given market JSON for initView; nothing is parsed until the view is built.
     */
    public MarketTabsFragment(JSONObject jsonObject) {
        super();
        this.marketData = jsonObject;
        this.marketMap = new HashMap<>();
    }


    /**
     * 创建Fragment
     * [titles] 需要显示的标题
     */
    private final ArrayList<Fragment> createFragments(ArrayList<String> titles){
        ArrayList<Fragment> fragments = new ArrayList<>();

        if (titles.size() > 0) {
            int i = 0;
            for (int size = titles.size(); i < size; ++i) {
                // A title with no map entry gets no page. Titles from collectTitles always have
                // one, so page i holds the market for title i.
                if (marketMap.get(titles.get(i))!=null) {
                    fragments.add(new NewMarketListFragment(marketMap.get(titles.get(i))));
                }
            }
        }
        return fragments;

    }

    /**
     * 收集标题
     */
    private final ArrayList<String> collectTitles(){
        try {
            ArrayList<String> titles = new ArrayList<>();
            // getJSONArray throws JSONException when "children" is missing or is not an array; the
            // catch below rethrows it unchecked through sneakyThrow.
            ArrayList<JSONObject> marketList = JsonUtils.jsonArrayToList(marketData.getJSONArray("children"));
            int i = 0;
            for (int count = EditTextUtils.sizeOf(marketList); i < count; i++) {
                JSONObject json = marketList.get(i);
                // optInt gives 0 when isHidden is absent or not numeric, so such entries are
                // shown; only a nonzero value hides an entry. Example: children
                // [{biz_name:A,isHidden:0},{biz_name:B,isHidden:1}] yields titles [A] and
                // marketMap {A}.
                if (json.optInt("isHidden") == 0){
                    String key = json.optString("biz_name");
                    titles.add(key);
                    marketMap.put(key, marketList.get(i));
                }
            }
            return titles;
        } catch (Throwable throwable) {
            // Writing throw on the result tells the compiler the method cannot fall through
            // without a return.
            throw sneakyThrow(throwable);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_market_child;
    }


    @Override
    public void initView() {
        // Order matters: collectTitles fills marketMap, which createFragments then reads.
        ArrayList<String> titles = collectTitles();

        ArrayList<Fragment> fragments = createFragments(titles);

        // The child manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        FragmentManager fragmentManager = getChildFragmentManager();

        MarketPagerAdapter adapter = new MarketPagerAdapter(fragmentManager, titles, fragments);
        ViewPager vp = (ViewPager) findCachedView(ViewIds.marketViewPager);
        if (vp!=null){
            vp.setAdapter(adapter);
        }

        TabLayout tb = (TabLayout) findCachedView(ViewIds.marketTabs);
        if (tb!=null){
            // Runs after the adapter is set, so the tabs are created from the adapter's page
            // titles.
            tb.setupWithViewPager((ViewPager) findCachedView(ViewIds.marketViewPager));
        }

        tb = (TabLayout) findCachedView(ViewIds.marketTabs);
        if (tb!=null){
            tb.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selecting any tab, by touch or through the menu, closes the overlay.
                    RelativeLayout relativeLayout = (MenuMoreScreeningPopupWindowView) MarketTabsFragment.this.findCachedView(ViewIds.menuMore);
                    if (relativeLayout!=null){
                        relativeLayout.setVisibility(View.GONE);
                    }

                }
            });
        }
        MenuMoreScreeningPopupWindowView menuMoreScreeningPopupWindowView = (MenuMoreScreeningPopupWindowView) findCachedView(ViewIds.menuMore);
        // The overlay lists the same titles in the same order, so its positions match tab indices.
        menuMoreScreeningPopupWindowView.setTitles(titles);

        menuMoreScreeningPopupWindowView = (MenuMoreScreeningPopupWindowView) findCachedView(ViewIds.menuMore);
        if (menuMoreScreeningPopupWindowView!=null){
            menuMoreScreeningPopupWindowView.setNewMarketChooseListener(new MenuMoreScreeningPopupWindowView.NewMarketChooseListener() {

                @Override
                public void onChoose(int position) {
                    LogUtil.d("=======", String.valueOf(position));
                    TabLayout tabLayout = (TabLayout)findCachedView(ViewIds.marketTabs);
                    if (tabLayout!=null){
                        // getTabAt returns null for an out-of-range position; then no tab changes,
                        // but the menu below still closes.
                        TabLayout.Tab tab = tabLayout.getTabAt(position);
                        if (tab!=null) {
                            tab.select();
                        }
                    }

                    RelativeLayout relativeLayout = (MenuMoreScreeningPopupWindowView) findCachedView(ViewIds.menuMore);
                    if (relativeLayout!=null){
                        relativeLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        ImageView imageView = (ImageView) MarketTabsFragment.this.findCachedView(ViewIds.tradingFilterImage);
        if (imageView!=null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    RelativeLayout relativeLayout = (MenuMoreScreeningPopupWindowView) findCachedView(ViewIds.menuMore);
                    // A missing menu view counts as not hidden, so the click goes to the hiding
                    // branch.
                    boolean menuHidden =(relativeLayout!=null&&relativeLayout.getVisibility() == View.GONE);
                    if (menuHidden) {
                            MenuMoreScreeningPopupWindowView menu = (MenuMoreScreeningPopupWindowView) MarketTabsFragment.this.findCachedView(ViewIds.menuMore);

                            if (menu!=null){
                                TabLayout tb = (TabLayout) MarketTabsFragment.this.findCachedView(ViewIds.marketTabs);
                                // Marks the current tab in the menu before showing it, so the menu
                                // and the tabs agree.
                                menu.selectPosition( tb.getSelectedTabPosition() );
                            }
                        RelativeLayout menuLayout = (MenuMoreScreeningPopupWindowView)MarketTabsFragment.this.
                                findCachedView(ViewIds.menuMore);
                        if (menuLayout!=null){
                            menuLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        RelativeLayout menuLayout = (MenuMoreScreeningPopupWindowView)MarketTabsFragment.this.
                                findCachedView(ViewIds.menuMore);
                        if (menuLayout!=null) {
                            menuLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }


    /**
     * Serves pages by index from the lists given at construction. The titles drive the page count
     * and the tab labels, and the fragments supply the page at each index.
     */
    public static final class MarketPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles = new ArrayList<>();
        private ArrayList<Fragment> fragments = new ArrayList<>();

        public MarketPagerAdapter( FragmentManager fm,ArrayList<String> titles, ArrayList<Fragment> fragments) {
            // With this behavior only the visible page reaches RESUMED; the others are held at
            // STARTED, so lifecycle-driven work in offscreen pages pauses.
            super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.titles.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }


        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }

    /**
     * Returns a view by id from a lazily created cache, finding it under getView() on first use.
     * It returns null without caching while the fragment has no view. A null lookup result is
     * stored but reads as a miss, so it is searched again the next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache== null){
            viewCache =new HashMap<>();
        }
        View view = viewCache.get(id);

        if (view==null) {
            View root =  getView();
            if (root == null) {
                return null;
            } else {
                view = root.findViewById(id);
                viewCache.put(id,view);
                return view;
            }
        } else {
            return view;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; clearing the cache makes the next
        // findCachedView search the new one.
        this.clearCache();
    }


    /**
     * Id-to-view cache for findCachedView; it is created on the first lookup and emptied by
     * clearCache.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * 抛出受检异常而无需声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception, checked or not, is thrown
        // unchanged. Callers infer T as unchecked and need no throws clause.
        throw (T) thrown;
    }
}
