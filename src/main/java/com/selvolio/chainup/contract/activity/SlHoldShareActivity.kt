/*
 * Shows a shareable card for a contract position and lets the user save the rendered card as an
 * image. start packs the extras. onCreate reads them, resolves the price precision, binds both
 * copies of the card (ll_share_layout and ll_real_share_layout), then wires the listeners, so the
 * fields must be set before any binding. Changing the radio group rebinds both cards, switching
 * between an absolute profit display and a profit-rate display. Saving asks for storage permission
 * first, then captures rl_share_layout's drawing cache as a bitmap and writes it through
 * ImageSaver.
 */
package com.selvolio.chainup.contract.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.contract.api.ContractApi
import com.selvolio.chainup.common.ImageSaver
import com.selvolio.chainup.common.NumberUtil
import com.selvolio.chainup.new_contract.bean.ClContractPositionBean
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.util.ColorUtil
import com.selvolio.chainup.util.ViewToastUtil
import com.selvolio.chainup.util.setQrCode
import kotlinx.android.synthetic.main.sl_activity_hold_share.*

import java.util.ArrayList
import java.util.Random

class SlHoldShareActivity : BaseActivity(), View.OnClickListener {
    /**
     * Gates all binding in bindShareView: when false, neither card is filled and both keep their
     * layout defaults.
     */
    private var isNew = false
    /**
     * Read from the "ContractPositionBean" extra in onCreate and may be null.
     */
    private var contractPosition : ClContractPositionBean? = null
    /**
     * Decimal places used for the latest and open prices, resolved once in onCreate.
     */
    private var pricePrecision = 0


    /**
     * Requests both read and write storage permission before capturing rl_share_layout and passing
     * the bitmap to ImageSaver.saveBitmap. Unlike the ll_save_share handler, it shows no success
     * toast and leaves the screen open.
     */
    private fun saveShareImageWithPermission() {
        g.m.a.b(this)
            .l(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(io.reactivex.functions.Consumer<Boolean> { granted ->
                if (granted) {
                    // The drawing cache has to be enabled and built before drawingCache returns
                    // the current rendering that createBitmap turns into the saved bitmap.
                    rl_share_layout.isDrawingCacheEnabled = true
                    rl_share_layout.buildDrawingCache()
                    val shareBitmap = Bitmap.createBitmap(rl_share_layout.drawingCache)
                    if (shareBitmap != null) {
                        ImageSaver.saveBitmap(getActivity(), shareBitmap)
                    } else {
                        ViewToastUtil.show(
                            window?.decorView,
                            getString(R.string.warn_storage_permission),
                            false
                        )
                    }
                } else {
                    ViewToastUtil.show(
                        window?.decorView,
                        getString(R.string.warn_storage_permission),
                        false
                    )
                }
            })
    }
    private fun initListeners() {
        // bindShareView reads rg_share's checked button, so both card copies are rebound on every
        // change to keep them in step.
        rg_share.setOnCheckedChangeListener { _, _ ->
            bindShareView(ll_share_layout)
            bindShareView(ll_real_share_layout)
        }
        //取消
        btn_cancel.setOnClickListener {
            // Passing 0 and 0 after finish removes the exit animation.
            finish()
            overridePendingTransition(0, 0)
        }
        //保存图片
        ll_save_share.setOnClickListener {
            // Same capture as saveShareImageWithPermission, but it asks only for write permission
            // and uses saveImageToAlbum, where a non-null result counts as success.
            g.m.a.b(this@SlHoldShareActivity)
                .l(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(io.reactivex.functions.Consumer<Boolean> { granted ->
                    if (granted) {
                        rl_share_layout.isDrawingCacheEnabled = true
                        rl_share_layout.buildDrawingCache()
                        val shareBitmap = Bitmap.createBitmap(rl_share_layout.drawingCache)
                        if (shareBitmap != null) {
                            val result = ImageSaver.saveImageToAlbum(
                                this@SlHoldShareActivity,
                                shareBitmap
                            )
                            if (result != null) {
                                ViewToastUtil.show(
                                    window?.decorView,
                                    getString(R.string.save_success),
                                    true
                                )
                                // On success the screen closes by reusing the cancel button's
                                // click handler.
                                btn_cancel.performClick()
                            } else {
                                ViewToastUtil.show(
                                    window?.decorView,
                                    getString(R.string.save_fail),
                                    false
                                )
                            }
                        } else {
                            ViewToastUtil.show(
                                window?.decorView,
                                getString(R.string.save_fail),
                                false
                            )
                        }
                    } else {
                        ViewToastUtil.show(
                            window?.decorView,
                            getString(R.string.warn_storage_permission),
                            false
                        )
                    }
                })
        }
        ll_save.setOnClickListener { saveShareImageWithPermission() }
    }

    override fun getLayoutId(): Int {
        return R.layout.sl_activity_hold_share
    }

    /**
     * Handles btn_cancel when this activity is the registered click listener, with the same close
     * behaviour as the lambda in initListeners.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.btn_cancel) {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    /**
     * When true, the contract value and share text use instrumentIdReplace and coinCodeReplace
     * instead of values from the position bean.
     */
    private var isWhite = false
    private var instrumentIdReplace = 0
    private var coinCodeReplace = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        setWindowTranslucent(true)
        super.onCreate(savedInstanceState)
        isNew = intent.getBooleanExtra("isNew", false)
        isWhite = intent.getBooleanExtra("isWhite", false)
        if (isWhite) {
            // The replacement extras are read only when isWhite is true; otherwise they stay at 0
            // and "".
            coinCodeReplace = intent.getStringExtra("coinCodeReplace") ?: ""
            instrumentIdReplace = intent.getIntExtra("instrument_id_replace", 0)
        }
        // The Java callers (old-contract positions) give no bean: the card then keeps its layout.
        contractPosition = intent.getSerializableExtra("ContractPositionBean") as ClContractPositionBean?
        pricePrecision = ConfigHelper.getPricePrecision(this@SlHoldShareActivity,contractPosition?.contractId ?: intent.getIntExtra("instrument_id", 0))
        // Both card copies share the same child ids, so one binder fills either of them from the
        // same data.
        bindShareView(ll_share_layout)
        bindShareView(ll_real_share_layout)
        initListeners()
        // The scale changes only how ll_share_layout is drawn; ll_real_share_layout keeps full
        // size.
        ll_share_layout.scaleX = 0.82f
        ll_share_layout.scaleY = 0.82f
    }

    /**
     * Looks up children by id inside the given view, so the same code serves either card copy.
     * Every step sits under isNew, and in that branch contractPosition must be non-null because
     * its contractId is force-unwrapped.
     */
    private fun bindShareView(view: View) {
        val tvType = view.findViewById<TextView>(R.id.tv_type)
        val tvContractValue = view.findViewById<TextView>(R.id.tv_contract_value)
        val tvLatestPriceValue = view.findViewById<TextView>(R.id.tv_latest_price_value)
        val tvOpenPriceValue = view.findViewById<TextView>(R.id.tv_open_price_value)
        val tvEarnedType = view.findViewById<TextView>(R.id.tv_earned_type)
        val tvEarned = view.findViewById<TextView>(R.id.tv_earned)
        val ivQrCode = view.findViewById<ImageView>(R.id.iv_qr_code)
        val tvIntro = view.findViewById<TextView>(R.id.tv_intro)
        val tvShare1 = view.findViewById<TextView>(R.id.tv_share_1)
        val tvShare2 = view.findViewById<TextView>(R.id.tv_share_2)
        val ivLoseOrWin = view.findViewById<ImageView>(R.id.iv_lose_or_win)

        if (isNew){

            // Uses instrumentIdReplace when isWhite is true, and the bean's contractId otherwise.
            tvContractValue.text = ConfigHelper.getContractValue(getActivity(), if (isWhite)instrumentIdReplace else contractPosition?.contractId!!)
            tvLatestPriceValue.text = BigDecimalUtils.showSNormal(
                contractPosition?.closePrice,
                pricePrecision
            )
            tvShare2.text = getString(R.string.sl_str_share_2)

            // marginCoin always comes from the bean, even when isWhite is true; in that case the
            // replacement coin is used for the text instead.
            val marginCoin = ConfigHelper.getCoinName(this@SlHoldShareActivity,contractPosition?.contractId!!)
            // Leverage type 2 selects the mixed share text, which is formatted with the coin name
            // twice. Any other type uses the plain text.
            val share1 = if (isWhite) {
                if (ConfigHelper.getLeverageType(this@SlHoldShareActivity,instrumentIdReplace) == 2) {
                    getString(R.string.sl_str_share_1_mix, coinCodeReplace, coinCodeReplace)
                } else {
                    getString(R.string.sl_str_share_1)
                }
            } else {
                if (ConfigHelper.getLeverageType(this@SlHoldShareActivity,contractPosition?.contractId!!) == 2) {
                    getString(R.string.sl_str_share_1_mix, marginCoin, marginCoin)
                } else {
                    getString(R.string.sl_str_share_1)
                }
            }
            tvShare1.text = share1
            val userData = UserDataService.getInstance()
            // If the invite code is empty, the QR code falls back to a language-adjusted download
            // address from ContractApi.applyLanguage.
            var source: String? = userData?.getInviteCode()
            if (isEmpty(source)) {
                source = ContractApi.applyLanguage("https://webapi.exchange.example/static/downloadV2?lang=en-us")
            }
            ivQrCode.setQrCode(source)

            // Kotlin's equals on a nullable String returns false for null. Any orderSide other
            // than "BUY" or "SELL" leaves tvType as it is.
            if (contractPosition?.orderSide.equals("BUY")) {
                tvType.text = getString(R.string.sl_str_open_long)
                tvType.setBackgroundResource(R.drawable.sl_border_green_fill2)
            } else if (contractPosition?.orderSide.equals("SELL")) {
                tvType.text = getString(R.string.sl_str_open_short)
                tvType.setBackgroundResource(R.drawable.sl_border_red_fill2)
            }

            // value is returnRate × 100, scaled to two decimals and then formatted. For example, a
            // returnRate of 0.1234 becomes 12.34 before formatting.
            val percentFormat = NumberUtil.getDecimal(2)

            val value = percentFormat.format(
                BigDecimalUtils.scaleValue(
                    BigDecimalUtils.multiply(contractPosition?.returnRate, "100"),
                    2
                )
            ).toString()
            // Positive and zero results get "+". A negative value already carries its own minus
            // sign, so it gets no prefix.
            var sign: String = when (BigDecimalUtils.compareTo(value, "0")) {
                1 -> {
                    "+"
                }
                0 -> {
                    "+"
                }
                else -> {
                    ""
                }
            }
            // rb_share_1 shows the realized amount with the coin name appended. Any other choice
            // shows the signed rate followed by "%".
            if (rg_share.checkedRadioButtonId == R.id.rb_share_1) {
                //分享收益
                setSpannedEarned(if (isWhite) coinCodeReplace else marginCoin, BigDecimalUtils.showSNormal(contractPosition?.openRealizedAmount, 2), tvEarned)
                tvEarnedType.text = getString(R.string.sl_str_profit)
            } else {
                //分享收益率
                tvEarned.text = "$sign${value}%"
                tvEarnedType.text = getString(R.string.sl_str_profit_rate1)
            }
            // The colour always follows the sign of value, even in amount mode: any non-negative
            // rate passes true to ColorUtil.getColor.
            tvEarned.setTextColor(
                ColorUtil.getColor(
                    BigDecimalUtils.compareTo(
                        value,
                        "0"
                    ) != -1
                )
            )

            tvOpenPriceValue.text = BigDecimalUtils.showSNormal(
                contractPosition?.openAvgPrice,
                pricePrecision
            )

            // A positive rate offers five win lines, a negative rate five lose lines, and exactly
            // zero three tied lines. The tied case reuses the win background.
            val intros = ArrayList<String>()
            if (BigDecimalUtils.compareTo(value, "0") == 1) {
                //赚
                intros.add(getString(R.string.sl_str_win_intro1))
                intros.add(getString(R.string.sl_str_win_intro2))
                intros.add(getString(R.string.sl_str_win_intro3))
                intros.add(getString(R.string.sl_str_win_intro4))
                intros.add(getString(R.string.sl_str_win_intro5))
                ivLoseOrWin.setImageResource(R.drawable.sl_hold_share_win_bg)
            } else if (BigDecimalUtils.compareTo(value, "0") == -1) {
                //亏
                intros.add(getString(R.string.sl_str_lose_intro1))
                intros.add(getString(R.string.sl_str_lose_intro2))
                intros.add(getString(R.string.sl_str_lose_intro3))
                intros.add(getString(R.string.sl_str_lose_intro4))
                intros.add(getString(R.string.sl_str_lose_intro5))
                ivLoseOrWin.setImageResource(R.drawable.sl_hold_share_lose_bg)
            } else {
                //平
                intros.add(getString(R.string.sl_str_tied_intro1))
                intros.add(getString(R.string.sl_str_tied_intro2))
                intros.add(getString(R.string.sl_str_tied_intro3))
                ivLoseOrWin.setImageResource(R.drawable.sl_hold_share_win_bg)
            }
            // A fresh random pick is made on every bind, so the two cards, or one card after a
            // radio change, may show different intro lines.
            val random = Random()
            tvIntro.text = intros[random.nextInt(intros.size)]
        }


    }

    /**
     * 收益金额后拼接币种，币种文字字号为 20dp
     */
    private fun setSpannedEarned(coin: String, text: String, textView: TextView) {
        // The size span covers only the appended coin, from text.length to the end. For example,
        // text "12.50" with coin "USDT" spans positions 5 to 9. Passing true makes the 20 a dp
        // size.
        val builder = SpannableStringBuilder(text)
        builder.append(coin);
        builder.setSpan(
            AbsoluteSizeSpan(
                20,
                true
            ),
            text.length,
            builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textView.text = builder
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(
            activity: Activity,
            isNew: Boolean,
            coinCode: String,
            instrumentId: Int,
            pid: Long,
            isWhite: Boolean = false,
            coinCodeReplace: String = "",
            instrumentIdReplace: Int = 0,
            bean: ClContractPositionBean? = null
        ) {
            val intent = Intent(activity, SlHoldShareActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("isNew", isNew)
            bundle.putString("coinCode", coinCode)
            bundle.putLong("pid", pid)
            bundle.putInt("instrument_id", instrumentId)
            bundle.putBoolean("isWhite", isWhite)
            bundle.putString("coinCodeReplace", coinCodeReplace)
            bundle.putInt("instrument_id_replace", instrumentIdReplace)
            // A null bean is stored as a null Serializable, so onCreate's cast yields null.
            bundle.putSerializable("ContractPositionBean", bean)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

}
