/*
 * Requests the exchange's public info on start and only then builds the pager, so every page is
 * created after PublicInfoDataService holds the market; success and failure both lead to
 * showPages. Pages and titles are built lazily in two parallel lists the first time the adapter
 * asks, and results of activities started from here are forwarded to every page. A logged-in
 * session also refreshes the saved user info in parallel.
 */
package com.selvolio.chainup.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chainup.exchange.bikicoin.R;
import com.google.android.material.tabs.TabLayout;
import com.selvolio.chainup.base.BaseActivity;
import com.selvolio.chainup.new_contract.ClContractFragment;
import com.selvolio.chainup.calculate.fragment.LiquidationCalculateFragment;
import com.selvolio.chainup.calculate.fragment.ProfitCalculateFragment;
import com.selvolio.chainup.contract.detail.funding.FundingRateFragment;
import com.selvolio.chainup.contract.detail.funding.InsuranceFundFragment;
import com.selvolio.chainup.futures.fragment.ContractTradeFragment;
import com.selvolio.chainup.api.ApiService;
import com.selvolio.chainup.api.HttpClient;
import com.selvolio.chainup.data.service.PublicInfoDataService;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.entrust.LikesFragment;
import com.selvolio.chainup.lend.LendIntroduceFragment;
import com.selvolio.chainup.net.callback.ApiCallback;
import com.selvolio.chainup.new_version.activity.leverage.TradeFragment;
import com.selvolio.chainup.new_market.MarketTabsFragment;
import com.selvolio.chainup.new_version.activity.BlackListActivity;
import com.selvolio.chainup.new_version.activity.otcTrading.NewVersionPersonInfoActivity;
import com.selvolio.chainup.route.navigation.RouteNavigator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** The launcher: the top-level screens that no class of the app hosts, one tab each. */
public class MainActivity extends BaseActivity {

    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();
    private Disposable publicInfoCall;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate sets the activity_main layout, so vp_main and tl_main exist by
        // the time showPages runs.
        super.onCreate(savedInstanceState);
        // The exchange's public info (symbols, market tabs, order limits), which the screens read from
        // PublicInfoDataService; the pages are shown once it is in, as the market tabs are built from it.
        publicInfoCall = HttpClient.instance.exchangeApi().getPublicInfoV5(ApiService.getInstance().buildSignedBody(null))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        PublicInfoDataService.getInstance().savePublicInfo(jsonObject.optJSONObject("data"));
                        // showPages is called once per activity, from whichever callback ends the
                        // request.
                        showPages();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The inherited handling runs first; showPages still follows, so the tabs
                        // appear even without public info, and the Markets tab then gets whatever
                        // getMarket returns.
                        super.onFailure(code, msg);
                        showPages();
                    }
                });
        // A saved session: the user's info, saved as sign-in would hand it on (the screens read it from UserDataService).
        if (UserDataService.getInstance().isLogin()) ApiService.getInstance().getUserInfo(new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only the answer's data object is saved.
                UserDataService.getInstance().saveUserInfo(jsonObject.optJSONObject("data"));
            }
        });
    }

    /**
     * Runs on the main thread from the public-info callback; the adapter reads pages() lazily, so
     * the list is built at the first getCount or getItem, after the public info is saved.
     */
    private void showPages() {
        ViewPager pager = findViewById(R.id.vp_main);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed; the others
        // stay started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages().get(position);
            }

            @Override
            public int getCount() {
                return pages().size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Reads titles directly, which only pages() fills; the pager and TabLayout ask
                // getCount before any title, so the list is ready by then.
                return titles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tl_main)).setupWithViewPager(pager);
    }

    @Override
    protected void onDestroy() {
        // Set in onCreate, so never null here; disposing a finished request does nothing.
        publicInfoCall.dispose();
        super.onDestroy();
    }

    private List<Fragment> pages() {
        // Filled once: later calls return the same fragments, in tab order 0 to 13.
        if (pages.isEmpty()) {
            add(getString(R.string.lend_tab_title), new LendIntroduceFragment());
            add(getString(R.string.trade_tab_title), new TradeFragment());
            add("Favourites", new LikesFragment());
            // Built here rather than earlier because getMarket reads the public info saved just
            // before showPages.
            add("Markets", new MarketTabsFragment(PublicInfoDataService.getInstance().getMarket()));
            Bundle spot = new Bundle();
            // One bundle with type "bibi" is shared by both order screens.
            spot.putString("type", "bibi");
            add("Orders & account", new EntriesFragment()
                    .add("All orders", () -> RouteNavigator.navigate("/main/AllEntrustActivity", spot))
                    .add("History orders", () -> RouteNavigator.navigate("/main/HistoryEntrustActivity", spot))
                    .add("Personal info", () -> RouteNavigator.navigate("/personCenter/PersonalInfoActivity", null))
                    .add("Black list", () -> BlackListActivity.companion.start(this))
                    .add("My borrowings", () -> RouteNavigator.navigate("/lend/MyBorrowActivity", null))
                    // an OTC advertiser of the exchange server's seed
                    .add("OTC user profile", () -> NewVersionPersonInfoActivity.Companion.start(this, "100002")));
            add(getString(R.string.sl_ui2_tab_trade), new ContractTradeFragment());
            // The funding and insurance lists read their contract from this extra: the trade page's first contract.
            getIntent().putExtra("contractId", 1);
            add(getString(R.string.sl_ui2_tab_funding), new FundingRateFragment());
            add(getString(R.string.sl_ui2_tab_insurance), new InsuranceFundFragment());
            add(getString(R.string.sl_ui2_tab_profit_calc), new ProfitCalculateFragment());
            add(getString(R.string.sl_ui2_tab_liq_calc), new LiquidationCalculateFragment());
            // The swap pages load contracts through SwapData themselves, so their tabs start empty
            // until that finishes.
            add(getString(R.string.sl_ui1_positions), new SwapPositionsPage());
            add(getString(R.string.sl_ui1_position_history), new SwapHistoryPage());
            add(getString(R.string.sl_ui1_contract_search), new SwapTickersPage());
            add(getString(R.string.cl_contract_title), new ClContractFragment());
        }
        return pages;
    }

    /** Results of screens opened for a result with this Activity (e.g. the contract picker) go to the pages. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SwapPositionsPage starts its contract picker from this Activity, so the 1001 result
        // lands here; each page filters by its own request code.
        for (Fragment page : pages) page.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps titles and pages the same length, index for index, which getPageTitle relies on.
     */
    private void add(String title, Fragment page) {
        titles.add(title);
        pages.add(page);
    }
}
