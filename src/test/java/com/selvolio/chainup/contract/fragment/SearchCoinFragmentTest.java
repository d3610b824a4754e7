package com.selvolio.chainup.contract.fragment;

import android.view.View;
import android.widget.EditText;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;

import com.selvolio.chainup.contract.SwapScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.selvolio.chainup.contract.SwapScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    }
}
