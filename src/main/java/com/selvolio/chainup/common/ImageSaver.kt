/*
 * Writes a bitmap as a PNG with a time-based name into a folder, creating the folder first. Saving
 * targets the app's external pictures folder. Sharing targets a share folder in the cache and then
 * opens a chooser.
 */
package com.selvolio.chainup.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

/** Saves a picture as a PNG file, or hands it to another app. */
object ImageSaver {

    private fun write(dir: File?, bitmap: Bitmap): File? {
        // getExternalFilesDir gives null when that storage is unavailable; a null folder, or one
        // that cannot be created, yields null.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) return null
        val file = File(dir, "share_" + System.currentTimeMillis() + ".png")
        return try {
            // PNG is lossless, so the quality 100 has no effect; use closes the stream even when
            // compress throws.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file
        } catch (e: Exception) {
            null
        }
    }

    /** The saved file in the app's pictures folder, or null when it could not be written. */
    @JvmStatic
    fun saveBitmap(activity: Activity, bitmap: Bitmap): File? =
        write(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), bitmap)

    /** The file written, or null when it could not be written. */
    @JvmStatic
    fun saveImageToAlbum(activity: Activity, bitmap: Bitmap): File? = saveBitmap(activity, bitmap)

    /** Writes the picture to the cache and offers it to the apps that share images. */
    @JvmStatic
    fun shareBitmap(context: Context, bitmap: Bitmap) {
        // Returns without opening anything when the file could not be written.
        val file = write(File(context.cacheDir, "share"), bitmap) ?: return
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
