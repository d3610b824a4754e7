/*
 * Shows another user's OTC profile: it reads the target uid from the launch intent, fetches that
 * user's profile and their adverts for the selected tab, and lets the viewer add them to or remove
 * them from the blacklist. The tab group maps the buy tab to adType "sell" and the sell tab to
 * "buy", and every switch sets the first-load flag so the reply rebuilds the list. Tapping an
 * advert goes through openTrade. openTrade checks login and, for a sell, the security status and
 * the payment methods that are reloaded on every resume. It then asks the server for the advert
 * detail. A failed request is routed by error code to dialogs whose nested callback classes
 * navigate to the screen where the user can act on it.
 */
package com.selvolio.chainup.new_version.activity.otcTrading

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.api.HttpClient
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.bean.PersonAdsBean
import com.selvolio.chainup.bean.UserInfo4OTC
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.retrofit.ApiObserver
import com.selvolio.chainup.new_version.view.OnAdClickListener
import com.selvolio.chainup.new_version.view.PersonalCenterView
import com.selvolio.chainup.request.ext.getUserPayments
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.ui.adapter.PersonAdsAdapter
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.util.ColorUtil
import com.selvolio.chainup.util.TickParser
import com.selvolio.chainup.util.ResultToastUtil
import com.selvolio.chainup.util.ViewToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * Acts as the OnAdClickListener handed to its own ads adapter, so a tap on a row comes back to
 * onAdClick.
 */
class NewVersionPersonInfoActivity : BaseActivity(), OnAdClickListener {

    /**
     * Target user's id from the "UID" extra; it stays empty if the extra is missing, and the
     * profile, ads and blacklist requests all send it.
     */
    private var uid: String = ""
    /**
     * Sent as strings; pageNum stays 1 in this class, so every loadAds asks for the first page of
     * 20.
     */
    private var pageSize: String = "20"
    private var pageNum = 1
    /**
     * Null until loadUserInfo succeeds; while it is null, a blacklist title click matches no
     * identity branch and does nothing.
     */
    private var userInfo: UserInfo4OTC? = null
    /**
     * Defaults to "sell", which matches the indicator that initView draws under rb_buy.
     */
    private var adType: String = "sell" // sell购买 buy出售
    private var adList: ArrayList<PersonAdsBean.AdList> = arrayListOf()
    private var adapter: PersonAdsAdapter? = null
    /**
     * True when the next ad response must build a new adapter through showAds rather than replace
     * the data in the existing one through refreshAds.
     */
    private var firstLoad = true

    /**
     * The viewer's own payment methods, refilled on each onResume; openTrade and the payment
     * dialogs only look at whether the list is empty.
     */
    val paymentMethods = arrayListOf<JSONObject>()

    companion object {
        // Puts the uid under the "UID" key that getIntentData reads.
        fun start(context: Context, uid: String) {
            val intent = Intent(context, NewVersionPersonInfoActivity::class.java)
            intent.putExtra("UID", uid)
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // rb_buy starts with the indicator because adType defaults to "sell"; getIntentData must
        // run before the two loads because both of them send uid.
        findViewById<RadioButton>(R.id.rb_buy)?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            ColorUtil.ColorHelper.getTabIndicatorRes())
        findViewById<RadioButton>(R.id.rb_sell)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        getIntentData()
        loadUserInfo()
        loadAds(adType)
        setListener()
    }

    fun setListener() {
        // Each tab repaints both indicators, switches adType and sets isFirstLoad so the reply
        // rebuilds the list; an unknown id returns before any load.
        findViewById<RadioGroup>(R.id.rg_ad_type)?.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rb_buy -> {
                    findViewById<RadioButton>(R.id.rb_buy)?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        ColorUtil.ColorHelper.getTabIndicatorRes())
                    findViewById<RadioButton>(R.id.rb_sell)?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0)
                    adType = "sell"
                    isFirstLoad = true
                }
                R.id.rb_sell -> {
                    findViewById<RadioButton>(R.id.rb_sell)?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        ColorUtil.ColorHelper.getTabIndicatorRes())
                    findViewById<RadioButton>(R.id.rb_buy)?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0)
                    adType = "buy"

                    isFirstLoad = true
                }
                else -> return@setOnCheckedChangeListener
            }
            loadAds(adType)
        }

        findViewById<PersonalCenterView>(R.id.pvBlackList).setListener(object :
            PersonalCenterView.Listener {
            override fun onRightTitleClick() {
                // Login is checked first; identity 1 offers removal, identity 2 offers adding, and
                // identity 0 or a null userInfo shows no dialog.
                if (!LoginManager.checkLogin(this@NewVersionPersonInfoActivity, true)) {
                    return
                }
                when (userInfo?.identity) {
                    1 -> {
                        DialogHelper.showConfirmDialog(
                            this@NewVersionPersonInfoActivity,
                            getString(R.string.common_tip_removeBlackList),
                            object : ConfirmCallback {
                                override fun onConfirm() {
                                    removeFromBlackList(getUid())
                                }

                            },
                            "",
                            getString(R.string.common_text_btnConfirm),
                            getString(R.string.common_action_thinkAgain)
                        )
                    }
                    2 -> {
                        DialogHelper.showConfirmDialog(
                            this@NewVersionPersonInfoActivity,
                            getString(R.string.common_tip_addToBlackList),
                            object : ConfirmCallback {
                                override fun onConfirm() {
                                    addToBlackList(getUid())
                                }

                            },
                            "",
                            getString(R.string.common_text_btnConfirm),
                            getString(R.string.common_action_thinkAgain)
                        )
                    }
                }
            }

            override fun onBackClick() {
            }

            override fun onTitleClick() {
            }

            override fun onRightIconClick() {
            }

        })
    }

    /**
     * 点击交易 跳转详情
     */
    override fun onAdClick(item: PersonAdsBean.AdList) {
        // The screen's current adType is passed, not a type read from the item; the last argument
        // is true when the advert lists no payments.
        openTrade(
            item.advertId,
            adType,
            item.coin,
            item.payments.size == 0
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_person_info
    }

    fun getIntentData() {
        // A missing extra leaves uid at its empty default.
        intent?.getStringExtra("UID")?.let {
            uid = it
        }
    }

    /**
     * Plain accessor over firstLoad; loadAds clears it after the first successful reply.
     */
    var isFirstLoad: Boolean
        get() = firstLoad
        set(value) {
            firstLoad = value
        }

    fun loadAds(adType: String) {
        // Replies are observed on the main thread and a null body is ignored. For example, after a
        // tab switch isFirstLoad is true, so the reply goes to showAds and the flag drops to
        // false.
        HttpClient.instance.createApi().getPersonAds(uid, pageSize, pageNum.toString(), adType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<PersonAdsBean>() {
                override fun onHandleSuccess(data: PersonAdsBean?) {
                    data?.let {
                        if (isFirstLoad) {
                            isFirstLoad = false
                            showAds(it)
                        } else {
                            refreshAds(it)
                        }
                    }
                }

            })
    }

    fun loadUserInfo() {
        // A failure shows the server message in a snackbar; a success binds the profile.
        HttpClient.instance.createApi().getOtcUserInfo(uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<UserInfo4OTC>() {
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ViewToastUtil.showSnackBar(window?.decorView, msg, false)
                }

                override fun onHandleSuccess(data: UserInfo4OTC?) {
                    data?.let {
                        bindUserInfo(it)
                    }
                }
            })
    }

    fun addToBlackList(otherUid: String) {
        // The title, the local identity and the success snackbar change only after the server
        // succeeds; an error shows its message and leaves all three as they were.
        HttpClient.instance.createApi().addToBlackList(otherUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<Any>() {
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ViewToastUtil.showSnackBar(window?.decorView, msg, false)
                }

                override fun onHandleSuccess(data: Any?) {
                    findViewById<PersonalCenterView>(R.id.pvBlackList)?.setRightTitle(getString(R.string.common_action_removeBlackList))
                    getUserInfo()?.identity = 1
                    ViewToastUtil.showSnackBar(
                        window?.decorView,
                        getString(R.string.common_tip_didinBlacklist),
                        true
                    )
                }
            })
    }


    fun removeFromBlackList(userId: String) {
        // userId is parsed with toInt, so it must be a decimal integer string; an empty or
        // non-numeric uid throws NumberFormatException before any request is made.
        HttpClient.instance.createApi().removeFromBlackList(userId.toInt())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<Any>() {
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ViewToastUtil.showSnackBar(window?.decorView, msg, false)
                }

                override fun onHandleSuccess(data: Any?) {
                    findViewById<PersonalCenterView>(R.id.pvBlackList)?.setRightTitle(getString(R.string.otc_action_addBlackList))
                    // Only the local copy changes; the next click sees identity 2 and offers adding.
                    getUserInfo()?.identity = 2
                    ViewToastUtil.showSnackBar(
                        window?.decorView,
                        getString(R.string.otc_tip_didRemoveBlackList),
                        true
                    )
                }
            })
    }


    fun showAds(bean: PersonAdsBean) {
        // Returns early when the layout has no adMainRv; otherwise it builds a fresh adapter over
        // the response list, with this activity as the click listener.
        findViewById<RecyclerView>(R.id.adMainRv) ?: return
        adList = bean.adList
        adapter = PersonAdsAdapter(adList, this)
        findViewById<RecyclerView>(R.id.adMainRv)?.layoutManager =
            LinearLayoutManager(this)
        adapter?.bindToRecyclerView(findViewById<RecyclerView>(R.id.adMainRv) ?: return)
        // This layout is shown in place of rows when adList is empty.
        adapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
        findViewById<RecyclerView>(R.id.adMainRv)?.adapter = adapter
    }

    fun refreshAds(bean: PersonAdsBean) {
        // Replaces the list inside the existing adapter; nothing is shown if showAds has not built
        // one yet, since the adapter is then null.
        adList = bean.adList
        adapter?.setNewData(adList)
    }


    fun bindUserInfo(bean: UserInfo4OTC) {
        // The profile is stored first so that the identity switch below and later blacklist clicks
        // can read it.
        userInfo = bean
        if (bean.otcNickName.isEmpty().not()) {
            // The avatar text is the nickname's first character; an empty nickname leaves the
            // avatar text unchanged.
            findViewById<TextView>(R.id.piTvAvatar)?.text = bean.otcNickName.substring(0, 1)
        }
        findViewById<TextView>(R.id.piTvNikeName)?.text = bean.otcNickName
        findViewById<TextView>(R.id.piTvLast30)?.text = bean.completeOrders.toString()
        findViewById<TextView>(R.id.piTvComplaint)?.text = bean.complainNum.toString()
        findViewById<TextView>(R.id.piTvSucComplaint)?.text = bean.sucComplainNum.toString()
        // The bad rating is (1 - trustScore) × 100, rounded to zero decimals; a trustScore of 0.95
        // gives 0.05, then 5, shown as "5%".
        findViewById<TextView>(R.id.piTvBadRating)?.text =
            (BigDecimalUtils.round(
                (BigDecimalUtils.mul(
                    (1 - bean.trustScore).toString(),
                    "100"
                )).toString(),
                0
            )).toString() + "%"

        // A status of 1 shows the completed icon and any other value the delete icon; the email
        // icon below follows authLevel in the same way.
        if (bean.mobileAuthStatus == 1) {
            findViewById<ImageView>(R.id.ivPhoneChecked)?.setImageResource(R.drawable.fiat_complete)
        } else {
            findViewById<ImageView>(R.id.ivPhoneChecked)?.setImageResource(R.drawable.delete)
        }

        if (bean.authLevel == 1) {
            findViewById<ImageView>(R.id.ivEmailChecked)?.setImageResource(R.drawable.fiat_complete)
        } else {
            findViewById<ImageView>(R.id.ivEmailChecked)?.setImageResource(R.drawable.delete)
        }

        // Identity 0 blanks the right title; any other value outside 1 and 2 leaves the title as
        // it was.
        when (userInfo?.identity) {
            0 -> findViewById<PersonalCenterView>(R.id.pvBlackList)?.setRightTitle("")
            1 -> findViewById<PersonalCenterView>(R.id.pvBlackList)?.setRightTitle(getString(R.string.common_action_removeBlackList))
            2 -> findViewById<PersonalCenterView>(R.id.pvBlackList)?.setRightTitle(getString(R.string.otc_action_addBlackList))
        }
    }

    fun getAdType(): String {
        return adType
    }

    fun getUserInfo(): UserInfo4OTC? {
        return userInfo
    }

    fun getUid(): String {
        return uid
    }

    fun openTrade(
        id: String,
        advertType: String,
        coin: String,
        otcPaymentError: Boolean
    ) {

        // Without login the method returns before any check or request.
        if (!LoginManager.checkLogin(this, true)) {
            return
        }

        // The viewer acts opposite to the advert: a "sell" advert means the viewer buys, and any
        // other type means the viewer sells.
        val actionType = if (advertType == "sell") "buy" else "sell"

        if (actionType == "sell") {
            // The local check runs only for a sell and only when TickParser.isOpen is true. A
            // security status other than 1, or no loaded payment methods, shows the payment dialog
            // and stops. For example, status 1 with an empty list shows the dialog with false as
            // its flag.
            val isOpen = TickParser.isOpen(this)
            if (isOpen) {
                val userData: UserDataService = UserDataService.getInstance()
                if (userData.getSecurityStatus() != 1 || paymentMethods.size == 0) {
                    DialogHelper.showPaymentDialog(
                        this,
                        PaymentRouteCallback(),
                        paymentMethods.size != 0
                    )
                    return
                }
            }
        }

        // The request is registered through addRequest; on failure the action type and coin are
        // passed to handleDispatchError.
        val service = apiService()
        val job =
            service.getAdvertDetail(id, actionType, object : ApiCallback() {
                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    handleDispatchError(actionType, code, msg, coin)
                }

                override fun onSuccess(jsonObject: JSONObject) {
                    // A "buy" advert opens the sell screen and any other type opens the buy
                    // screen; an empty id is sent as 0, and a non-numeric id throws in toInt.
                    if (advertType == "buy") {
                        NewVersionOTCSellActivity.start(
                            this@NewVersionPersonInfoActivity,
                            if (id.isNotEmpty()) id.toInt() else 0
                        )

                    } else {
                        NewVersionOTCBuyActivity.start(
                            this@NewVersionPersonInfoActivity,
                            if (id.isNotEmpty()) id.toInt() else 0
                        )

                    }
                }
            })
        addRequest(job)
    }

    private fun handleDispatchError(
        actionType: String,
        code: Int,
        errorMsg: String?,
        coinId: String?
    ) {
        // A separate code table is used for each action type. Both tables share 2069, a message
        // dialog that leads to the orders list after a login check, and -1, which shows nothing.
        // Any unlisted code shows a failure toast.
        if (actionType == "buy") {
            when (code) {
                // 2074 and 2055 both open the auth dialog; RouteCallback later picks the screen
                // from the code.
                2074 -> {
                    DialogHelper.showAuthDialog(
                        this,
                        RouteCallback(code)
                    )
                }

                2055 -> {
                    DialogHelper.showAuthDialog(
                        this,
                        RouteCallback(code)
                    )
                }

                // 2079 shows the server message with only an acknowledge button.
                2079 -> {
                    DialogHelper.showConfirmDialog(
                        this,
                        errorMsg ?: "",
                        IknowCallback(),
                        "",
                        getString(R.string.alert_common_iknow)
                    )
                }

                2069 -> {
                    DialogHelper.showMessageDialog(
                        this,
                        errorMsg ?: "",
                        object : ConfirmCallback {
                            override fun onConfirm() {
                                if (LoginManager.checkLogin(this@NewVersionPersonInfoActivity, true)) {
                                    RouteNavigator.navigate("/order/NewOTCOrdersActivity", null)
                                }
                            }
                        },
                        "",
                        getString(R.string.alert_action_toDealWith)
                    )
                }

                -1 -> {
                    return
                }

                else -> {
                    ResultToastUtil.showToast(false, errorMsg)
                }
            }
        } else {

            when (code) {
                // 2001 and 2056 show the payment dialog, which is told whether any payment methods
                // are loaded.
                2001,
                2056 -> {
                    DialogHelper.showPaymentDialog(
                        this,
                        ExistCallback(code),
                        paymentMethods.size != 0
                    )
                }

                // 2078 offers a transfer for the advert's coin, which TransferCallback passes on
                // as the "coin" extra.
                2078 -> {
                    DialogHelper.showConfirmDialog(
                        this,
                        errorMsg ?: "",
                        TransferCallback(coinId),
                        "",
                        getString(R.string.alert_action_toTransfer),
                        getString(R.string.common_text_btnCancel)
                    )
                }

                2069 -> {
                    DialogHelper.showMessageDialog(
                        this,
                        errorMsg ?: "",
                        object : ConfirmCallback {
                            override fun onConfirm() {
                                if (LoginManager.checkLogin(this@NewVersionPersonInfoActivity, true)) {
                                    RouteNavigator.navigate("/order/NewOTCOrdersActivity", null)
                                }
                            }
                        },
                        "",
                        getString(R.string.alert_action_toDealWith)
                    )
                }

                -1 -> {
                    return
                }

                else -> {
                    ResultToastUtil.showToast(false, errorMsg)
                }
            }
        }
    }
    /**
     *  获取当前支付方式
     */
    override fun onResume() {
        // Reloading here means payment methods added on another screen are seen on return, before
        // the next openTrade.
        super.onResume()
        loadPaymentMethods()
    }

    // Only a logged-in user has payment methods to load
    private fun loadPaymentMethods() {
        if (UserDataService.getInstance().isLogin()) {
            addRequest(apiService().getUserPayments(callback = object : ApiCallback() {
                override fun onSuccess(jsonObject: JSONObject) {
                    // The list is cleared only when a reply arrives, so a failed request keeps the
                    // previous methods; a missing or empty "data" array leaves the list empty.
                    paymentMethods.clear()
                    val array = jsonObject.optJSONArray("data")
                    if (array != null && array.length() > 0) {
                        for (i in 0 until array.length()) {
                            paymentMethods.add(array.optJSONObject(i))
                        }
                    }
                }
            }))
        }
    }

    /**
     * Sends a user whose security status is not 1 to the security settings first, and otherwise to
     * the payment methods screen.
     */
    class PaymentRouteCallback: ConfirmCallback {
        override fun onConfirm() {
            val userData: UserDataService = UserDataService.getInstance()
            if (userData.getSecurityStatus() != 1) {
                RouteNavigator.navigate("/personCenter/SafetySettingActivity", null)
            } else {
                RouteNavigator.navigate("/otc/PaymentMethodActivity", null)
            }
        }
    }

    /** Only closes the dialog. */
    class IknowCallback : ConfirmCallback {
        override fun onConfirm() {
        }
    }

    /** Opens the transfer into the OTC account for the advert's coin. */
    class TransferCallback(private val coin: String?) : ConfirmCallback {
        override fun onConfirm() {
            RouteNavigator.navigate("/otc/TransferActivity", Bundle().apply { putString("coin", coin) })
        }
    }

    /** A sell refused for the user's payment set-up (2001, 2056): the same steps as PaymentRouteCallback. */
    class ExistCallback(private val code: Int) : ConfirmCallback {
        override fun onConfirm() {
            PaymentRouteCallback().onConfirm()
        }
    }

    class RouteCallback(private val code:Int):ConfirmCallback{
        override fun onConfirm() {
            // 2074 goes to personal info. 2055 picks a screen by KYC status: 0 goes to the
            // certification success screen, 2 or 3 to the certification screen, and any other
            // status returns without navigating. Every other code goes to the security settings.
            val uri = when(code){
                2074 ->{
                    "/personCenter/PersonalInfoActivity"
                }
                2055 ->{
                    val userData: UserDataService = UserDataService.getInstance()
                    when (userData.getKycStatus()) {
                        0 -> {
                            "/personCenter/RealNameCertificaionSuccessActivity"
                        }
                        2, 3 -> {
                            "/personCenter/RealNameCertificationActivity"
                        }
                        else -> {
                            return
                        }
                    }
                }
                else ->{
                    "/personCenter/SafetySettingActivity"
                }
            }
            RouteNavigator.navigate(uri, null)
        }

    }
}
