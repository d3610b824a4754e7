/*
 * Static holder of the exchange's HTTP and websocket roots, filled lazily from resources unless
 * set() ran first. Every other root here is derived from these two on each call.
 */
package com.selvolio.chainup.net;

import android.net.Uri;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.app.ChainUpApp;

/**
 * The one setting for where the exchange is: its HTTP root (Retrofit APIs and swap/* paths) and its
 * websocket root. Both default to the string resources exchange_base_url and exchange_ws_url (the
 * replacement server on this machine); set() points them elsewhere, e.g. at a test's server.
 * Classes that keep a URL from their first use (ContractApi) read it once, so set it first.
 */
public final class ApiConfig {
    private static String baseUrl;
    private static String wsUrl;

    private ApiConfig() {
    }

    public static void set(String httpRoot, String wsRoot) {
        // A root passed as null makes its next getter fall back to the resource again.
        baseUrl = httpRoot;
        wsUrl = wsRoot;
    }

    /** The HTTP root, ending in "/". */
    public static String getBaseUrl() {
        if (baseUrl == null) baseUrl = ChainUpApp.appContext.getString(R.string.exchange_base_url);
        return baseUrl;
    }

    public static String getSwapBaseUrl() {
        return getBaseUrl();
    }

    /** host:port of the HTTP root. */
    public static String getSwapHost() {
        // The authority part, still encoded: the host, plus :port when the root has a port.
        return Uri.parse(getBaseUrl()).getEncodedAuthority();
    }

    /** The websocket root, ending in "/"; the swap socket is its "swap" path. */
    public static String getWsUrl() {
        if (wsUrl == null) wsUrl = ChainUpApp.appContext.getString(R.string.exchange_ws_url);
        return wsUrl;
    }

    public static String getSwapWsUrl() {
        // Relies on the root ending in "/", so "swap" becomes a path segment.
        return getWsUrl() + "swap";
    }
}
