/*
 * Sends one file with a blocking HTTP PUT and returns its object URL on success or "" otherwise.
 * Because it blocks, it must run off the main thread.
 */
package com.selvolio.chainup.new_version.view

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** Puts a file into the object store named by an upload token. */
object OssUploader {
    /** The stored file's URL, or "" when any credential is missing or the store refuses it. */
    fun upload(path: String, keyId: String?, keySecret: String?, bucket: String?, ossUrl: String?, token: String?, catalog: String?): String {
        if (keyId.isNullOrEmpty() || keySecret.isNullOrEmpty() || bucket.isNullOrEmpty() || ossUrl.isNullOrEmpty()) return ""
        // A trailing slash on ossUrl is trimmed before "/bucket/" is added. catalog is joined as
        // it stands, so it needs its own trailing slash. For example, catalog "img/" and file
        // a.png give ".../bucket/img/a.png".
        val url = ossUrl.trimEnd('/') + "/" + bucket + "/" + (catalog ?: "") + File(path).name
        val request = Request.Builder().url(url).put(File(path).asRequestBody(null))
            .header("x-oss-access-key-id", keyId).header("x-oss-security-token", token ?: "").build()
        return try {
            // use closes the response either way; any non-2xx status or thrown exception yields
            // "".
            OkHttpClient().newCall(request).execute().use { if (it.isSuccessful) url else "" }
        } catch (e: Exception) {
            ""
        }
    }
}
