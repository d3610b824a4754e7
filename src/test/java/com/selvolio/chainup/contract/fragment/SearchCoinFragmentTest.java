/*
 * Checks the launcher's swap ticker tabs. The first tab lists the two USDT contracts, and typing a
 * keyword narrows the list. After swiping through all three tabs and back, the recreated first tab
 * shows its rows only once. The socket opened through SwapScreens is closed after each test.
 */
package com.selvolio.chainup.contract.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.SwapTickersPage;

import com.selvolio.chainup.contract.SwapScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.selvolio.chainup.contract.SwapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C11: the swap ticker tabs of the launcher: the first tab's USDT contracts, narrowed by the typed keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchCoinFragmentTest {

    @After
    public void closeSocket() {
        SwapScreens.closeSocket();
    }

    @Test
    public void tabAndKeyword() throws InterruptedException {
        MainActivity main = launcher(R.string.sl_ui1_contract_search);
        List<View> usdt = rows(main, R.id.rv_search_coin);
        assertEquals(2, usdt.size());
        assertEquals("BTC-USDT Perpetual", text(usdt.get(0), R.id.tv_name));
        assertEquals("ETH-USDT Perpetual", text(usdt.get(1), R.id.tv_name));
        ((EditText) main.findViewById(R.id.et_ui1_keyword)).setText("eth");
        List<View> eth = rows(main, R.id.rv_search_coin);
        assertEquals(1, eth.size());
        assertTrue(text(eth.get(0), R.id.tv_name).startsWith("ETH"));

        // Swiped USDT -> Coin -> Mixed -> USDT: the pager makes the USDT tab's view again; its rows show once.
        ViewPager tabs = main.findViewById(R.id.vp_ui1_tickers);
        // Passing false to setCurrentItem jumps without smooth scrolling, to tabs 1 and 2 and back
        // to 0.
        for (int i : new int[]{1, 2, 0}) tabs.setCurrentItem(i, false);
        ((EditText) main.findViewById(R.id.et_ui1_keyword)).setText("");
        // Idling the main looper runs the work queued by the tab changes and the cleared keyword
        // before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = -1;
        // Only the resumed child fragment is the tab on screen; its adapter's data must hold 2
        // entries, not a doubled list.
        for (Fragment f : page(main, SwapTickersPage.class).getChildFragmentManager().getFragments())
            if (f.isResumed()) shown = ((BaseQuickAdapter<?, ?>) ((RecyclerView) f.requireView().findViewById(R.id.rv_search_coin)).getAdapter()).getData().size();
        assertEquals(2, shown);
    }
}
