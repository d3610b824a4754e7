package com.selvolio.chainup.kline.cache;

/**
 * PROVISIONAL: the smallest part of the swap SDK's ContractManager that the HTTP plumbing needs
 * (the language of the EX-Language header). The SDK's own ContractManager replaces this file.
 */
public final class ContractManager {
    /** The app's language, e.g. "zh_CN" or "en_US". */
    public static String languageType = "en_US";

    private ContractManager() {
    }

    public static boolean isChinese(String language) {
        return language != null && language.toLowerCase().startsWith("zh");
    }
}
