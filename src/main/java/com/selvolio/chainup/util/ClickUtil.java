/*
 * Re-encodes a picture into the app cache and copies text to the clipboard, both through the
 * application context.
 */
package com.selvolio.chainup.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.new_version.view.UploadSuccessCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ClickUtil {
    private ClickUtil() {
    }

    /** Re-encodes the picture at path as a JPEG in the cache and reports the new file's path. */
    public static void compressImage(String path, UploadSuccessCallback callback) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A file that cannot be decoded returns here without calling the callback, as a write
        // failure does below. The caller gets no error.
        if (bitmap == null) return;
        // The millisecond timestamp names each copy, so repeated calls leave separate files in the
        // cache.
        File file = new File(ChainUpApp.Companion.getAppContext().getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The output is JPEG at quality 70 whatever the source format was, so any transparency
            // is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (IOException e) {
            return;
        }
        // Runs only after the stream has been closed, so the reported file is complete.
        callback.onSuccess(file.getAbsolutePath());
    }

    /** Puts the text on the clipboard. */
    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) ChainUpApp.Companion.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and carries only the plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
