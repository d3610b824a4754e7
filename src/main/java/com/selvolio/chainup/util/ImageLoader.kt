/*
 * Wraps Glide so that callers can pass a nullable view and URL.
 */
package com.selvolio.chainup.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** Loads an image URL into a view; an empty URL leaves the view as it is. */
object ImageLoader {
    @JvmStatic
    fun load(context: Context, url: String?, view: ImageView?, options: RequestOptions) {
        // Returns before Glide is used, so no request is started for a null view or a null or
        // empty url.
        if (view == null || url.isNullOrEmpty()) return
        Glide.with(context).load(url).apply(options).into(view)
    }
}
