/*
 * pick starts the system content chooser for images. The activity must pass its onActivityResult
 * to handleActivityResult, which decodes the chosen image and hands it to the callback with its
 * uri. saveBitmapToFile turns a bitmap into one line of base64 JPEG text.
 */
package com.selvolio.chainup.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

/** Picks a picture from the device's gallery for an activity and hands back the decoded image. */
class ImagePicker(private val activity: Activity) {

    interface Callback {
        fun onResult(bitmap: Bitmap?, path: String)
    }

    fun pick() {
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)
    }

    /** Decodes the picked picture; other requests, cancels and empty results are ignored. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: Callback) {
        val uri = data?.data
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || uri == null) return
        // bitmap is null when the stream cannot be opened or the content is not a decodable image.
        // The callback still runs in that case.
        val bitmap = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        // path is the content uri's string form, not a file-system path.
        callback.onResult(bitmap, uri.toString())
    }

    /** The picture as base64 JPEG text, or null without a picture. */
    fun saveBitmapToFile(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        val out = ByteArrayOutputStream()
        // Quality is 80. NO_WRAP gives base64 without line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    companion object {
        /**
         * The request code a result must carry to be handled by handleActivityResult.
         */
        const val REQUEST_PICK = 0x1a1
    }
}
