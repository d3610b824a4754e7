/*
 * Shared helpers for the spot, OTC-profile and favourites tests. start points ApiConfig at a new
 * server before any call, and token supplies the first seed user's session for signing in and for
 * post. The UI helpers drive the launcher's pager, search view trees by text and reach the app's
 * dialog fragment, with waitFor running the main looper until asynchronous answers arrive.
 */
package com.selvolio.chainup;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;
import com.selvolio.chainup.data.service.UserDataService;
import com.selvolio.chainup.net.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import exchange.server.ExchangeServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** The spot, OTC-profile and favourites tests: a fresh exchange server per test, the launcher's way in, lists and dialogs. */
public final class SpotTestSupport {
    private SpotTestSupport() {
    }

    /** Starts a server on free ports, points the app at it and signs the seed user in if asked. */
    public static ExchangeServer start(boolean signedIn) {
        // Port 0 lets the server take any free port, so its URLs are read back from it.
        ExchangeServer server = ExchangeServer.start(0);
        ApiConfig.set(server.baseUrl(), server.wsUrl());
        if (signedIn) UserDataService.getInstance().setToken(token(server));
        return server;
    }

    public static String token(ExchangeServer server) {
        // The first entry of the server's users list is a JSON object whose token field is read as
        // a string.
        return server.state.users.get(0).get("token").getAsString();
    }

    public static void waitFor(BooleanSupplier condition) {
        try {
            // InterruptedException becomes an AssertionError, so lambdas and test methods need not
            // declare it.
            TestServer.await(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the launcher and shows its page with this title once the public info is in. */
    public static MainActivity launcherPage(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Titles can only be read once an adapter is set.
        waitFor(() -> pager.getAdapter() != null);
        // Every page is checked, so with duplicate titles the last match is shown; no match leaves
        // the current page.
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i);
        waitFor(() -> true);
        return main;
    }

    /** Taps the entry with this title on the launcher's "Orders & account" page; the Intent it started. */
    public static Intent openFromLauncher(String title) {
        MainActivity main = launcherPage("Orders & account");
        findByText(main.findViewById(R.id.vp_main), title).performClick();
        // Robolectric records started activities instead of launching them; this returns the next
        // recorded Intent, or null when the tap started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The first view under root showing exactly this text. */
    public static View findByText(View root, String text) {
        // Depth-first, parent before children, with an exact whole-text match, so "Buy" does not
        // find "Buy BTC"; visibility is not checked, so hidden views can match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The rows of a list's BaseQuickAdapter. */
    public static List<?> rows(View recyclerView) {
        // The list must use a BaseQuickAdapter; the rows are what its getData returns.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) recyclerView).getAdapter()).getData();
    }

    /** The app's latest dialog (DialogHelper's), once it shows. */
    public static View dialog(FragmentActivity activity) {
        // Both the fragment tagged "b" and its view must exist, since a fragment is added before
        // its view is created.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("b") != null
                && activity.getSupportFragmentManager().findFragmentByTag("b").getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("b").requireView();
    }

    /** Taps confirm in the app's latest dialog. */
    public static void confirmDialog(FragmentActivity activity) {
        dialog(activity).findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> true);
    }

    /** A call to the server as the seed user from outside the screen under test (e.g. an order from the trade page). */
    public static String post(ExchangeServer server, String path, String json) throws IOException {
        // Goes straight to the server on a new OkHttpClient with the seed token in the
        // exchange-token header, outside the app's client.
        Request request = new Request.Builder().url(server.baseUrl() + path).header("exchange-token", token(server))
                .post(RequestBody.create(json, MediaType.parse("application/json"))).build();
        // try-with-resources closes the response once its body has been read as a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
