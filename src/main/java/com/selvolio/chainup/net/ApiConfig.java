package com.selvolio.chainup.net;

/** PROVISIONAL (owned by core): the one setting the base URL of the exchange's HTTP API comes from. */
public final class ApiConfig {
    private static String baseUrl = "http://localhost:8080/";

    private ApiConfig() {
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
