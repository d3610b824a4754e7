/*
 * Receives the path or URL of a file once it is ready.
 */
package com.selvolio.chainup.new_version.view

/** Told the path or URL of a file that is ready. */
interface UploadSuccessCallback {
    fun onSuccess(filePath: String)
}
