/*
 * Gives every lending test a fresh exchange server, points the app's API at it, and signs in as
 * the server's first user by storing that user's token and info. The tests then reach server data
 * through openLoan and balance, and drive the app with waitFor, open, nextStarted and the dialog
 * helpers. Server answers arrive on other threads, so every check on the UI goes through waitFor,
 * which keeps pumping the main looper.
 */
package com.selvolio.chainup.lend;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.chainup.exchange.bikicoin.R;
import com.google.gson.JsonObject;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.net.ApiConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import exchange.server.ExchangeServer;
import exchange.server.State;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the exchange server, points the app at it and saves the seed user's session. */
abstract class LendTestBase {
    /**
     * Replaced before each test and stopped after it, so no state carries over from one test to
     * the next.
     */
    ExchangeServer server;
    JsonObject user;

    @Before
    public void startServer() throws Exception {
        server = ExchangeServer.start(0);
        ApiConfig.set(server.baseUrl(), server.wsUrl());
        // The first user is the one every test acts as; helpers compare loans and balances against
        // its uid.
        user = server.state.users.get(0);
        UserDataService.getInstance().setToken(user.get("token").getAsString());
        UserDataService.getInstance().saveUserInfo(new JSONObject(user.toString()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The seed user's loan that is still open. */
    JsonObject openLoan() {
        // Matches by uid and status 1 (open); the object returned is live server state, so the
        // server's later changes show up in it.
        return State.first(server.state.loans, l -> l.get("uid").getAsLong() == user.get("uid").getAsLong() && l.get("status").getAsInt() == 1);
    }

    String balance(String coin) {
        // Reads the "normal" amount of the user's balance for a coin as a plain string, for
        // example "2.5".
        return State.plain(State.bd(server.state.balance(user.get("uid").getAsLong(), coin), "normal"));
    }

    /** Runs the main looper until the condition holds (answers arrive from the server on another thread). */
    static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds, each moving the looper clock forward by 20 ms and sleeping 20 ms of
        // real time, give the server at least 5 s to answer.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever is already due, then the condition is checked one final time.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The Activity the app started last (by route), created and shown. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with the intent shown when no Activity was started or a different one was, instead
        // of building the wrong screen.
        assertTrue("expected " + type.getSimpleName() + " but got " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted() {
        // Takes the next started intent out of Robolectric's queue, so each call returns a
        // different one, and null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String dialogText(AppCompatActivity activity, int id) {
        // The dialog fragment must be shown under the tag "b" with its view created, or the cast
        // or requireView fails.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("b")).requireView();
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types the code into the open verify dialog and confirms it. */
    static void verify(AppCompatActivity activity, String code) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("b") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("b")).requireView();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(code);
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }
}
