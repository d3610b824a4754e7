package com.selvolio.chainup.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chainup.exchange.bikicoin.R;
import com.google.android.material.tabs.TabLayout;
import com.selvolio.chainup.base.BaseActivity;
import com.selvolio.chainup.new_contract.ClContractFragment;

import java.util.ArrayList;
import java.util.List;

/** The launcher: the top-level screens that no class of the app hosts, one tab each. */
public class MainActivity extends BaseActivity {

    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    }

    private List<Fragment> pages() {
        if (pages.isEmpty()) {
            add(getString(R.string.cl_contract_title), new ClContractFragment());
        }
        return pages;
    }

    private void add(String title, Fragment page) {
        titles.add(title);
        pages.add(page);
    }
}
