/*
 * Checks how the repay and add-collateral screens validate the typed amount and preview the risk
 * left, using the order of the seed user's open loan. buildWithOrder starts a screen with that
 * order number as its "lend_order_id" extra, and openWithOrder waits until the loan coin is shown,
 * which means the repay info has arrived. The expected risk is computed independently by risk()
 * from the loaded LendRepay and compared with what the screen shows. Other tests cover what
 * happens before the repay info loads, after it reloads, and when the user is signed out.
 */
package com.selvolio.chainup.lend;

import android.content.Intent;
import android.widget.EditText;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.lend.bean.LendRepay;
import com.selvolio.chainup.route.navigation.RouteNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;

import exchange.server.State;

import static com.selvolio.chainup.lend.LendJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The checks the repay and add-collateral screens rest on: the amount's messages and the risk preview. */
@RunWith(RobolectricTestRunner.class)
public class LendChecksTest extends LendTestBase {

    /**
     * Takes the order number from the server state, so the screen asks the server about a loan
     * that really exists for the seed user.
     */
    private <T extends LendBaseActivity> ActivityController<T> buildWithOrder(Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("lend_order_id", State.str(openLoan(), "orderNum"));
        return Robolectric.buildActivity(type, intent).setup();
    }

    private <T extends LendBaseActivity> T openWithOrder(Class<T> type) {
        T activity = buildWithOrder(type).get();
        // The screen fills the loan coin only after the repay info loads, so once it is non-empty,
        // getRepay() can be used.
        waitFor(() -> !text(activity, R.id.loanCoin).isEmpty());
        return activity;
    }

    private static void submit(LendBaseActivity activity, String amount) {
        EditText field = activity.findViewById(R.id.amount);
        // Puts a non-empty value in first, so the final setText is always a change from "1" to the
        // amount, whatever the field held before.
        field.setText("1");
        field.setText(amount);
        activity.findViewById(R.id.submit).performClick();
    }

    /**
     * Recomputes the previewed risk as owed × 100 / (collateral × price), rounded HALF_EVEN to the
     * dividend's scale and then truncated by intValue; for example owed "5001.5", collateral "0.5"
     * and price "20000" give 500150.0 / 10000.0 = 50.0, so 50. A negative owed amount, from
     * repaying more than is due, is clamped to 0.
     */
    private static int risk(String owed, String mort, String price) {
        return Math.max(0, new BigDecimal(owed).multiply(BigDecimal.valueOf(100))
                .divide(new BigDecimal(mort).multiply(new BigDecimal(price)), RoundingMode.HALF_EVEN).intValue());
    }

    @Test
    public void repayRejectsEmptyAndZeroAmountsAndPreviewsTheRiskLeft() {
        LoanGiveActivity give = openWithOrder(LoanGiveActivity.class);
        submit(give, "");
        assertEquals("Enter the amount to repay", ShadowToast.getTextOfLatestToast());
        submit(give, "0");
        assertEquals("The amount to repay must be above zero", ShadowToast.getTextOfLatestToast());
        // Neither rejected amount may open the verify dialog, which is added under the tag "b".
        assertNull(give.getSupportFragmentManager().findFragmentByTag("b"));

        LendRepay r = give.getRepay();
        ((EditText) give.findViewById(R.id.amount)).setText(".");
        assertEquals(String.valueOf(r.getCurrRisk()), text(give, R.id.risk_1));
        ((EditText) give.findViewById(R.id.amount)).setText("1000");
        // Repaying 1000 leaves the current amount owed minus 1000, and the risk is previewed on
        // that remainder.
        String left = new BigDecimal(r.getCurrRepay()).subtract(new BigDecimal("1000")).toPlainString();
        assertEquals(String.valueOf(risk(left, r.getMortAmount(), r.getLoanPrice())), text(give, R.id.risk_1));
    }

    @Test
    public void addCollateralRejectsEmptyAndZeroAmountsAndPreviewsTheLowerRisk() {
        LoanBuyInActivity buyIn = openWithOrder(LoanBuyInActivity.class);
        submit(buyIn, "");
        assertEquals("Enter the amount of collateral to add", ShadowToast.getTextOfLatestToast());
        submit(buyIn, "0.");
        assertEquals("The amount to add must be above zero", ShadowToast.getTextOfLatestToast());

        LendRepay r = buyIn.getRepay();
        ((EditText) buyIn.findViewById(R.id.amount)).setText("0.5");
        // Adding 0.5 raises the collateral, which is the divisor in risk(), so the previewed risk
        // drops.
        String mort = new BigDecimal(r.getMortAmount()).add(new BigDecimal("0.5")).toPlainString();
        assertEquals(String.valueOf(risk(r.getCurrRepay(), mort, r.getLoanPrice())), text(buyIn, R.id.risk_1));
    }

    @Test
    public void beforeTheRepayInfoLoadsTheSuggestionAndDepositLinksLeaveTheScreenAsItIs() {
        // The whole body holds the server state's monitor, and none of the clicks waits for
        // anything. They therefore run right after setup, with no repay info shown, and must
        // neither fill the amount nor throw.
        synchronized (server.state) {
            LoanBuyInActivity buyIn = buildWithOrder(LoanBuyInActivity.class).get();
            buyIn.findViewById(R.id.useSuggestAmount).performClick();
            assertEquals("", text(buyIn, R.id.amount));
            buyIn.findViewById(R.id.depositEntry).performClick();
            // The repay screen's deposit link is clicked under the same condition; the test passes
            // as long as no click throws.
            buildWithOrder(LoanGiveActivity.class).get().findViewById(R.id.tvDeposit).performClick();
        }
    }

    /** Back from deposit the repay info loads again; the risk still previews the typed amount. */
    @Test
    public void afterTheRepayInfoReloadsTheRiskStillFollowsTheTypedAmount() {
        ActivityController<LoanGiveActivity> give = buildWithOrder(LoanGiveActivity.class);
        ActivityController<LoanBuyInActivity> buyIn = buildWithOrder(LoanBuyInActivity.class);
        // Both screens must have their first repay info before typing, or the risk fields would
        // not yet reflect the amounts.
        waitFor(() -> give.get().getRepay() != null && buyIn.get().getRepay() != null);
        ((EditText) give.get().findViewById(R.id.amount)).setText("1000");
        ((EditText) buyIn.get().findViewById(R.id.amount)).setText("0.5");
        String[] typed = {text(give.get(), R.id.risk_1), text(buyIn.get(), R.id.risk_1)};
        LendRepay[] loaded = {give.get().getRepay(), buyIn.get().getRepay()};
        // Pausing and resuming makes the screen fetch the repay info again.
        give.pause().resume();
        buyIn.pause().resume();
        // Compares by identity: a new LendRepay object shows that the reload has landed, even if
        // its values are equal.
        waitFor(() -> give.get().getRepay() != loaded[0] && buyIn.get().getRepay() != loaded[1]);
        assertEquals(typed[0], text(give.get(), R.id.risk_1));
        assertEquals(typed[1], text(buyIn.get(), R.id.risk_1));
    }

    @Test
    public void signedOutMyBorrowingsShowsTheServersMessage() {
        // An empty token makes the server refuse the request, and the screen must show the
        // server's "Please log in" message as a toast.
        UserDataService.getInstance().setToken("");
        RouteNavigator.navigate("/lend/MyBorrowActivity", null);
        open(MyBorrowActivity.class, nextStarted());
        waitFor(() -> "Please log in".equals(ShadowToast.getTextOfLatestToast()));
    }
}
