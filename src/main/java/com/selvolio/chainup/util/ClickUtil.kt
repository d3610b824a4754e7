package com.selvolio.chainup.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.new_version.view.UploadSuccessCallback
import java.io.File
import java.io.FileOutputStream

object ClickUtil {
    /** Re-encodes the picture at path as a JPEG in the cache and reports the new file's path. */
    @JvmStatic
    fun compressImage(path: String, callback: UploadSuccessCallback) {
        val bitmap = BitmapFactory.decodeFile(path) ?: return
        val file = File(ChainUpApp.appContext.cacheDir, "compressed_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 70, it) }
        callback.onSuccess(file.absolutePath)
    }
}
