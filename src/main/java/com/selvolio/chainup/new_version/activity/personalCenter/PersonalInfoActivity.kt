/*
 * Shows the signed-in user's profile (account status, email, nickname, identity check and avatar)
 * and lets the user edit the nickname and avatar. On each resume the views are filled from cached
 * UserDataService data, and when logged in the user info is fetched, saved and shown again. A
 * picked avatar goes one of two ways: a base64 string sent to the server, or a compressed file
 * uploaded to OSS with a token. The OSS way shares imageToken and retryAfterToken with
 * requestUploadToken, so a failed upload asks for a token once and then retries once. Nickname
 * edits go through an input dialog and update the server, the view and the cached user info.
 */
package com.selvolio.chainup.new_version.activity.personalCenter

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.chainup.exchange.bikicoin.R
import com.google.gson.JsonObject
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.api.ApiService
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.net.retrofit.ApiObserver
import com.selvolio.chainup.new_version.bean.ImageTokenBean
import com.selvolio.chainup.new_version.view.AccountItemView
import com.selvolio.chainup.new_version.view.OssUploader
import com.selvolio.chainup.new_version.view.UploadSuccessCallback
import com.selvolio.chainup.util.ClickUtil
import com.selvolio.chainup.util.ImagePicker
import com.selvolio.chainup.util.ViewToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

@Route(path = "/personCenter/PersonalInfoActivity")
class PersonalInfoActivity : BaseActivity() {
    /**
     * Built with this activity so it can start the picker and read its result in onActivityResult.
     */
    var imagePicker: ImagePicker? = ImagePicker(this)
    /**
     * Keeps the dialog returned by DialogHelper.showInput so that onConfirm can dismiss it.
     */
    var inputDialog: g.n.a.b? = null
    /**
     * Chooses the avatar route in onActivityResult: true compresses and uploads to OSS, false
     * sends a base64 string to the server.
     */
    var compressEnabled = false
    /**
     * Null until the first successful token response; later OSS uploads reuse these credentials.
     */
    var imageToken: ImageTokenBean? = null
    /**
     * Set by uploadToOss after a failed upload and cleared by requestUploadToken when it starts
     * the retry.
     */
    var retryAfterToken = false
    /**
     * Last uploaded image address: base_image_url plus filename on the base64 route, or the part
     * of the OSS URL from the catalog on.
     */
    var imageUrl = ""

    override fun getLayoutId(): Int = R.layout.activity_personal_info

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker matches the request and result codes and calls onResult with the bitmap and
        // its file path.
        imagePicker?.handleActivityResult(requestCode, resultCode, data, object : ImagePicker.Callback {
            override fun onResult(bitmap: Bitmap?, path: String) {
                if (compressEnabled) {
                    ClickUtil.compressImage(path, object : UploadSuccessCallback {
                        override fun onSuccess(filePath: String) {
                            uploadToOss(filePath)
                        }
                    })
                } else {
                    // The local file is shown at once, before the upload finishes; the string from
                    // saveBitmapToFile is what gets uploaded, and the !! throws if it is null.
                    findViewById<AccountItemView>(ViewIds.aiv_avatar).setIvRightIcon(path)
                    val base64 = imagePicker?.saveBitmapToFile(bitmap)
                    uploadImage(base64!!, 0)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // refreshAccountStatus below shows what was cached earlier; the fetched info is saved and
        // shown when it arrives.
        if (UserDataService.getInstance().isLogin) {
            loadUserInfo()
        }
        refreshAccountStatus()
        bindClickListeners()
    }

    private fun loadUserInfo() {
        // The request is handed to addDisposable; UserInfoCallback saves the reply and redraws the
        // views.
        addDisposable(apiService().getUserInfo(UserInfoCallback()))
    }

    private fun bindClickListeners() {
        findViewById<AccountItemView>(ViewIds.aiv_nickname).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showNicknameDialog()
            }
        })
        // Navigates only for identity status 2 or 3, the same cases in which refreshAccountStatus
        // shows the arrow.
        findViewById<AccountItemView>(ViewIds.aiv_validated).setOnClickListener(RealNameClickListener)
        findViewById<AccountItemView>(ViewIds.aiv_avatar).setOnClickListener { imagePicker?.pick() }
    }

    /** 点击昵称显示输入弹窗 */
    fun showNicknameDialog() {
        // The entered value goes to updateNickname unchecked, and the dialog closes before the
        // server answers.
        inputDialog = DialogHelper.showInput(this, getString(R.string.userinfo_text_nickname), object : DialogHelper.InputCallback {
            override fun onConfirm(value: String) {
                updateNickname(value)
                inputDialog?.dismiss()
            }
        })
    }

    fun uploadImage(imageBase: String, tryCount: Int) {
        showLoadingDialog()
        // On success the avatar address is built from the reply, for example base_image_url "b/"
        // and filename "f.png" give "b/f.png".
        ApiService.getInstance().uploadBase64(imageBase)
            .subscribeOn(Schedulers.io())//请求在子线程执行
            .observeOn(AndroidSchedulers.mainThread())//响应订阅在主线程
            .subscribe(object : ApiObserver<JsonObject>() {
                override fun onHandleError(errorCode: Int, errorMsg: String?) {
                    super.onHandleError(errorCode, errorMsg)
                    closeLoadingDialog()
                    Log.d(logTag(), "======error:==" + errorCode + ":msg+" + errorMsg)
                    ViewToastUtil.showSnackBar(getWindow()?.decorView, getString(R.string.toast_upload_pic_failed), false)
                }

                override fun onHandleSuccess(data: JsonObject?) {
                    // A null reply closes the loading dialog without a message and leaves the
                    // avatar at the local file.
                    if (data == null) {
                        closeLoadingDialog()
                        return
                    }
                    val dataJson = JSONObject(data.toString())
                    closeLoadingDialog()
                    Log.d(logTag(), "===上传图片======json:" + dataJson.toString())
                    // getString throws JSONException if a key is missing from the reply.
                    val baseUrl = dataJson.getString("base_image_url")
                    val filename = dataJson.getString("filename")
                    // The success text needs a non-empty filename.
                    val resId = if (TextUtils.isEmpty(filename)) R.string.toast_upload_pic_failed else R.string.toast_upload_pic_suc
                    ViewToastUtil.showSnackBar(getWindow()?.decorView, getString(resId), true)
                    imageUrl = baseUrl + filename
                    if (!TextUtils.isEmpty(imageUrl)) {
                        findViewById<AccountItemView>(ViewIds.aiv_avatar).setIvRightIcon(imageUrl)
                    }

                }
            })
    }

    fun updateNickname(nickname: String) {
        ApiService.getInstance().updateNickname(nickname)
            .subscribeOn(Schedulers.io())//请求在子线程执行
            .observeOn(AndroidSchedulers.mainThread())//响应订阅在主线程
            .subscribe(object : ApiObserver<Any?>() {
                // The view and the cache change only after the server accepts the name, so a
                // failure leaves the old name shown.
                override fun onHandleSuccess(data: Any?) {
                    ViewToastUtil.showSnackBar(getWindow()?.decorView, getString(R.string.toast_chang_nick_suc), true)
                    findViewById<AccountItemView>(ViewIds.aiv_nickname).setStatusText(nickname)
                    val userInfoJson: JSONObject? = UserDataService.getInstance().userInfo
                    // With no cached user info only the view is changed.
                    if (userInfoJson != null) {
                        userInfoJson.put("nickName", nickname)
                        UserDataService.getInstance().saveUserInfo(userInfoJson)
                    }
                }

                override fun onHandleError(code: Int, e: String?) {
                    super.onHandleError(code, e)
                    // The server's error text is shown as it is.
                    ViewToastUtil.showSnackBar(getWindow()?.decorView, e, false)
                }
            })

    }

    /** 调用接口获取 OSS 上传凭证 */
    fun requestUploadToken(path: String) {
        showLoadingDialog()
        ApiService.getInstance().getImageToken("2")
            .subscribeOn(Schedulers.io())//请求在子线程执行
            .observeOn(AndroidSchedulers.mainThread())//响应订阅在主线程
            .subscribe(object : ApiObserver<ImageTokenBean?>() {
                override fun onHandleError(errorCode: Int, errorMsg: String?) {
                    super.onHandleError(errorCode, errorMsg)
                    closeLoadingDialog()
                    ViewToastUtil.showSnackBar(getWindow()?.decorView, errorMsg, false)
                }

                override fun onHandleSuccess(data: ImageTokenBean?) {
                    closeLoadingDialog()
                    // A null token leaves imageToken and retryAfterToken unchanged, so no retry
                    // starts.
                    data?.let {
                        imageToken = it
                        // The flag is cleared before the retry, so each token response starts at
                        // most one upload, and that upload does not ask for another token.
                        if (retryAfterToken) {
                            retryAfterToken = false
                            uploadToOss(path, true)
                        }
                    }
                }
            })
    }

    /** 根据用户信息更新各 AccountItemView 的状态文字 */
    fun refreshAccountStatus() {
        val statusCode: Int = UserDataService.getInstance().accountStatus
        // Status 3 shows the withdrawal freeze text, and any code other than 0 to 3 shows empty
        // text.
        val statusText: String = when (statusCode) {
            0 -> getString(R.string.noun_account_normal)
            1 -> getString(R.string.freeze_trade_withdraw)
            3 -> getString(R.string.freeze_withdraw)
            2 -> getString(R.string.freeze_trade)
            else -> ""
        }
        findViewById<AccountItemView>(ViewIds.aiv_account_status).setStatusText(statusText)
        val aiv_email = findViewById<AccountItemView>(ViewIds.aiv_email)
        aiv_email.setStatusText(UserDataService.getInstance().userAccount)
        val aiv_nickname = findViewById<AccountItemView>(ViewIds.aiv_nickname)
        // An empty cached nickname is replaced by the no-nickname text.
        val nicknameText: String = if (TextUtils.isEmpty(UserDataService.getInstance().getNickname())) getString(R.string.otc_no_nickname) else UserDataService.getInstance().getNickname()
        aiv_nickname.setStatusText(nicknameText)
        val verifyStatus: Int = UserDataService.getInstance().kycStatus
        var verifyText: String = ""
        // Statuses 0 and 1 hide the arrow and 2 and 3 show it; any other value leaves the text
        // empty and the arrow as it was.
        when (verifyStatus) {
            0 -> {
                verifyText = getString(R.string.noun_login_pending)
                findViewById<AccountItemView>(ViewIds.aiv_validated).setShowArrow(false)
            }

            1 -> {
                verifyText = getString(R.string.personal_text_verified)
                findViewById<AccountItemView>(ViewIds.aiv_validated).setShowArrow(false)
            }

            2, 3 -> {
                verifyText = getString(R.string.personal_text_unverified)
                findViewById<AccountItemView>(ViewIds.aiv_validated).setShowArrow(true)
            }

        }
        val aiv_validated = findViewById<AccountItemView>(ViewIds.aiv_validated)
        aiv_validated.setStatusText(verifyText)

    }

    /** 通过 OSS 直传图片，失败时重新获取上传凭证后重试 */
    fun uploadToOss(path: String, afterToken: Boolean = false) {
        showLoadingDialog()
        val accessKeyId = imageToken?.accessKeyId
        val accessKeySecret = imageToken?.accessKeySecret
        val bucketName = imageToken?.bucketName
        val ossUrl = imageToken?.ossUrl
        val securityToken = imageToken?.securityToken
        // An empty result counts as failure. On the first upload imageToken may still be null, so
        // null credentials are passed and the empty result leads to a token request. The upload
        // blocks, so it runs on an io thread and its result is handled on the main thread.
        addDisposable(Observable.fromCallable { OssUploader.upload(path, accessKeyId, accessKeySecret, bucketName, ossUrl, securityToken, imageToken?.catalog) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { uploadUrl ->
                closeLoadingDialog()
                // An empty URL starts the token and retry path below, and no avatar or imageUrl
                // change is made.
                if (TextUtils.isEmpty(uploadUrl)) {
                    // A failure with a token just fetched is reported. Otherwise this flag makes the token
                    // response call uploadToOss again, once, with the same path.
                    if (afterToken) {
                        ViewToastUtil.showSnackBar(getWindow()?.decorView, getString(R.string.toast_upload_pic_failed), false)
                        return@subscribe
                    }
                    retryAfterToken = true
                    requestUploadToken(path)
                    return@subscribe
                }
                closeLoadingDialog()
                val catalog = imageToken?.catalog ?: ""
                imageUrl = uploadUrl.substring(uploadUrl.indexOf(catalog))
                // The avatar shows the local file, not the uploaded URL.
                findViewById<AccountItemView>(ViewIds.aiv_avatar).setIvRightIcon(path)
            })
    }

    // ===================== 网络请求回调 =====================
    private inner class UserInfoCallback : ApiCallback() {
        /**
         * The inner "data" object is saved (optJSONObject gives null if it is missing), and
         * refreshAccountStatus then reads the views' values back from UserDataService.
         */
        override fun onSuccess(data: JSONObject) {
            val userInfoJson: JSONObject? = data.optJSONObject("data")
            UserDataService.getInstance().saveUserInfo(userInfoJson)
            refreshAccountStatus()
        }
    }

    // ===================== 点击监听 =====================
    private object RealNameClickListener : View.OnClickListener {
        /**
         * Reads kycStatus when clicked, so it follows the cached status at that moment rather than
         * the status at binding.
         */
        override fun onClick(v: View?) {
            if (UserDataService.getInstance().kycStatus == 2 || UserDataService.getInstance().kycStatus == 3) {
                RouteNavigator.navigate("/personCenter/RealNameCertificationActivity", null)
            }
        }
    }
}
