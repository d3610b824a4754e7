/*
 * Renders text as a QR code bitmap on an ImageView; the JvmName lets Java call it as
 * QrCode.setQrCode(view, text).
 */
@file:JvmName("QrCode")
package com.selvolio.chainup.util

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** Shows the text as a QR code; empty text clears the image. */
fun ImageView.setQrCode(content: String?) {
    if (content.isNullOrEmpty()) {
        setImageDrawable(null)
        return
    }
    // ZXing returns a 200 by 200 module matrix, which is copied pixel by pixel into an opaque
    // RGB_565 bitmap, black for set modules.
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200)
    val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.RGB_565)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
    setImageBitmap(bitmap)
}
