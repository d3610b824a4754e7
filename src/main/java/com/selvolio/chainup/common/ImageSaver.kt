package com.selvolio.chainup.common

import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

/** Saves a picture as a PNG in the app's pictures folder. */
object ImageSaver {
    /** The file written, or null when it could not be written. */
    @JvmStatic
    fun saveImageToAlbum(activity: Activity, bitmap: Bitmap): File? {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        val file = File(dir, "share_" + System.currentTimeMillis() + ".png")
        return try {
            dir.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun saveBitmap(activity: Activity, bitmap: Bitmap) {
        saveImageToAlbum(activity, bitmap)
    }
}
