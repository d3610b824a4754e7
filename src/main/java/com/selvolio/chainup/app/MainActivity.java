package com.selvolio.chainup.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chainup.exchange.bikicoin.R;
import com.google.android.material.tabs.TabLayout;
import com.selvolio.chainup.api.ApiService;
import com.selvolio.chainup.api.HttpClient;
import com.selvolio.chainup.data.service.PublicInfoDataService;
import com.selvolio.chainup.lend.LendIntroduceFragment;
import com.selvolio.chainup.net.callback.ApiCallback;
import com.selvolio.chainup.new_version.activity.leverage.TradeFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** The launcher: the top-level screens that no class of the app hosts, one tab each. */
public class MainActivity extends AppCompatActivity {

    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();
    private Disposable publicInfoCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.vp_main);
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
                return titles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tl_main)).setupWithViewPager(pager);
        // The exchange's public info (symbols, order limits), which the screens read from PublicInfoDataService.
        publicInfoCall = HttpClient.instance.exchangeApi().getPublicInfoV5(ApiService.getInstance().buildSignedBody(null))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        PublicInfoDataService.getInstance().savePublicInfo(jsonObject.optJSONObject("data"));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        publicInfoCall.dispose();
        super.onDestroy();
    }

    private List<Fragment> pages() {
        if (pages.isEmpty()) {
            add(getString(R.string.lend_tab_title), new LendIntroduceFragment());
            add(getString(R.string.trade_tab_title), new TradeFragment());
        }
        return pages;
    }

    private void add(String title, Fragment page) {
        titles.add(title);
        pages.add(page);
    }
}
