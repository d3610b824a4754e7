/*
 * A contract calculator screen that turns a return rate, an open price, a lever and a direction
 * into a close price, and keeps a lever picker in step across a text box, a seek bar and
 * hold-to-repeat plus and minus buttons. initData calls initView, which fills labels and wires
 * listeners, then calls loadLeverData. The lever-info callback runs setupSeekBar, which sets the
 * bar's range and installs the text watcher. The watcher clamps the lever and shows the holding
 * limit taken from the leverCeiling table. An event of type 63 swaps in a new contract and repeats
 * the load, so contractJson, the lever bounds and the ceiling data are shared state that the
 * watcher reads later.
 */
package com.selvolio.chainup.new_contract.fragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.dialog.BaseFragment
import com.selvolio.chainup.contract.data.bean.TabInfo
import com.selvolio.chainup.contract.widget.CalculateDialog
import com.selvolio.chainup.contract.widget.bubble.BubbleSeekBar
import com.selvolio.chainup.event.message.EventMessage
import com.selvolio.chainup.kline.cache.ConfigHelper
import com.selvolio.chainup.common.LanguageUtil
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.ui.dialog.DialogHelper.OnTabSelectedListener
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.util.ResultToastUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Overrides getLayoutId, initData and onMessageEvent from BaseFragment.
 */
class ContractCalculateFragment : BaseFragment() {
    /**
     * Shared by the UI thread and the background loops started by the plus and minus buttons. A
     * loop keeps running while this is true. ACTION_UP or ACTION_CANCEL sets it to false, so the
     * loop ends after its current 100 ms sleep.
     */
    private var touchActive: Boolean = false
    /**
     * Set while the minus button is held; the minus loop only changes the value while this is
     * true.
     */
    private var minusPressed: Boolean = false
    /**
     * Set while the plus button is held; the plus loop only changes the value while this is true.
     */
    private var plusPressed: Boolean = false
    /**
     * Read from ConfigHelper on each lever load. A value of 1 makes the holding limit use
     * multiplierCoin as its unit and skip the division by multiplier. Any other value uses the
     * localized volume unit and divides.
     */
    private var contractStatus :Int =0

    /**
     * The leverCeiling object from the lever-info response: its keys are parsed as integer levers
     * and its values are read as limits. It stays uninitialized until a response carries it, and
     * the watcher checks this with isInitialized.
     */
    private lateinit var leverCeilingObject: JSONObject
    /**
     * Scratch list of ceiling keys. The watcher clears and refills it on every change, so it does
     * not rely on what loadLeverData adds.
     */
    private lateinit var leverCeilingList: ArrayList<Int>
    /**
     * Sets the seek bar's starting position and the value written to the lever box after each
     * load. The calculate button overwrites it with the lever it used.
     */
    private var defaultLever = 0



    protected var selectedTab: TabInfo? = null

    /**
     * Kept so the tab selection callback can dismiss the dialog that showSelectDialog returned.
     */
    protected var dialog: g.n.a.b? = null

    /**
     * Set from the fragment arguments in initView and replaced by an event of type 63.
     */
    private var contractId = 0// 合约ID
    private lateinit var leverList: JSONArray
    private lateinit var contractJson: JSONObject
    protected val tabs = ArrayList<TabInfo>()
    /**
     * Both values are refreshed from contractJson on every lever load. multiplier stays a string
     * because it is passed to BigDecimalUtils.divStr.
     */
    private var multiplierCoin  = ""
    private var multiplier  = "0"
    /**
     * Kept so that setupSeekBar can remove the previous watcher before it adds a new one.
     */
    private var leverWatcher: TextWatcher? = null

    override fun getLayoutId(): Int {
        return R.layout.cl_fragment_contract_calculate_item
    }

    /**
     * Defaults that initView replaces with contractJson values; optInt yields 0 for a missing key.
     */
    private var minLever = 1
    private var maxLever = 100

    /**
     * Switches the window to adjust-resize so the keyboard shrinks the layout instead of covering
     * the inputs, then builds the view.
     */
    override fun initData() {
        activity?.let {
            it.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        initView()
    }

    /**
     * Refreshes the contract values the watcher needs, then requests lever info. The seek bar is
     * set up only from the callback, so the lever box and the holding limit are filled after the
     * response arrives.
     */
    private fun loadLeverData() {
        multiplierCoin = contractJson.optString("multiplierCoin")
        multiplier = contractJson.optString("multiplier")
        ConfigHelper.getPricePrecision(mActivity, contractId)
        contractStatus = ConfigHelper.getContractStatus(mActivity)
        // A new list on each load, so keys from an earlier contract are not carried over.
        leverCeilingList = ArrayList()

        addDisposable(getContractModel().getLeverInfo(contractId.toString(),
                object : ApiCallback() {
                    override fun onSuccess(jsonObject: JSONObject) {
                        val data = jsonObject.optJSONObject("data")
                        leverList = data.optJSONObject("leverList").optJSONArray("leverList")

                        // Any failure here, such as a missing leverCeiling or a key that is not an
                        // integer, is swallowed. finally still runs setupSeekBar, so the lever
                        // controls work without ceiling data.
                        try {
                            leverCeilingObject = data.optJSONObject("leverCeiling")
                            val keys = leverCeilingObject.keys()
                            while (keys.hasNext()) {
                                val key = keys.next().toString()
                                leverCeilingList.add(key.toInt())
                            }
                        } catch (e: Exception) {

                        } finally {
                            setupSeekBar()
                        }



                    }
                }))
    }

    /**
     * Must set minLever and maxLever before loadLeverData runs, because setupSeekBar reads them to
     * build the seek bar range.
     */
    private fun initView() {
        // The fragment must be created with arguments; the !! throws when there are none.
        contractId = arguments!!.getInt("contractId")
        contractJson = ConfigHelper.getContractJsonById(mActivity, contractId)
        maxLever = contractJson.optInt("maxLever")
        minLever = contractJson.optInt("minLever")


        defaultLever = 20


        // Hides the extras row. et_position serves as the return-rate input, as its hint and the
        // calculate handler show.
        requireView().findViewById<RelativeLayout>(ViewIds.rl_extras_layout).visibility =View.GONE
        requireView().findViewById<TextView>(ViewIds.tv_floating_gains_title).text =
            LanguageUtil.getString(this,"sl_str_floating_gains")
        requireView().findViewById<EditText>(ViewIds.et_position).hint =
            LanguageUtil.getString(this,"contract_text_returnRate")


        requireView().findViewById<TextView>(ViewIds.tv_price_unit).text = contractJson.optString("quote")
        requireView().findViewById<TextView>(ViewIds.tv_rate_unit).text = "%"
        requireView().findViewById<TextView>(ViewIds.tv_margin_unit).text = contractJson.optString("marginCoin")


        requireView().findViewById<TextView>(ViewIds.tv_price_unit).text = contractJson.optString("quote")

        // Two direction tabs with indexes 0 and 1, and the first is preselected. The index, not
        // the name, is what reaches calcClosePrice.
        tabs.add(TabInfo(getString(R.string.cl_calculator_text19), 0))
        tabs.add(TabInfo(getString(R.string.cl_calculator_text20), 1))
        selectedTab = tabs[0]
        requireView().findViewById<TextView>(ViewIds.tv_direction_value).text = selectedTab?.name

        requireView().findViewById<RelativeLayout>(ViewIds.rl_direction_layout).setOnClickListener {
            // The dialog receives the current index so it can mark it. Picking a tab replaces
            // selectedTab, closes the dialog and updates the label.
            dialog = DialogHelper.showSelectDialog(mActivity!!, tabs, selectedTab!!.index, object : OnTabSelectedListener {
                override fun onTabSelected(position: Int) {
                    selectedTab = tabs[position]
                    dialog?.dismiss()
                    requireView().findViewById<TextView>(ViewIds.tv_direction_value).text = selectedTab?.name
                }
            })
        }


        /*点击计算*/
        requireView().findViewById<CommonlyUsedButton>(ViewIds.btn_calculate).setEnable(true)
        // Checks both inputs, computes the close price and shows it in a dialog. Each failed check
        // shows an error toast and returns before anything is computed.
        requireView().findViewById<CommonlyUsedButton>(ViewIds.btn_calculate).setListener(object : CommonlyUsedButton.ButtonActionListener{
            override fun onAction() {
                val returnRate: String = requireView().findViewById<EditText>(ViewIds.et_position).text.toString()
                val openPrice: String = requireView().findViewById<EditText>(ViewIds.et_open_price).text.toString()
                // The lever is read from the input box and passed on as a string. It also becomes
                // the seek bar start value on the next reload. An empty box counts as minLever,
                // where the text watcher put the seek bar.
                defaultLever =  requireView().findViewById<EditText>(ViewIds.et_input).text.toString().toIntOrNull() ?: minLever

                // compareTo returns 1 only for a value above zero, so empty, zero and negative
                // rates all take the else branch and show the toast.
                if (!TextUtils.isEmpty(returnRate) && BigDecimalUtils.compareTo(returnRate, "0") == 1) {

                } else {
                    ResultToastUtil.showToast(
                        mActivity,
                        false,
                        getString(R.string.cl_input_the_return_rate_str)
                    )
                    return
                }

                // The same rule applies to the open price: it must be non-empty and greater than
                // zero.
                if (!TextUtils.isEmpty(openPrice) && BigDecimalUtils.compareTo(openPrice, "0") == 1) {

                } else {
                    ResultToastUtil.showToast(
                        mActivity,
                        false,
                        getString(R.string.cl_input_the_open_price_str)
                    )
                    return
                }

                // The forward flag comes from the contract's contractSide. The chosen direction tab is
                // passed separately as its index.
                val isForward = contractJson.optString("contractSide")=="1"

                // Every number travels as a string. The lever is the decimal text of defaultLever,
                // and 4 is passed as the last argument.
                val closePrice = BigDecimalUtils.calcClosePrice(
                    isForward,
                    selectedTab!!.index,
                    returnRate,
                    openPrice,
                    defaultLever.toString(),
                    4
                )
                // A close price of zero or below is rejected with its own toast instead of being
                // shown.
                if (BigDecimalUtils.compareTo(closePrice, "0") != 1) {
                    ResultToastUtil.showToast(mActivity, false, getString(R.string.cl_calculator_text10))
                    return
                }

                // The shown value is closePrice with the quote code appended directly, so "105.5"
                // with quote "USDT" gives "105.5USDT".
                val results = ArrayList<TabInfo>()
                results.add(
                    TabInfo(
                        LanguageUtil.getString(
                            this@ContractCalculateFragment,
                            "sl_str_close_position_price"
                        ), closePrice + contractJson.optString("quote")
                    )
                )
                CalculateDialog.show(mActivity as AppCompatActivity, results)
            }

        })



        // A press adds one at once, and holding keeps adding through the background loop. Once the
        // watcher is installed, each new text passes through it, so a lever of 100 with maxLever
        // 100 becomes 101 and is set back to 100.
        view?.findViewById<ImageView>(ViewIds.iv_add)?.setOnTouchListener { v, event ->
            touchActive = true
            plusPressed = true
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {

                    // The current text is the base: "20" becomes "21".
                    var str: String = BigDecimalUtils.add(requireView().findViewById<EditText>(ViewIds.et_input).text.toString(), "1").toPlainString()
                    view?.findViewById<EditText>(ViewIds.et_input)?.setText(BigDecimalUtils.subZeroAndDot(str))

                    // Keeps adding one every 100 ms while the button is held
                    doAsync {


                        while (touchActive) {
                            Thread.sleep(100)
                            if (plusPressed) {
                                // If the text cannot be parsed, str becomes empty. Once the
                                // watcher is installed, writing an empty box moves the seek bar
                                // back to minLever.
                                try {

                                    str = BigDecimalUtils.add(requireView().findViewById<EditText>(ViewIds.et_input).text.toString(), "1").toPlainString()
                                } catch (error: NumberFormatException) {
                                    str = ""
                                }
                                // The new text is written on the UI thread because Android only
                                // allows view changes there.
                                uiThread {
                                    view?.findViewById<EditText>(ViewIds.et_input)?.setText(BigDecimalUtils.subZeroAndDot(str))
                                }
                            }
                        }
                    }
                    true
                }

                // Clearing both flags stops the loop after its current sleep without taking
                // another step.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                    touchActive = false
                    plusPressed = false
                    true
                }

                else -> true
            }
        }

        // Works like the plus button but subtracts. Once the watcher is installed, a result under
        // minLever is set back to it; for example, 1 goes down to 0 with minLever 1 and is reset
        // to 1.
        view?.findViewById<ImageView>(ViewIds.iv_minus)?.setOnTouchListener { v, event ->
            touchActive = true
            minusPressed = true
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {

                    var str: String = BigDecimalUtils.sub(requireView().findViewById<EditText>(ViewIds.et_input).text.toString(), "1").toPlainString()
                    view?.findViewById<EditText>(ViewIds.et_input)?.setText(BigDecimalUtils.subZeroAndDot(str))

                    // Keeps subtracting one every 100 ms while the button is held
                    doAsync {

                        while (touchActive) {
                            Thread.sleep(100)
                            if (minusPressed) {
                                try {

                                    str = BigDecimalUtils.sub(requireView().findViewById<EditText>(ViewIds.et_input).text.toString(), "1").toPlainString()
                                } catch (error: NumberFormatException) {
                                    str = ""
                                }
                                uiThread {
                                    view?.findViewById<EditText>(ViewIds.et_input)?.setText(BigDecimalUtils.subZeroAndDot(str))
                                }
                            }
                        }
                    }
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                    touchActive = false
                    minusPressed = false
                    true
                }

                else -> true
            }
        }



        loadLeverData()
    }

    /**
     * Applies the current minLever, maxLever and defaultLever to the seek bar and links it to the
     * lever box both ways. Moving the bar writes the integer progress into the box. Editing the
     * box moves the bar and refreshes the holding limit.
     */
    private fun setupSeekBar() {

        val configBuilder = requireView().findViewById<BubbleSeekBar>(ViewIds.seekbar).getConfigBuilder()
        configBuilder.min(minLever.toFloat())
        configBuilder.max(maxLever.toFloat())
        // The starting position is the current lever value. defaultLever is 20 at first and later
        // the last calculated lever.
        configBuilder.progress(defaultLever.toFloat())
        configBuilder.build()

        requireView().findViewById<BubbleSeekBar>(ViewIds.seekbar).setOnProgressChangedListener(
                object : BubbleSeekBar.OnProgressChangedListener {
                    override fun onProgressChanged(
                            bubbleSeekBar: BubbleSeekBar,
                            progress: Int,
                            progressFloat: Float
                    ) {
                        requireView().findViewById<EditText>(ViewIds.et_input).setText("" + progress)
                        // Moves the cursor to the end of the new digits so further typing appends.
                        requireView().findViewById<EditText>(ViewIds.et_input).setSelection(progress.toString().length)
                    }

                    override fun onActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {

                    }

                    override fun onProgressSettled(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
                    }
                })
        // The watcher of an earlier load is replaced, not kept beside the new one.
        leverWatcher?.let { requireView().findViewById<EditText>(ViewIds.et_input).removeTextChangedListener(it) }
        leverWatcher = object : TextWatcher {
            // Clamps the typed lever into the minLever to maxLever range, moves the seek bar, then
            // looks up the holding limit for that lever.
            override fun afterTextChanged(s: Editable?) {
                // An empty box moves the bar to minLever and leaves the holding-limit text
                // unchanged.
                if (TextUtils.isEmpty(s.toString())) {
                    requireView().findViewById<BubbleSeekBar>(ViewIds.seekbar).setProgress(minLever.toFloat())
                    return
                }
                var lever = requireView().findViewById<EditText>(ViewIds.et_input).text.toString().toInt()
                // The setText here runs this watcher again with the clamped text, which then
                // passes both checks. The outer call carries on with lever set to the bound.
                if (lever > maxLever) {
                    requireView().findViewById<EditText>(ViewIds.et_input).setText(maxLever.toString())
                    requireView().findViewById<EditText>(ViewIds.et_input).setSelection(maxLever.toString().length)
                    lever = maxLever
                }
                if (lever < minLever) {
                    requireView().findViewById<EditText>(ViewIds.et_input).setText(minLever.toString())
                    requireView().findViewById<EditText>(ViewIds.et_input).setSelection(minLever.toString().length)
                    lever = minLever
                }
                requireView().findViewById<BubbleSeekBar>(ViewIds.seekbar).setProgress(
                    requireView().findViewById<EditText>(ViewIds.et_input).text.toString().toFloat()
                )

                // The list is rebuilt from leverCeilingObject on every change because the typed
                // lever may have been added to it last time.
                leverCeilingList.clear()
                var unit = ""
                if (contractStatus == 1){ //币本位
                    unit = multiplierCoin
                }else{
                    unit =  LanguageUtil.getString(this@ContractCalculateFragment, "contract_text_volumeUnit")
                }
                if (this@ContractCalculateFragment::leverCeilingObject.isInitialized){
                    val keys = leverCeilingObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next().toString()
                        leverCeilingList.add(key.toInt())
                    }
                    // The limit comes from the smallest ceiling key at or above the lever. With
                    // keys 10, 20 and 50, lever 20 is found at index 1 and uses key 20. Lever 30
                    // is inserted to give 10, 20, 30, 50, is found at index 2 and is shifted to
                    // index 3, which is key 50.
                    var hasValue = false
                    for (i in leverCeilingList) {
                        if (lever == i) {
                            hasValue = true
                        }
                    }
                    if (!hasValue) leverCeilingList.add(lever)
                    leverCeilingList.sort()
                    var position = 0
                    for (i in leverCeilingList.indices) {
                        if (leverCeilingList[i] == lever)
                            position = i
                    }
                    if (!hasValue) position += 1
                    var limit = leverCeilingObject.optString(leverCeilingList[position].toString())
                    // Formats the limit to the contract's volume precision. When contractStatus is
                    // not 1, the limit is then divided by multiplier; for example, 5000 divided by
                    // a multiplier of 0.01 gives 500000.
                    limit = BigDecimalUtils.formatPrecision(limit,ConfigHelper.getVolumePrecision(mActivity,contractId))
                    if (contractStatus != 1){
                        limit = BigDecimalUtils.divStr(limit,multiplier,0)
                    }
                    requireView().findViewById<TextView>(ViewIds.tv_holding_limit).text =
                        LanguageUtil.getString(  this@ContractCalculateFragment, "cl_holding_amount_limit_str") + "$limit $unit"

                }else{
                    // Without ceiling data, the limit shows as zero in the chosen unit.
                    requireView().findViewById<TextView>(ViewIds.tv_holding_limit).text =
                        LanguageUtil.getString(  this@ContractCalculateFragment, "cl_holding_amount_limit_str") + "0 $unit"
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        // The watcher is added before defaultLever is written, so that write runs it and fills the
        // seek bar and holding limit right after setup.
        requireView().findViewById<EditText>(ViewIds.et_input).addTextChangedListener(leverWatcher)
        requireView().findViewById<EditText>(ViewIds.et_input).setText(defaultLever.toString())
    }


    /**
     * With POSTING, EventBus delivers the event on the thread that posted it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    override fun onMessageEvent(event: EventMessage) {
        when (event.msgType) {
            // Type 63 switches the calculator to the contract id carried in msgContent. It clears
            // the three inputs, reloads contractJson, the units and the lever bounds, then
            // requests lever info again.
            63 -> {
                requireView().findViewById<EditText>(ViewIds.et_position).setText("")
                requireView().findViewById<EditText>(ViewIds.et_open_price).setText("")
                requireView().findViewById<EditText>(ViewIds.et_extras_value).setText("")
                // msgContent must be an Int; the cast throws for any other type.
                contractId = event.msgContent as Int

                contractJson = ConfigHelper.getContractJsonById(mActivity, contractId)
                requireView().findViewById<TextView>(ViewIds.tv_price_unit).text = contractJson.optString("quote")
                requireView().findViewById<TextView>(ViewIds.tv_margin_unit).text = contractJson.optString("marginCoin")
                requireView().findViewById<TextView>(ViewIds.tv_rate_unit).text ="%"
                maxLever = contractJson.optInt("maxLever")
                minLever = contractJson.optInt("minLever")
                // Reloading calls setupSeekBar again, which resets the range and sets the input
                // back to defaultLever.
                loadLeverData()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
