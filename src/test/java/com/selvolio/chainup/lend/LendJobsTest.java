/*
 * Runs the lending jobs L1 to L6 end to end against the exchange server, starting each screen the
 * way the app starts it (launcher button, route or activity result). Every test changes the server
 * state directly (user properties, extra loans, trades), drives the screens with clicks, and waits
 * for them to settle. It then checks the screens and the server state (loan status, balances,
 * collateral). Screens opened for a result are linked back by hand through receiveResult, so the
 * calling order screen can be checked after the child screen finishes.
 */
package com.selvolio.chainup.lend;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.SpotTestSupport;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.route.navigation.RouteNavigator;
import com.selvolio.chainup.wedegit.FlowLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import exchange.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs L1 to L6, each started the way the app starts it, against the exchange server. */
@RunWith(RobolectricTestRunner.class)
public class LendJobsTest extends LendTestBase {

    @Test
    public void l1_applyAsksAnUnverifiedUserToVerifyAndOpensTheLendRouteForAVerifiedOne() throws Exception {
        // The unverified case comes first; the launcher reloads this info from the server, so the
        // server-side property decides the KYC status it sees.
        user.addProperty("authLevel", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the launcher loads the user's info, replacing what was saved
        waitFor(() -> main.findViewById(R.id.btnApply) != null && UserDataService.getInstance().getKycStatus() == 0);
        assertEquals("Example: pledge 20 BTC, borrow up to $510,000", text(main, R.id.tvExampleResult));
        main.findViewById(R.id.btnApply).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("b") != null);
        assertEquals("Verify your identity and bind a phone before applying.", dialogText(main, R.id.tv_content));

        // Saving the info locally is enough for the second click: the app now treats the user as
        // verified.
        user.addProperty("authLevel", 1);
        UserDataService.getInstance().saveUserInfo(new JSONObject(user.toString()));
        main.findViewById(R.id.btnApply).performClick();
        // A verified user opens no Activity that Robolectric can see; the route is only logged by
        // RouteNavigator, so its first log line is checked instead.
        assertNull(nextStarted());
        assertTrue(ShadowLog.getLogsForTag("RouteNavigator").get(0).msg.contains("/lend/LendActivity"));
    }

    @Test
    public void l2_myBorrowingsPagesShowsTotalsCopiesTheOrderNumberAndOpensTheOrder() {
        // Eleven copies of the open loan plus the original make 12 rows, which is more than the
        // first page of 10, so a second page is needed.
        for (int i = 0; i < 11; i++) {
            JsonObject copy = openLoan().deepCopy();
            copy.addProperty("orderNum", "L9" + i);
            server.state.loans.add(copy);
        }
        MyBorrowActivity borrow = openMyBorrow();
        waitFor(() -> borrow.getAdapter().getData().size() == 10);
        assertEquals("Owed (USDT)", text(borrow, R.id.tv_repay_end));
        // 12 open loans each pledging 0.5 BTC give the 6 BTC total in the header.
        assertEquals("6 BTC", ((TextView) ((FlowLayout) borrow.findViewById(R.id.fl_header)).getChildAt(0)).getText().toString());
        RecyclerView list = borrow.findViewById(R.id.rv_my_borrow);
        // Scrolling to the last row triggers loading of the next page, which brings the list to
        // 12.
        list.scrollToPosition(borrow.getAdapter().getItemCount() - 1);
        waitFor(() -> borrow.getAdapter().getData().size() == 12);

        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Adapter position 1 holds data item 0, so the list has one header position in front of
        // the loans.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String orderNum = borrow.getAdapter().getData().get(0).getOrderNum();
        row.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderNum, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Order number copied", ShadowToast.getTextOfLatestToast());
        row.performClick();
        Intent order = nextStarted();
        assertEquals(LendOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(orderNum, order.getStringExtra("lend_order_id"));
    }

    @Test
    public void l3_historyListsTheFinishedLoanAndOpensIt() {
        MyBorrowActivity borrow = openMyBorrow();
        borrow.findViewById(R.id.btnRecord).performClick();
        MyBorrowHistoryActivity history = open(MyBorrowHistoryActivity.class, nextStarted());
        waitFor(() -> history.getAdapter().getData().size() == 1);
        // The finished loan is the one with status 2, and it is the only row History shows.
        String finished = State.str(State.first(server.state.loans, l -> l.get("status").getAsInt() == 2), "orderNum");
        assertEquals(finished, history.getAdapter().getData().get(0).getOrderNum());
        RecyclerView list = history.findViewById(R.id.rv_my_borrow);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(finished, nextStarted().getStringExtra("lend_order_id"));
    }

    @Test
    public void l4_orderShowsTheOngoingHeaderWithItsRiskAndTheFinishedOneWithHowItEnded() {
        // Opens the seed user's open loan, which must show the repay and add buttons at the
        // bottom.
        LendOrderActivity ongoing = openOrder(State.str(openLoan(), "orderNum"));
        assertEquals(View.VISIBLE, ongoing.findViewById(R.id.layout_bottom_btn).getVisibility());
        assertEquals("Owed (USDT)", text(ongoing, R.id.tv_repay_title));
        assertEquals("Pledged:0.5 BTC", text(ongoing, R.id.tv_pledge_number));
        // owed 5001.5 (5000 and 3 started days at 0.0001) reaches the liquidation risk of 70% at 5001.5 × 100 / (0.5 × 70)
        assertEquals("Liquidation price 14290", text(ongoing, R.id.tv_expect_close_price));
        assertTrue(ongoing.findViewById(R.id.progressBar_risk).getContentDescription().toString().matches("\\d+% Low risk"));

        LendOrderActivity finished = openOrder(State.str(State.first(server.state.loans, l -> l.get("status").getAsInt() == 2), "orderNum"));
        assertEquals(View.GONE, finished.findViewById(R.id.layout_bottom_btn).getVisibility());
        assertEquals("Closed: the loan was repaid", text(finished, R.id.tv_content));
    }

    @Test
    public void l5_repayingAllFromTheOrderClosesItAndReturnsTheCollateral() {
        JsonObject loan = openLoan();
        // The USDT balance is read before repaying, so the amount owed can be subtracted from it
        // afterwards.
        BigDecimal usdt = new BigDecimal(balance("USDT"));
        LendOrderActivity order = openOrder(State.str(loan, "orderNum"));
        order.findViewById(R.id.button_get).performClick();
        // The repay screen is started for a result; the request is kept so the result can be
        // delivered back to this order screen.
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        LoanGiveActivity give = open(LoanGiveActivity.class, request.intent);
        waitFor(() -> text(give, R.id.loanCoin).equals("USDT"));
        BigDecimal owed = new BigDecimal(give.getRepay().getCurrRepay());
        give.findViewById(R.id.tvRepayAll).performClick();
        // Repaying everything leaves nothing owed, so the previewed risk is 0.
        assertEquals("0", text(give, R.id.risk_1));
        give.findViewById(R.id.submit).performClick();
        // The server expects this code in the verify dialog before it carries out the repayment.
        verify(give, "123456");
        waitFor(give::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(give).getResultCode());
        assertEquals("Loan repaid", shadowOf(give).getResultIntent().getStringExtra("notice"));
        // The server marks the loan finished (status 2) in the same JsonObject that the test
        // holds.
        assertEquals(2, loan.get("status").getAsInt());
        assertEquals(State.plain(usdt.subtract(owed)), balance("USDT"));
        // The 0.5 BTC of collateral is returned to a starting balance of 2 BTC, giving 2.5.
        assertEquals("2.5", balance("BTC"));
        // Delivers the child screen's result by hand, which makes the order screen reload and show
        // the closed state.
        shadowOf(order).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(give).getResultIntent());
        waitFor(() -> order.findViewById(R.id.tv_content) != null);
        assertEquals("Closed: the loan was repaid", text(order, R.id.tv_content));
        waitFor(() -> order.getAdapter().getData().size() == 1);
        assertEquals("repay", order.getAdapter().getData().get(0).getType());
    }

    @Test
    public void l6_addingCollateralLowersTheRisk() {
        JsonObject loan = openLoan();
        LendOrderActivity order = openOrder(State.str(loan, "orderNum"));
        // Opens the add-collateral screen for a result, in the same way that L5 opens the repay
        // screen.
        order.findViewById(R.id.button_buy).performClick();
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        LoanBuyInActivity buyIn = open(LoanBuyInActivity.class, request.intent);
        waitFor(() -> text(buyIn, R.id.loanCoin_1).equals("BTC"));
        buyIn.findViewById(R.id.useSuggestAmount).performClick();
        // The suggestion button copies the server's suggested amount into the field as it is.
        assertEquals(buyIn.getRepay().getSuggestAmount(), text(buyIn, R.id.amount));
        String added = "0.5";
        ((EditText) buyIn.findViewById(R.id.amount)).setText(added);
        // Compares the previewed risk with the current risk from the same LendRepay.
        assertTrue(Integer.parseInt(text(buyIn, R.id.risk_1)) < buyIn.getRepay().getCurrRisk());
        buyIn.findViewById(R.id.submit).performClick();
        verify(buyIn, "123456");
        waitFor(buyIn::isFinishing);

        assertEquals("Collateral added", shadowOf(buyIn).getResultIntent().getStringExtra("notice"));
        BigDecimal mort = new BigDecimal("0.5").add(new BigDecimal(added));
        // compareTo is used instead of equals, so a different scale on the server, such as 1.0
        // against 1, still passes.
        assertEquals(0, mort.compareTo(State.bd(loan, "mortAmount")));
        // 0.5 BTC moves from the starting 2 BTC into the collateral, leaving 1.5.
        assertEquals("1.5", balance("BTC"));
        shadowOf(order).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(buyIn).getResultIntent());
        waitFor(() -> order.getAdapter().getData().size() == 1);
        assertEquals("Pledged:" + State.plain(mort) + " BTC", text(order, R.id.tv_pledge_number));
    }

    /** L2, L3, L4: a later page that fails keeps its place; a tap on the footer asks for that page again. */
    @Test
    public void l2_l3_l4_aFailedLaterPageIsAskedAgainFromTheFooter() {
        // Arranges more than one page for every list: 10 extra open loans (11 in total), 10 extra
        // finished loans (11 in History) and 21 trades on the loan (the order's records page holds
        // 20).
        JsonObject loan = openLoan(), done = State.first(server.state.loans, l -> l.get("status").getAsInt() == 2);
        com.google.gson.JsonArray trades = new com.google.gson.JsonArray();
        for (int i = 0; i < 21; i++) trades.add(State.obj("ctime", "2024-01-01 00:00:00", "type", "repay", "amount", "1", "coin", "USDT"));
        loan.add("trades", trades);
        for (int i = 0; i < 10; i++) {
            // Each open copy gets the 21 trades, because it is copied from the loan after they
            // were added.
            server.state.loans.add(State.set(loan.deepCopy(), "orderNum", "L9" + i));
            server.state.loans.add(State.set(done.deepCopy(), "orderNum", "H9" + i));
        }
        MyBorrowActivity borrow = openMyBorrow();
        waitFor(() -> borrow.getAdapter().getData().size() == 10);
        failThenAskAgain(borrow, borrow.getAdapter(), 11);
        borrow.findViewById(R.id.btnRecord).performClick();
        MyBorrowHistoryActivity history = open(MyBorrowHistoryActivity.class, nextStarted());
        waitFor(() -> history.getAdapter().getData().size() == 10);
        failThenAskAgain(history, history.getAdapter(), 11);
        LendOrderActivity order = openOrder(State.str(loan, "orderNum"));
        waitFor(() -> order.getAdapter().getData().size() == 20);
        failThenAskAgain(order, order.getAdapter(), 21);
    }

    /** Page 2 fails (the session expired meanwhile): the footer says so; signed in again, a tap on it loads that page. */
    private static void failThenAskAgain(Activity screen, BaseQuickAdapter<?, ?> adapter, int all) {
        RecyclerView list = screen.findViewById(R.id.rv_my_borrow);
        String token = UserDataService.getInstance().getToken();
        UserDataService.getInstance().setToken("expired");
        list.scrollToPosition(adapter.getItemCount() - 1);
        // The footer is the adapter's last position, and it counts only once it is bound and shows
        // the failed view.
        waitFor(() -> list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null
                && list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.findViewById(R.id.load_more_fail).getVisibility() == View.VISIBLE);
        UserDataService.getInstance().setToken(token);
        list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
        waitFor(() -> adapter.getData().size() == all);
    }

    private MyBorrowActivity openMyBorrow() {
        return open(MyBorrowActivity.class, SpotTestSupport.openFromLauncher("My borrowings"));
    }

    /** As a row of My borrowings opens it. */
    private LendOrderActivity openOrder(String orderNum) {
        Bundle extras = new Bundle();
        extras.putString("lend_order_id", orderNum);
        // Sets the extras the way a row of My borrowings passes them.
        extras.putInt("lend_from", 0);
        RouteNavigator.navigate("/lend/LendOrderActivity", extras);
        LendOrderActivity order = open(LendOrderActivity.class, nextStarted());
        waitFor(() -> order.findViewById(R.id.tv_order_number) != null);
        return order;
    }

    /**
     * Also used by LendChecksTest through a static import.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
