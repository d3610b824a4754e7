/*
 * Checks whether a bundled asset exists by trying to open it.
 */
package com.selvolio.chainup.util;

import com.selvolio.chainup.app.ChainUpApp;

import java.io.IOException;
import java.io.InputStream;

public final class AssetUtil {
    private AssetUtil() {
    }

    /** Whether the app's assets hold a file of that name. */
    public static boolean hasAsset(String name) {
        // The stream is closed at once by try-with-resources. Any IOException, not only a missing
        // file, returns false.
        try (InputStream in = ChainUpApp.appContext.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
