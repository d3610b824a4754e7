/*
 * Drives a grid-trading page for one trading pair: it reads the pair's configuration, fetches grid
 * parameters and balances from GridApi, works out minimum quote and base investments, checks
 * input, previews and creates grids, and pages through the user's grid orders. Market data arrives
 * through SocketClient. Ticker pushes refresh the price views and set baseValue, and K-line pushes
 * feed the chart. The text watchers, checkInput and the warning helpers all share baseValue, the
 * balances, the level counts, the minimum amounts and aiMode. In this class only updateTicker sets
 * loaded, on a ticker push, so grid info and its level maths wait for a live price.
 */
package com.selvolio.chainup.gridtrade

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chainup.exchange.bikicoin.R
import com.coorchice.library.SuperTextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.chart.kline.data.KLineAdapter
import com.selvolio.chainup.chart.kline.data.KLineDataHelper
import com.selvolio.chainup.data.service.PublicInfoDataService
import com.selvolio.chainup.data.service.UserDataService
import com.selvolio.chainup.event.bus.EventCenter
import com.selvolio.chainup.event.bus.EventMessage
import com.selvolio.chainup.grid.adapter.GridTradeAdapter
import com.selvolio.chainup.grid.api.GridApi
import com.selvolio.chainup.grid.bean.TradeGridAIBean
import com.selvolio.chainup.grid.bean.TradeGridBackPreviewBean
import com.selvolio.chainup.grid.bean.TradeGridBean
import com.selvolio.chainup.gridtrade2.GridLevelMath
import com.selvolio.chainup.kline.view.KLineChartView
import com.selvolio.chainup.lib.socket.SocketClient
import com.selvolio.chainup.manager.ChangeColorManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.SymbolSplitter
import com.selvolio.chainup.net.callback.ApiCallback
import com.selvolio.chainup.new_market.MarketHelper
import com.selvolio.chainup.new_market.MarketHelper.CoinPairHelper
import com.selvolio.chainup.new_version.activity.asset.DepositActivity
import com.selvolio.chainup.new_version.activity.leverage.TradeFragment
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.new_version.view.CommonlyUsedButton
import com.selvolio.chainup.route.navigation.RouteNavigator
import com.selvolio.chainup.ui.dialog.DialogHelper
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.util.ColorUtil
import com.selvolio.chainup.util.DateUtil
import com.selvolio.chainup.util.DecimalCompareUtil
import com.selvolio.chainup.util.DecimalInputFilter
import com.selvolio.chainup.util.DensityUtils
import com.selvolio.chainup.util.KeyUtils
import com.selvolio.chainup.util.LogUtil
import com.selvolio.chainup.util.PriceFormatter
import com.selvolio.chainup.util.StatisticsUtil
import com.selvolio.chainup.util.StringUtil
import com.selvolio.chainup.util.TickParser
import com.selvolio.chainup.util.ResultToastUtil
import com.selvolio.chainup.wedegit.DefaultLoadMoreView
import com.selvolio.chainup.wedegit.SpaceItemDecoration
import com.selvolio.chainup.wedegit.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.fragment_grid_trade.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Implements RequestLoadMoreListener so the order list pages through onLoadMoreRequested, and
 * SocketListener so pushed JSON reaches onSocketMessage. onVisibilityChanged registers and removes
 * that socket listener.
 */
class GridTradeFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener, SocketClient.SocketListener {

    /**
     * Maps a view id to the view found for it. The map is created on the first findViewCached call
     * and emptied by clearCache when the view is destroyed; it is null until then.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Holds the grid parameters parsed from GridApi.getGridInfo in loadGridInfo; setGridBean can
     * also replace them. While this is null, checkInput, submitGridOrder and recalculateGrid read
     * null through their ?. chains, and bindAiInfo returns at once.
     */
    private var tradeGridAiBean: TradeGridAIBean? = null
    /**
     * Holds the dialog passed to setAgreementDialog from checkLoginAndLoad. onVisibilityChanged
     * calls checkLoginAndLoad again only when this is null or not visible, so a second dialog is
     * not stacked over one already on screen.
     */
    private var agreementDialog: g.n.a.b? = null

    private val chartHeight = 168

    /**
     * Symbol key used for GridApi calls and socket channels. loadSymbolInfo overwrites it from the
     * symbol config, possibly with an empty string. With an empty symbol, refreshBalance,
     * loadGridInfo and fetchSymbolQuotes return early.
     */
    private var symbol = "btcusdt"
    /**
     * Lower-case coin name split from MarketHelper.getMarketName in loadSymbolInfo. It is the unit
     * suffix in toasts, balances and warnings, and a coin argument of gridPreview. It keeps its
     * old value when the name has no slash.
     */
    private var quoteCoin2 = "usdt"
    private var baseCoin2 = "btc"
    /**
     * Display coin name split from getMarketShowName. submitGridOrder lower-cases it with the
     * default locale before calling createGrid.
     */
    private var baseCoin = "BTC"
    private var quoteCoin = "USDT"
    /**
     * Taken from the config's showName in loadSymbolInfo and shown in tv_symbol. initView writes
     * whatever value it holds at that moment.
     */
    private var pairName = "BTC/USDT"

    /**
     * Per-grid profit text of the manual grid, set by recalculateGrid. "--" marks that no rate
     * could be computed, and the rb_custom handler then shows it without a percent sign.
     */
    private var profitRate = "--"
    /**
     * AI counterpart of profitRate, computed in bindAiInfo and shown with a percent sign when
     * rb_ai is selected.
     */
    private var aiProfitRate = "--"

    /**
     * Latest close price as text, written by updateTicker through setBaseValue. bindAiInfo and
     * recalculateGrid pass it to GridLevelMath and divide by it to turn quote amounts into base
     * amounts. checkInput builds the price bounds around it. It is "0" until the first ticker
     * push.
     */
    private var baseValue = "0"
    /**
     * Minimum base amount of a manual grid: minSingleTrade times sellCount, divided by baseValue.
     * recalculateGrid sets it and resets it to "0" when a range input is blank. It is the lower
     * bound of the base input in manual mode.
     */
    private var baseAmount = "0"
    /**
     * Scale for the quote values that amountWatcher derives. Nothing in this file assigns it, so
     * it stays 2, while pricePrecision from the symbol config governs the filters and minimums.
     */
    private var priceScale = 2
    /**
     * Decimal places for base amounts, read from the config's volume key (default 2). It sets the
     * base input filter and rounds derived base amounts.
     */
    private var amountScale = 2
    /**
     * Minimum quote amount of a manual grid (minSingleTrade times buyCount).
     */
    private var investAmount = "0"
    /**
     * aiBuyLevels and gridLevels (AI buy and sell levels) form the conversion ratio when
     * aiSelected is true. buyCount and sellCount form it when it is false.
     */
    private var baseLossMin = "0"
    /**
     * Minimum quote amount of an AI grid, computed in bindAiInfo from minSingleTrade and
     * aiBuyLevels. It is the lower bound of the quote input in AI mode, that input's hint, and the
     * text written back after a successful submitOrder.
     */
    private var buyAmount = "0"
    /**
     * Manual buy-side level count: the first element of GridLevelMath.levelRange in
     * recalculateGrid, clamped at zero. It is also 0 whenever a range input is blank.
     */
    private var buyCount = 0
    /**
     * AI sell-side level count: the second element of levelRange in bindAiInfo, clamped at zero.
     * It multiplies minSingleTrade to give baseLossMin, and checkInput compares it with
     * aiBuyLevels for the unilateral limit.
     */
    private var gridLevels = 0

    /**
     * Available base coin balance, formatted in refreshBalance with the base coin's precision. It
     * is the upper bound of the base input in both modes.
     */
    private var baseBalance = "0"
    /**
     * Manual sell-side level count: the second element of levelRange in recalculateGrid, clamped
     * at zero.
     */
    private var sellCount = 0

    /**
     * Gate for loadGridInfo, which returns at once while this is false. switchSymbol clears it.
     * updateTicker sets it through setLoading(true) when a ticker arrives while it is false, so
     * grid info is fetched only after baseValue holds a live price.
     */
    private var loaded = false

    /**
     * Set from outside through setRunning. onVisibilityChanged subscribes to the socket and
     * reloads data only while it is true.
     */
    private var running = false

    /**
     * Number of orders requested per page by loadOrders.
     */
    private val pageSize = 10
    /**
     * Backing field of aiSelected. It starts true, so the AI rules apply in checkInput, the
     * watchers and the warnings until rb_custom is checked.
     */
    private var aiMode = true

    /**
     * Time of the last full reload in onVisibilityChanged, in milliseconds. A new reload needs
     * more than 1000 ms to have passed since then.
     */
    private var lastRefreshTime = 0L

    /**
     * K-line interval used to build subscription messages and to match incoming K-line channels.
     * getMarketType returns it.
     */
    private var klineInterval = "60min"


    /**
     * Bars behind the chart. updateKLineData replaces the whole list from a background thread
     * through setKLines. Live pushes in onSocketMessage replace or append its last element.
     */
    private var klineList: ArrayList<KLineBean> = ArrayList()
    /**
     * Created in initOrderList. Every later use goes through ?., so calls made before that do
     * nothing.
     */
    private var orderAdapter: GridTradeAdapter? = null
    /**
     * Order list behind the adapter. For page one, loadOrders points this field at the parsed list
     * and passes it to setNewData; later pages are added through the adapter.
     */
    private var orderList = arrayListOf<TradeGridBean.OrderBean>()

    // 配置
    private var configJson: JSONObject? = null

    /**
     * Watches the quote amount input; bindClickListeners attaches it to rig_third_input. It reads
     * the field through ViewIds.et_pl_quote. With the link on it can write the base amount through
     * setAmountText, and it colours the quote and base containers by their ranges.
     */
    private val priceWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Runs after each edit. The leading-zero step comes first, so the range checks below
        // compare a well-formed number. The checks then pick their bounds by aiSelected and, when
        // the link switch is on, fill in the other field.
        override fun afterTextChanged(s: Editable?) {
            // Only non-blank text can get the leading zero. The field is read through
            // findViewCached rather than through s, and setSelection puts the cursor at the end of
            // the rewritten text.
            if (!isEmptyInput((findViewCached(ViewIds.et_pl_quote) as EditText).text.toString().trim())) {
                // An input starting with "." gets a leading zero
                if ((findViewCached(ViewIds.et_pl_quote) as EditText).text.toString().trim().startsWith(".")) {
                    (findViewCached(ViewIds.et_pl_quote) as EditText).setText(
                        "0" + (findViewCached(ViewIds.et_pl_quote) as EditText).text.toString()
                            .trim()
                    )
                    (findViewCached(ViewIds.et_pl_quote) as EditText).setSelection(
                        (findViewCached(ViewIds.et_pl_quote) as EditText).text.toString().trim().length
                    )
                }
            }
            // aiSelected picks the rule set. When true, the bounds are buyAmount and
            // baseLossMin and the ratio uses gridLevels and aiBuyLevels. When false, the bounds
            // are investAmount and baseAmount and the ratio uses sellCount and buyCount.
            if ( aiSelected) {
                // When linked, the quote input also fills in the base input
                if ((findViewCached(ViewIds.switch_linked) as Switch?)?.isChecked == true) {
                    // Clearing the quote while linked also clears the base, so the pair never
                    // shows a base derived from a quote that is gone.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        // With the base already blank there is nothing to clear; the early return
                        // also skips the base range check.
                        if (isEmptyInput((findViewCached(ViewIds.et_pl_base) as EditText?)?.text.toString().trim())) {
                            return
                        }
                        // setAmountText detaches amountWatcher while it writes, so this clearing
                        // does not run the base-side logic and clear the quote in turn.
                        setAmountText("")
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        // Returning here skips every range check, so an emptied pair shows neither
                        // field in the error state.
                        return
                    } else {
                        // With aiBuyLevels 0 the base is not filled in, but the quote range check
                        // below still runs.
                        if (aiBuyLevels != 0) {
                            // Base = quote / aiBuyLevels * gridLevels / baseValue, then passed
                            // through divForDouble with amountScale. With aiBuyLevels 4,
                            // gridLevels 2 and baseValue "25", a quote of "100" gives 25, then 50,
                            // then 2.
                            setAmountText(
                                BigDecimalUtils.divForDouble(
                                    BigDecimalUtils.divide(
                                        BigDecimalUtils.multiply(
                                            BigDecimalUtils.divide(
                                                s.toString(),
                                                aiBuyLevels.toString()
                                            ).toPlainString(), gridLevels.toString()
                                        ).toPlainString(), baseValue
                                    ).toPlainString(), amountScale
                                ).toPlainString()
                            )
                        }
                        // The quote is in range from buyAmount up to quoteBalance, both ends
                        // inclusive. Outside that range only the background changes; the input
                        // itself is kept.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                buyAmount
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), quoteBalance) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }

                    }
                    // With no base text there is no base range to check, so the method ends after
                    // the quote check.
                    if (isEmptyInput((findViewCached(ViewIds.et_pl_base) as EditText).text.toString().trim())) {
                        return
                    }
                    // The base is rechecked on every quote change as well, against baseLossMin
                    // to baseBalance inclusive.
                    if (BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_base
                            ) as EditText).text.toString().trim(), baseLossMin
                        ) == -1
                        || BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_base
                            ) as EditText).text.toString().trim(), baseBalance
                        ) == 1
                    ) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                    } else {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                    }
                } else {
                    // Link switch off: the base field is neither derived nor rechecked, and only
                    // the quote background changes.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // Same inclusive range as the linked branch, buyAmount to quoteBalance.
                        // With buyAmount "40" and quoteBalance "100", "40" and "100" pass and
                        // "39.9" gets the error background.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                buyAmount
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), quoteBalance) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }

                    }
                }
            } else {
                // With aiSelected false, nothing is checked or derived until upper price, lower
                // price and grid count are all filled. This return leaves both backgrounds as they
                // were.
                if (isEmptyInput((findViewCached(ViewIds.et_price_upper) as EditText?)?.text.toString()) || isEmptyInput(
                        (findViewCached(
                            ViewIds.et_price_lower
                        ) as EditText?)?.text.toString()
                    )
                    || isEmptyInput((findViewCached(ViewIds.et_grid_count) as EditText?)?.text.toString())
                ) {
                    return
                }
                // From here the manual rules mirror the AI branch, using investAmount, baseAmount,
                // buyCount and sellCount in place of the AI values.
                if ((findViewCached(ViewIds.switch_linked) as Switch?)?.isChecked == true) {
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        if (isEmptyInput((findViewCached(ViewIds.et_pl_base) as EditText?)?.text.toString().trim())) {
                            return
                        }
                        // Same clearing as in the AI branch; the amount watcher is detached during
                        // the write.
                        setAmountText("")
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // buyCount is the divisor of the derivation below, so at zero no base is
                        // written, but the range check still runs. recalculateGrid sets it to 0
                        // whenever levelRange gives a non-positive first value.
                        if (buyCount != 0) {
                            // Same derivation as the aiSelected case, with buyCount as divisor
                            // and sellCount as multiplier. A quote of "60" with buyCount 3,
                            // sellCount 2 and baseValue "20" gives 20, then 40, then 2.
                            setAmountText(
                                BigDecimalUtils.divForDouble(
                                    BigDecimalUtils.divide(
                                        BigDecimalUtils.multiply(
                                            BigDecimalUtils.divide(
                                                s.toString(),
                                                buyCount.toString()
                                            ).toPlainString(), sellCount.toString()
                                        )
                                            .toPlainString(), baseValue
                                    ).toPlainString(), amountScale
                                ).toPlainString()
                            )
                        }
                        // In this mode the quote's lower bound is investAmount instead of
                        // buyAmount. The upper bound is still quoteBalance.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                investAmount
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), quoteBalance) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }

                    }
                    // A blank base ends the method before its range check.
                    if (isEmptyInput((findViewCached(ViewIds.et_pl_base) as EditText).text.toString().trim())) {
                        return
                    }
                    // In this mode the base's lower bound is baseAmount. The upper bound is
                    // baseBalance in both modes.
                    if (BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_base
                            ) as EditText).text.toString().trim(), baseAmount
                        ) == -1
                        || BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_base
                            ) as EditText).text.toString().trim(), baseBalance
                        ) == 1
                    ) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                    } else {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                    }
                } else {
                    // Link off in manual mode: an empty quote resets its own background and stops.
                    // Otherwise only the quote range check runs.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // Example: with investAmount "30" and quoteBalance "500", an input of "25"
                        // turns the container to the error background and "30" does not.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                investAmount
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), quoteBalance) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }

                    }
                }
            }
        }

    }
    /**
     * Watches the base amount input; bindClickListeners attaches it to rig_fourth_input, and it
     * reads the field through ViewIds.et_pl_base. It mirrors priceWatcher: with the link on it
     * derives the quote through setPriceText, and it colours both containers by their ranges.
     */
    private var amountWatcher: android.text.TextWatcher = object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Same leading-zero fix as priceWatcher, applied to the base field before any comparison.
        override fun afterTextChanged(s: Editable?) {
            if (!isEmptyInput((findViewCached(ViewIds.et_pl_base) as EditText).text.toString().trim())) {
                // An input starting with "." gets a leading zero
                if ((findViewCached(ViewIds.et_pl_base) as EditText).text.toString().trim().startsWith(".")) {
                    (findViewCached(ViewIds.et_pl_base) as EditText).setText(
                        "0" + (findViewCached(ViewIds.et_pl_base) as EditText).text.toString()
                            .trim()
                    )
                    (findViewCached(ViewIds.et_pl_base) as EditText).setSelection(
                        (findViewCached(ViewIds.et_pl_base) as EditText).text.toString().trim().length
                    )
                }
            }
            // In AI mode the base range is baseLossMin to baseBalance. A derived quote uses
            // gridLevels as divisor and aiBuyLevels as multiplier.
            if ( aiSelected) {
                // When linked, the base input also fills in the quote input
                if ((findViewCached(ViewIds.switch_linked) as Switch?)?.isChecked == true) {
                    // Emptying the base clears the quote through setPriceText, unless the quote
                    // is already empty.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        // A quote that is already blank needs no clearing; returning also skips
                        // the quote recheck.
                        if (isEmptyInput((findViewCached(ViewIds.et_pl_quote) as EditText?)?.text.toString().trim())) {
                            return
                        }
                        // setPriceText detaches priceWatcher during the write, so clearing the
                        // quote does not bounce back into the quote logic.
                        setPriceText("")
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // gridLevels is the divisor below. At 0 no quote is written, but the base
                        // range check still runs.
                        if (gridLevels != 0) {
                            // Inverse of the base derivation in priceWatcher: quote = base /
                            // gridLevels * aiBuyLevels * baseValue, then passed through
                            // divForDouble with priceScale. With gridLevels 2, aiBuyLevels 4
                            // and baseValue "25", a base of "2" gives 1, then 4, then 100,
                            // which maps back to 2 the other way. A base exactly equal to
                            // baseLossMin takes buyAmount as is, so the two lower bounds
                            // stay paired without a rounding step.
                            setPriceText(
                                if (BigDecimalUtils.compare(
                                        s.toString().trim(),
                                        baseLossMin
                                    ) == 0
                                )
                                    buyAmount else
                                    BigDecimalUtils.divForDouble(
                                        BigDecimalUtils.multiply(
                                            BigDecimalUtils.multiply(
                                                BigDecimalUtils.divide(
                                                    s.toString(),
                                                    gridLevels.toString()
                                                ).toPlainString(), aiBuyLevels.toString()
                                            )
                                                .toPlainString(), baseValue
                                        ).toPlainString(), priceScale
                                    ).toPlainString()
                            )
                        }
                        // Base range is baseLossMin to baseBalance, both inclusive.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                baseLossMin
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), baseBalance) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }
                    }
                    // With no quote text there is nothing to recheck.
                    if (isEmptyInput((findViewCached(ViewIds.et_pl_quote) as EditText).text.toString().trim())) {
                        return
                    }
                    // The quote is rechecked on each base change against buyAmount to
                    // quoteBalance, so both inputs show the state of the current pair.
                    if (BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_quote
                            ) as EditText).text.toString().trim(), buyAmount
                        ) == -1
                        || BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_quote
                            ) as EditText).text.toString().trim(), quoteBalance
                        ) == 1
                    ) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                    } else {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                    }
                } else {
                    // Link off in AI mode: only the base range check runs, and the quote field is
                    // left alone.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // Example: with baseLossMin "0.01" and baseBalance "0.5", "0.005" shows
                        // the error background and "0.5" does not.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                baseLossMin
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), baseBalance) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }
                    }
                }
            } else {
                // As in priceWatcher, the manual rules wait for upper price, lower price and grid
                // count. Until all three are filled, nothing is derived and no background changes.
                if (isEmptyInput((findViewCached(ViewIds.et_price_upper) as EditText?)?.text.toString()) || isEmptyInput(
                        (findViewCached(
                            ViewIds.et_price_lower
                        ) as EditText?)?.text.toString()
                    )
                    || isEmptyInput((findViewCached(ViewIds.et_grid_count) as EditText?)?.text.toString())
                ) {
                    return
                }
                if ((findViewCached(ViewIds.switch_linked) as Switch?)?.isChecked == true) {
                    // Emptying the base clears the quote when linked; priceWatcher is detached
                    // during the write.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        if (isEmptyInput((findViewCached(ViewIds.et_pl_quote) as EditText?)?.text.toString().trim())) {
                            return
                        }
                        setPriceText("")
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // sellCount is the divisor below, so at zero no quote is written; the base
                        // range check still runs.
                        if (sellCount != 0) {
                            // Inverse of the derivation in priceWatcher: base / sellCount *
                            // buyCount * baseValue, scaled with priceScale. A base equal to
                            // baseAmount maps straight to investAmount, the matching lower
                            // bound of the quote input.
                            setPriceText(
                                if (BigDecimalUtils.compare(
                                        s.toString().trim(),
                                        baseAmount
                                    ) == 0
                                )
                                    investAmount else
                                    BigDecimalUtils.divForDouble(
                                        BigDecimalUtils.multiply(
                                            BigDecimalUtils.multiply(
                                                BigDecimalUtils.divide(
                                                    s.toString(),
                                                    sellCount.toString()
                                                ).toPlainString(), buyCount.toString()
                                            )
                                                .toPlainString(), baseValue
                                        ).toPlainString(), priceScale
                                    ).toPlainString()
                            )
                        }
                        // Base range in this mode is baseAmount to baseBalance.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                baseAmount
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), baseBalance) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }
                    }
                    // Without quote text the method ends after the base check.
                    if (isEmptyInput((findViewCached(ViewIds.et_pl_quote) as EditText).text.toString().trim())) {
                        return
                    }
                    // Quote range in this mode is investAmount to quoteBalance.
                    if (BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_quote
                            ) as EditText).text.toString().trim(), investAmount
                        ) == -1
                        || BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_quote
                            ) as EditText).text.toString().trim(), quoteBalance
                        ) == 1
                    ) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                    } else {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                    }
                } else {
                    // Link off in manual mode: an empty base only resets its own background.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // The range is baseAmount to baseBalance, both inclusive, the same bounds
                        // checkInput applies to the sell amount in manual mode.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                baseAmount
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), baseBalance) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }
                    }
                }
            }
        }
    }


    private var state = 0
    /**
     * Sets the base-side warning in tv_grid_number_warning: minCoin with baseCoin2 appended, and
     * entrustCount as the order count. In AI mode the text shows only for a positive minCoin;
     * otherwise setWarningVisible hides it. Callers pass baseLossMin with gridLevels, or
     * baseAmount with sellCount.
     */
    private fun showWarning(minCoin: String, entrustCount: Int = 0) {
        if (aiMode) {
            if (sw_equal_investment?.isChecked == true) {
                // A blank, zero or negative minCoin hides the warning, so an AI grid whose minimum
                // comes out as 0 shows nothing.
                if (!isEmptyInput(minCoin) && BigDecimalUtils.compare(minCoin, "0") == 1) {
                    setWarningVisible(true)
                    tv_grid_number_warning?.text =
                        String.format(
                            resources.getString(R.string.grid_trade_warning_min),
                            minCoin + baseCoin2,
                            entrustCount.toString()
                        )
                } else {
                    setWarningVisible(false)
                }
            } else {
                if (!isEmptyInput(minCoin) && BigDecimalUtils.compare(minCoin, "0") == 1) {
                    setWarningVisible(true)
                    tv_grid_number_warning?.text =
                        String.format(
                            resources.getString(R.string.grid_trade_warning_suggest),
                            minCoin + baseCoin2,
                            entrustCount.toString()
                        )
                } else {
                    setWarningVisible(false)
                }
            }
        } else {
            // In manual mode, the warning appears only once max price, min price and step are
            // all filled in. Any blank field hides it, and minCoin is not checked.
            if (isEmptyInput(et_grid_max_price?.text.toString())
                || isEmptyInput(et_grid_min_price?.text.toString())
                || isEmptyInput(et_grid_step?.text.toString())
            ) {
                setWarningVisible(false)
                return
            }

            // The equal-investment switch chooses the wording: on shows the required-minimum text,
            // off shows the suggestion text. Both templates take minCoin with the base coin
            // appended, plus the order count.
            if (sw_equal_investment?.isChecked == true) {
                setWarningVisible(true)
                tv_grid_number_warning?.text =
                    String.format(
                        resources.getString(R.string.grid_trade_warning_min),
                        minCoin + baseCoin2,
                        entrustCount.toString()
                    )
            } else {
                setWarningVisible(true)
                tv_grid_number_warning?.text =
                    String.format(
                        resources.getString(R.string.grid_trade_warning_suggest),
                        minCoin + baseCoin2,
                        entrustCount.toString()
                    )
            }
        }
    }




    /**
     * Asks GridApi.gridPreview for a preview of the grid that the arguments describe, and shows
     * the result in a dialog. Prices and step are passed as given. priceType is "2" for the AI
     * grid and "1" for a manual one. A reply with no data object shows nothing.
     */
    private fun requestPreview(
        minPrice: String,
        maxPrice: String,
        step: String,
        baseInvest: String,
        quoteInvest: String,
        priceType: String
    ) {
        addDisposable(
            GridApi.gridPreview(
                baseCoin2,
                quoteCoin2,
                symbol,
                minPrice,
                maxPrice,
                step,
                baseInvest,
                quoteInvest,
                priceType,
                object : ApiCallback(apiContext()) {
                    // The server message is shown as an error toast after the base class has
                    // handled the failure.
                    override fun onFailure(code: Int, msg: String?) {
                        super.onFailure(code, msg)
                        ResultToastUtil.showToast(false, msg)
                    }

                    override fun onSuccess(jsonObject: JSONObject) {
                        jsonObject.optJSONObject("data")?.let {
                            try {
                                // Parsing happens inside the try, so a malformed reply ends in a
                                // toast instead of escaping onSuccess.
                                val previewBean = Gson().fromJson(
                                    it.toString(),
                                    TradeGridBackPreviewBean::class.java
                                )
                                //增加币的名称
                                val pair = CoinPairHelper.getPair(
                                    previewBean.baseCoin,
                                    previewBean.quoteCoin
                                )
                                // If hostActivity() returns null, the non-local return leaves
                                // onSuccess and no dialog appears. The dialog fields are: the
                                // price range with the pair's second coin in upper case, the order
                                // count with its suffix, the single buy in the second coin, the
                                // single sell in the first coin, and the annualized return with a
                                // percent sign.
                                DialogHelper.showGridPreview(
                                    hostActivity()
                                        ?: return,
                                    previewBean.priceMin + " - " + previewBean.priceMax + " " + pair.second.toUpperCase(),
                                    previewBean.entrustCount.toString() + resources.getString(
                                        R.string.grid_trade_count
                                    ),
                                    previewBean.singleBuy + pair.second.toUpperCase(),
                                    previewBean.singleSell + pair.first.toUpperCase(),
                                    previewBean.annualizedReturn + "%",
                                    true,
                                    true,
                                    object : DialogHelper.DialogCallback {
                                        // Both buttons only close the preview. Grid creation goes
                                        // through tv_grid_launch_btn and submitGridOrder.
                                        override fun onConfirm() {
                                        }

                                        override fun onCancel() {
                                        }
                                    }
                                )
                            } catch (e: JsonParseException) {
                                //解析失败，弹出toast提示
                                ResultToastUtil.showToast(
                                    false,
                                    resources.getString(R.string.warn_data_parse_failed)
                                )
                            }
                        }
                    }
                })
        )
    }

    /**
     * 检查是否登录 与 是否启用过
     */
    private fun checkLoginAndLoad() {
        // A logged-out user gets no agreement check.
        if (!LoginManager.checkLogin(loginContext(), false)) {
            return
        }
        UserDataService.getInstance().let {
            // The agreement is queried only when UserDataService has no user data; otherwise the
            // method does nothing more.
            if (!it.hasUserData()) {
                showLoadingDialog()
                // The loading dialog opened above is closed in onSuccess. A data value of true
                // means no dialog is needed.
                addDisposable(GridApi.checkTradeAgreement(1, object : ApiCallback() {
                    override fun onSuccess(jsonObject: JSONObject) {
                        closeLoadingDialog()
                        if (!jsonObject.optBoolean("data")) {
                            // Without a context the dialog is neither built nor shown.
                            context?.let { context ->
                                setAgreementDialog(
                                    DialogHelper.showConfirmDialog(
                                        context,
                                        object : DialogHelper.DialogCallback {
                                            override fun onConfirm() {
                                                // Confirming switches grid trading on.
                                                enableGridTrading()
                                            }

                                            // Declining sends the parent TradeFragment back to its
                                            // default tab.
                                            override fun onCancel() {
                                                (parentFragment as TradeFragment).onTabSelected(
                                                    TradeFragment.defaultTab()
                                                )
                                            }
                                        })
                                )
                                // The dialog is stored through setAgreementDialog first, so
                                // getAgreementDialog returns it here. If context was null, neither
                                // call runs.
                                getAgreementDialog()?.D()
                            }
                        }
                    }
                }))
            }
        }
    }

    /**
     * The warning text is made INVISIBLE rather than GONE, so it keeps its space. The container
     * goes GONE only when tv_grid_liquidation_warning is exactly INVISIBLE; a liquidation warning
     * that is visible or GONE keeps the container.
     */
    private fun setWarningVisible(isShowWarning: Boolean = false) {
        //true 展示   false 不展示
        if (isShowWarning) {
            ll_grid_warning?.visibility = View.VISIBLE
            tv_grid_number_warning?.visibility = View.VISIBLE
        } else {
            tv_grid_number_warning?.visibility = View.INVISIBLE
            if (tv_grid_liquidation_warning?.visibility == View.INVISIBLE) {
                ll_grid_warning?.visibility = View.GONE
            }
        }
    }

    /**
     * AI buy-side level count: the first element of levelRange in bindAiInfo, clamped at zero.
     * getOrderCount returns it.
     */
    private var aiBuyLevels = 0
    /**
     * Decimal places for prices, from the config's price key (default 2). It rounds the price
     * bounds in checkInput, scales buyAmount and investAmount, and limits the digits of the price
     * and quote inputs.
     */
    private var pricePrecision = 2

    /**
     * Returns true only if every rule passes. The first rule that fails shows one toast or dialog
     * and returns false. With showDialog false, as the preview button passes, every balance check
     * is skipped, so a preview can run with amounts above the balance while a submission cannot.
     */
    private fun checkInput(showDialog: Boolean = true): Boolean {
        // aiMode picks one of two rule sets. The false branch checks prices, grid space
        // and counts, then checks amounts against investAmount and baseAmount. The true branch
        // skips all price, space and count checks, checks amounts against buyAmount and
        // baseLossMin, and uses aiBuyLevels and gridLevels as the side counts.
        if (!aiMode) {
            // Blank prices fail before any bound is computed, so the bound checks below always see
            // text.
            if (etPriceStart?.text.toString().trim().isEmptyInput()) {
                //最低价不能为空
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_min_price_empty))
                return false
            }
            if (etPriceEnd?.text.toString().trim().isEmptyInput()) {
                //最高价不能为空
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_max_price_empty))
                return false
            }
            if (!etPriceStart?.text.toString().trim().isEmptyInput()) {
                // The lower bound is baseValue minus BigDecimalUtils.multiply(minPriceRate,
                // baseValue). It is rounded to pricePrecision before comparing, so the rule uses
                // the same figure the toast shows.
                var minPrice = BigDecimalUtils.subtract(baseValue,BigDecimalUtils.multiply(tradeGridAiBean?.symbolInfo?.minPriceRate,baseValue).toPlainString()).toPlainString()
                // Example: baseValue "100" and minPriceRate "0.2" give 100 - 20 = 80. A start
                // price of "79" fails, and the toast shows 20% and 80 with the quote coin.
                minPrice = BigDecimalUtils.round(minPrice,pricePrecision)
                if (DecimalCompareUtil.compare(etPriceStart?.text.toString().trim(),minPrice) == -1) { //最低价小于 minPrice
                    val minRateArrayRes = String.format(resources.getString(R.string.grid_trade_check_min_price_out_cp),
                        BigDecimalUtils.multiply(tradeGridAiBean?.symbolInfo?.minPriceRate,"100").toPlainString() + "%" , minPrice + quoteCoin2)
                    ResultToastUtil.showToast(false, minRateArrayRes)
                    return false
                }
            }
            if (!etPriceEnd?.text.toString().trim().isEmptyInput()) {
                // The upper bound mirrors the lower one: baseValue plus the same kind of product
                // built from maxPriceRate, rounded to pricePrecision. Only a price strictly above
                // it fails.
                var maxPrice = BigDecimalUtils.add(BigDecimalUtils.multiply(tradeGridAiBean?.symbolInfo?.maxPriceRate,baseValue).toPlainString() , baseValue).toPlainString()
                // Example: baseValue "100" and maxPriceRate "0.5" give 150. An end price of "150"
                // passes and "150.01" fails.
                maxPrice = BigDecimalUtils.round(maxPrice,pricePrecision)
                if (DecimalCompareUtil.compare(etPriceEnd?.text.toString().trim(),maxPrice) == 1) { //最高价大于 maxPrice
                    val maxRateArrayRes = String.format(resources.getString(R.string.grid_trade_check_max_price_out_cp),
                        BigDecimalUtils.multiply(tradeGridAiBean?.symbolInfo?.maxPriceRate,"100").toPlainString() + "%", maxPrice + quoteCoin2)
                    ResultToastUtil.showToast(false, maxRateArrayRes)
                    return false
                }
            }

            //最低价不能大于最高价
            if (BigDecimalUtils.compareTo(etPriceStart?.text.toString().trim(), etPriceEnd?.text.toString().trim()) == 1) {
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_min_price_out_max))
                return false
            }

            // The grid space is checked only after both prices are valid, so a blank space is
            // reported after any price error.
            if (etGridSpace?.text.toString().trim().isEmptyInput()) {
                //网格空间不能为空
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_space_empty))
                return false
            }
            if (!etGridSpace?.text.toString().trim().isEmptyInput() && !etGridSpace?.text.toString().trim().isEmptyInput()) {
                // minPriceGap is multiplied by 100 at scale 2 and turned into percent text. The grid
                // space field is compared against that text as a number, so both must be in the
                // same unit.
                val minSpace = BigDecimalUtils.mulScale(tradeGridAiBean?.symbolInfo?.minPriceGap,"100",2)
                val minSpaceStr = BigDecimalUtils.toPercentText(minSpace.toPlainString())
                // Example: a minPriceGap of "0.005" gives 0.50 from mulScale, so a space of "0.3"
                // falls below it and fails. The toast shows the limit followed by a percent sign.
                if (DecimalCompareUtil.compare(etGridSpace?.text.toString().trim(),minSpaceStr.toString()) == -1) {
                    val arrayRes = String.format(resources.getString(R.string.grid_trade_check_space_min),
                        "${minSpaceStr}%")
                    ResultToastUtil.showToast(false, arrayRes)
                    return false
                }
            }
            if (!etGridSpace?.text.toString().trim().isEmptyInput() && !etGridSpace?.text.toString().trim().isEmptyInput()) {
                // The upper limit uses the same conversion: a maxPriceGap of "0.05" gives 5.00, so
                // a space of "6" fails.
                val maxSpace = BigDecimalUtils.mulScale(tradeGridAiBean?.symbolInfo?.maxPriceGap,"100",2)
                val maxSpaceStr = BigDecimalUtils.toPercentText(maxSpace.toPlainString())
                if (DecimalCompareUtil.compare(etGridSpace?.text.toString().trim(),maxSpaceStr.toString()) == 1) {
                    val arrayRes = String.format(resources.getString(R.string.grid_trade_check_space_max),
                        "${maxSpaceStr}%")
                    ResultToastUtil.showToast(false, arrayRes)
                    return false
                }
            }

            //网格空间格数不能为空
            if (buyCount == 0 && sellCount == 0) {
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_count_zero))
                return false
            }
            //买入金额不能为空或 0
            if (etBuyMoney?.text.toString().trim().isEmptyInput() && etSellMoney?.text.toString().trim().isEmptyInput()) {
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_pl_empty))
                return false
            }
            // Both amounts filled and both zero fails with the too-small message. A zero on one
            // side alone is left to the one-sided checks.
            if (!etBuyMoney?.text.toString().trim().isEmptyInput() && !etSellMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") == 0 && BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") == 0) {
                //您输入的数量过少,买入数量必须大于
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                return false
            } else {
                // A buy-only grid needs a filled, non-zero buy amount; the toast names the quote
                // coin.
                if (buyCount > 0 && sellCount == 0) {
                    if (etBuyMoney?.text.toString().trim().isEmptyInput()) {
                        //请输入有效的买入金额
                        ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1), quoteCoin2.toString()))
                        return false
                    }
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") == 0) {
                        //您输入的数量过少,买入数量必须大于
                        ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                        return false
                    }
                }
                // A sell-only grid needs a filled, non-zero sell amount; the toast names the base
                // coin.
                if (sellCount > 0 && buyCount == 0) {
                    if (etSellMoney?.text.toString().trim().isEmptyInput()) {
                        //请输入有效的买入金额
                        ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1), baseCoin2.toString()))
                        return false
                    }
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") == 0) {
                        //您输入的数量过少,买入数量必须大于
                        ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                        return false
                    }
                }
            }

            //判断止损金额是否合理
            if (switchEqualInvestment?.isChecked == true) {  //判断金额是否合理
                // With equal investment on, the buy amount is required even when buyCount is zero.
                if (etBuyMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),quoteCoin2.toString()))
                    return false
                }
                // Example: minSingleTrade "10" and buyCount 3 give an investAmount of 30. A buy
                // amount of "29" fails, and the toast shows 30 with the quote coin.
                if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),investAmount) == -1) {
                    //买入金额范围不能小于
                    ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),investAmount + quoteCoin2))
                    return false
                }
                if (showDialog) {
                    // The buy amount is in the quote coin and is checked against quoteBalance. The
                    // sell amount, in the base coin, is checked against baseBalance.
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),quoteBalance) == 1) { //币对可用余额
                        // Without a host activity no dialog can be shown, and the check still
                        // fails.
                        val host = hostActivity ?: return false
                        val lossp = String.format(
                            resources.getString(R.string.grid_trade_check_balance),
                            etBuyMoney?.text.toString().trim() + quoteCoin2
                        )
                        // The dialog offers a deposit; confirming opens DepositActivity for the
                        // quote currency.
                        DialogHelper.showConfirmDialog(host, lossp, false, object : ConfirmCallback {
                            override fun onConfirm() {
                                DepositActivity.launcher.open(hostActivity!!, getQuoteCurrency())
                            }
                        }, appContext?.getString(R.string.grid_trade_balance_dialog_title) ?: "", appContext?.getString(R.string.grid_trade_balance_dialog_confirm) ?: "", appContext?.getString(R.string.cancel) ?: "")
                        // The dialog does not wait for an answer. The check fails at once,
                        // whichever button the user later picks.
                        return false
                    }
                }
            } else {
                // With equal investment off, a blank or zero buy amount skips both the minimum
                // check and the balance check, so "0" passes.
                if (!etBuyMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") != 0) {
                    //判断金额是否合理
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),investAmount) == -1) {
                        ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),investAmount + quoteCoin2))
                        return false
                    }
                    if (showDialog) {
                        if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),quoteBalance) == 1) { //币对可用余额
                            val host = hostActivity ?: return false
                            val lossp = String.format(
                                resources.getString(R.string.grid_trade_check_balance),
                                etBuyMoney?.text.toString().trim() + quoteCoin2
                            )
                            DialogHelper.showConfirmDialog(host, lossp, false, object : ConfirmCallback {
                                override fun onConfirm() {
                                    DepositActivity.launcher.open(hostActivity!!, getQuoteCurrency())
                                }
                            }, appContext?.getString(R.string.grid_trade_balance_dialog_title) ?: "", appContext?.getString(R.string.grid_trade_balance_dialog_confirm) ?: "", appContext?.getString(R.string.cancel) ?: "")
                            return false
                        }
                    }
                }
            }
            // The same switch governs the sell side. When it is on, the sell amount is mandatory,
            // must reach baseAmount and must not exceed baseBalance.
            if (switchEqualInvestment?.isChecked == true) {
                // The sell amount is required here even when sellCount is zero, mirroring the buy
                // side.
                if (etSellMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),baseCoin2.toString()))
                    return false
                }
                if (!etSellMoney?.text.toString().trim().isEmptyInput()) {  //判断金额是否合理
                    // Example: with baseAmount "0.002", a sell of "0.001" fails, and the toast
                    // shows 0.002 with the base coin.
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseAmount) == -1) {
                        ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),baseAmount + baseCoin2))
                        return false
                    }
                }
                if (showDialog) {
                    // A sell amount over baseBalance opens the deposit dialog for the base
                    // currency.
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseBalance) == 1) { //币对可用余额
                        val host = hostActivity ?: return false
                        val loss = String.format(
                            resources.getString(R.string.grid_trade_check_balance),
                            etSellMoney?.text.toString().trim() + baseCoin2
                        )
                        DialogHelper.showConfirmDialog(host, loss, false,object : ConfirmCallback {
                            override fun onConfirm() {
                                DepositActivity.launcher.open(hostActivity!!, getBaseCurrency())
                            }
                        }, appContext?.getString(R.string.grid_trade_balance_dialog_title)?:"", appContext?.getString(R.string.grid_trade_balance_dialog_confirm)?:"", appContext?.getString(R.string.cancel)?:"")
                        return false
                    }
                }
            }
            else {
                // With equal investment off, a blank or zero sell amount passes unchecked.
                if (!etSellMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") != 0) {
                    //判断金额是否合理
                    if (!etSellMoney?.text.toString().trim().isEmptyInput()) {
                        if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(), baseAmount) == -1) {
                            ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min), baseAmount + baseCoin2))
                            return false
                        }
                    }
                    if (showDialog) {
                        if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseBalance) == 1) { //币对可用余额
                            val host = hostActivity ?: return false
                            val loss = String.format(
                                resources.getString(R.string.grid_trade_check_balance),
                                etSellMoney?.text.toString().trim() + baseCoin2
                            )
                            DialogHelper.showConfirmDialog(host, loss, false,object : ConfirmCallback {
                                override fun onConfirm() {
                                    DepositActivity.launcher.open(hostActivity!!, getBaseCurrency())
                                }
                            }, appContext?.getString(R.string.grid_trade_balance_dialog_title)?:"", appContext?.getString(R.string.grid_trade_balance_dialog_confirm)?:"", appContext?.getString(R.string.cancel)?:"")
                            return false
                        }
                    }
                }
            }
            // When isUnilateralTransaction is 0, the two sides may differ by at most diffNum
            // levels, and a missing diffNum counts as 0. Example: buyCount 5, sellCount 2 and
            // diffNum 2 give 3 > 2, which fails.
            if (tradeGridAiBean?.symbolInfo?.isUnilateralTransaction == 0 &&
                    Math.abs(buyCount - sellCount) > (tradeGridAiBean?.symbolInfo?.diffNum?:0)) {
                ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_unilateral_transaction),"${tradeGridAiBean?.symbolInfo?.diffNum}"))
                return false
            }
        } else {
            //买入金额不能为空
            if (etBuyMoney?.text.toString().trim().isEmptyInput() && etSellMoney?.text.toString().trim().isEmptyInput()) {
                // AI branch: the prices, space and counts come from aiInfo, so there are no price,
                // space or count checks, and the amount rules start at once.
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_pl_empty))
                return false
            }
            if (!etBuyMoney?.text.toString().trim().isEmptyInput() && !etSellMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") == 0 && BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") == 0) {
                //您输入的数量过少,买入数量必须大于
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                return false
            }
            // With aiBuyLevels above zero and gridLevels at zero, the buy amount must be
            // filled and non-zero.
            if (aiBuyLevels > 0 && gridLevels == 0) {
                if (etBuyMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),quoteCoin2.toString()))
                    return false
                }
                if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") == 0) {
                    //您输入的数量过少,买入数量必须大于
                    ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                    return false
                }
            }
            // The mirror case: gridLevels above zero and aiBuyLevels at zero require a filled,
            // non-zero sell amount.
            if (gridLevels > 0 && aiBuyLevels == 0) {
                if (etSellMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),baseCoin2.toString()))
                    return false
                }
                if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") == 0) {
                    //您输入的数量过少,买入数量必须大于
                    ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_check_pl_zero))
                    return false
                }
            }
            // Equal investment on in AI mode: the buy amount is required and must be at least
            // buyAmount. Example: minSingleTrade "10" and aiBuyLevels 4 give 40, so "35" fails.
            if (switchEqualInvestment?.isChecked == true) {  //判断金额是否合理
                if (etBuyMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),quoteCoin2.toString()))
                    return false
                }
                if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),buyAmount) == -1) {
                    //买入金额范围不能小于
                    ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),buyAmount + quoteCoin2))
                    return false
                }
                // The balance check runs only when showDialog is set, as in the manual branch.
                if (showDialog) {
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),quoteBalance) == 1) { //币对可用余额
                        val host = hostActivity ?: return false
                        val lossp = String.format(
                            resources.getString(R.string.grid_trade_check_balance),
                            etBuyMoney?.text.toString().trim() + quoteCoin2
                        )
                        DialogHelper.showConfirmDialog(host, lossp, false, object : ConfirmCallback {
                            override fun onConfirm() {
                                DepositActivity.launcher.open(hostActivity!!, getQuoteCurrency())
                            }
                        }, appContext?.getString(R.string.grid_trade_balance_dialog_title) ?: "", appContext?.getString(R.string.grid_trade_balance_dialog_confirm) ?: "", appContext?.getString(R.string.cancel) ?: "")
                        return false
                    }
                }
            } else {
                // Switch off: a blank or zero buy amount passes without the minimum check or the
                // balance check.
                if (!etBuyMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),"0") != 0) {
                    //判断金额是否合理
                    if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),buyAmount) == -1) {
                        ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),buyAmount + quoteCoin2))
                        return false
                    }
                    if (showDialog) {
                        if (BigDecimalUtils.compareTo(etBuyMoney?.text.toString().trim(),quoteBalance) == 1) { //币对可用余额
                            val host = hostActivity ?: return false
                            val lossp = String.format(
                                resources.getString(R.string.grid_trade_check_balance),
                                etBuyMoney?.text.toString().trim() + quoteCoin2
                            )
                            DialogHelper.showConfirmDialog(host, lossp, false, object : ConfirmCallback {
                                override fun onConfirm() {
                                    DepositActivity.launcher.open(hostActivity!!, getQuoteCurrency())
                                }
                            }, appContext?.getString(R.string.grid_trade_balance_dialog_title) ?: "", appContext?.getString(R.string.grid_trade_balance_dialog_confirm) ?: "", appContext?.getString(R.string.cancel) ?: "")
                            return false
                        }
                    }
                }
            }
            // In AI mode the sell side's lower bound is baseLossMin rather than baseAmount.
            if (switchEqualInvestment?.isChecked == true) {
                if (etSellMoney?.text.toString().trim().isEmptyInput()) {
                    //请输入有效的买入金额
                    ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_empty_1),baseCoin2.toString()))
                    return false
                }
                if (!etSellMoney?.text.toString().trim().isEmptyInput()) {
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseLossMin) == -1) {
                        ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),baseLossMin + baseCoin2))
                        return false
                    }
                }
                if (showDialog) {
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseBalance) == 1) { //币对可用余额
                        val host = hostActivity ?: return false
                        val loss = String.format(
                            resources.getString(R.string.grid_trade_check_balance),
                            etSellMoney?.text.toString().trim() + baseCoin2
                        )
                        DialogHelper.showConfirmDialog(host, loss, false,object : ConfirmCallback {
                            override fun onConfirm() {
                                DepositActivity.launcher.open(hostActivity!!, getBaseCurrency())
                            }
                        }, appContext?.getString(R.string.grid_trade_balance_dialog_title)?:"", appContext?.getString(R.string.grid_trade_balance_dialog_confirm)?:"", appContext?.getString(R.string.cancel)?:"")
                        return false
                    }
                }
            } else {
                // Switch off: only a filled, non-zero sell amount is checked, first against
                // baseLossMin and then, with showDialog, against baseBalance.
                if (!etSellMoney?.text.toString().trim().isEmptyInput() && BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),"0") != 0) {
                    if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseLossMin) == -1) {
                        ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_check_pl_min),baseLossMin + baseCoin2))
                        return false
                    }
                    if (showDialog) {
                        if (BigDecimalUtils.compareTo(etSellMoney?.text.toString().trim(),baseBalance) == 1) { //币对可用余额
                            val host = hostActivity ?: return false
                            val loss = String.format(
                                resources.getString(R.string.grid_trade_check_balance),
                                etSellMoney?.text.toString().trim() + baseCoin2
                            )
                            DialogHelper.showConfirmDialog(host, loss, false,object : ConfirmCallback {
                                override fun onConfirm() {
                                    DepositActivity.launcher.open(hostActivity!!, getBaseCurrency())
                                }
                            }, appContext?.getString(R.string.grid_trade_balance_dialog_title)?:"", appContext?.getString(R.string.grid_trade_balance_dialog_confirm)?:"", appContext?.getString(R.string.cancel)?:"")
                            return false
                        }
                    }
                }
            }
            // Same limit as the other branch, measured between aiBuyLevels and gridLevels
            // instead of the buy and sell counts.
            if (tradeGridAiBean?.symbolInfo?.isUnilateralTransaction == 0 &&
                Math.abs(aiBuyLevels - gridLevels) > (tradeGridAiBean?.symbolInfo?.diffNum?:0)) {
                ResultToastUtil.showToast(false, String.format(resources.getString(R.string.grid_trade_unilateral_transaction),"${tradeGridAiBean?.symbolInfo?.diffNum}"))
                return false
            }
        }
        // Reached only when no rule above has returned false.
        return true
    }








    /**
     * Available quote coin balance, formatted in refreshBalance. It is "0" until the first balance
     * reply, so before then any positive quote amount exceeds it.
     */
    private var quoteBalance: String = "0"
    /**
     * 1-based page of the order list. reloadOrders resets it and onLoadMoreRequested advances it.
     */
    private var pageNum: Int = 1


    /**
     * The KLineAdapter is built on first access through klineAdapter, not when the fragment is
     * constructed.
     */
    private val klineLazy = lazy { KLineAdapter() }
    /**
     * The chart setup, updateKLineData and the socket pushes all use this getter, so they share
     * one adapter.
     */
    private val klineAdapter: KLineAdapter get() = klineLazy.value


    /**
     * Clears the high price, low price and count inputs found by ViewIds, then calls resetInputs
     * for the amount pair.
     */
    private fun clearInputs() {
        view?.findViewById<EditText>(ViewIds.et_grid_high_price)?.setText("")
        view?.findViewById<EditText>(ViewIds.et_grid_low_price)?.setText("")
        view?.findViewById<EditText>(ViewIds.et_grid_count)?.setText("")
        resetInputs()
    }

    /**
     * Empties both amount fields through the setters that detach their watchers, then resets both
     * containers to the unfocused background so no error colour is left from earlier input.
     */
    private fun resetInputs() {
        setPriceText("")
        setAmountText("")
        view?.findViewById<LinearLayout>(ViewIds.ll_grid_price)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
        view?.findViewById<LinearLayout>(ViewIds.ll_grid_amount)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
    }

    private fun setPriceText(price: String?) {
        // The price field carries priceWatcher. Detaching it while the text is set
        // programmatically keeps this write from triggering the watcher, and so from looping back
        // into the amount field.
        view?.findViewById<EditText>(ViewIds.et_grid_price)?.removeTextChangedListener(priceWatcher)
        view?.findViewById<EditText>(ViewIds.et_grid_price)?.setText(price)
        view?.findViewById<EditText>(ViewIds.et_grid_price)?.addTextChangedListener(priceWatcher)
    }

    private fun setAmountText(amount: String?) {
        // Same guard as setPriceText: amountWatcher sits on the amount field and is detached for
        // the duration of the write.
        view?.findViewById<EditText>(ViewIds.et_grid_amount)?.removeTextChangedListener(amountWatcher)
        view?.findViewById<EditText>(ViewIds.et_grid_amount)?.setText(amount)
        view?.findViewById<EditText>(ViewIds.et_grid_amount)?.addTextChangedListener(amountWatcher)
    }

    /**
     * Puts placeholders in the price summary and a neutral text colour on the change figures, so
     * values from the previous symbol do not stay on screen until the next ticker.
     */
    private fun resetSummaryViews() {
        view?.findViewById<TextView>(ViewIds.tv_grid_rose)?.setText("--")
        view?.findViewById<TextView>(ViewIds.tv_grid_rose)?.setTextColor(resources.getColor(R.color.text_color))
        view?.findViewById<TextView>(ViewIds.tv_grid_latest_price)?.setText("--")
        view?.findViewById<TextView>(ViewIds.tv_grid_latest_rose)?.setText("--")
        view?.findViewById<TextView>(ViewIds.tv_grid_latest_rose)?.setTextColor(resources.getColor(R.color.text_color))
        view?.findViewById<TextView>(ViewIds.tv_grid_high)?.setText("--")
        view?.findViewById<TextView>(ViewIds.tv_grid_low)?.setText("--")
    }

    /**
     * Loads the available balances for symbol. A logged-out user sees zero for both coins, while
     * baseBalance and quoteBalance keep their previous values. An empty symbol returns without a
     * request.
     */
    private fun refreshBalance() {
        if (!LoginManager.checkLogin(context, false)) {
            view?.findViewById<TextView>(ViewIds.tv_grid_balance)?.text =
                String.format(resources.getString(R.string.grid_trade_balance), "0$quoteCoin2", "0$baseCoin2")
            return
        }
        if (!StringUtil.isNotEmpty(symbol)) {
            return
        }
        addDisposable(GridApi.getGridBalance(symbol, callback = object :
            ApiCallback() {
            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                ResultToastUtil.showToast(false, message)
            }

            override fun onSuccess(jsonObject: JSONObject) {
                jsonObject.optJSONObject("data")?.let {
                    // Each balance is formatted with the precision SymbolSplitter reports for its
                    // coin before it is stored and shown.
                    val baseLength = SymbolSplitter.getPrecision(baseCoin2)
                    baseBalance = PriceFormatter.formatPrice(it.optString("baseCoinBalance") ?: "0", baseLength)

                    val quoteLength = SymbolSplitter.getPrecision(quoteCoin2)
                    quoteBalance = PriceFormatter.formatPrice(it.optString("countCoinBalance") ?: "0", quoteLength)

                    view?.findViewById<TextView>(ViewIds.tv_grid_balance)?.text =
                        String.format(
                            resources.getString(R.string.grid_trade_balance),
                            "$quoteBalance$quoteCoin2",
                            "$baseBalance$baseCoin2"
                        )
                }
            }
        }))
    }

    /**
     * Quote-side counterpart of showWarning. It writes tv_grid_warning with the value followed by
     * quoteCoin2, and picks the template by switch_grid_mode. Callers pass buyAmount with
     * aiBuyLevels, or investAmount with buyCount. Any path that reaches the end hides the warning.
     */
    private fun updateWarning(value: String, entrustCount: Int = 0) {
        // With aiMode set, the warning shows only for a positive value. The mode switch
        // picks the "min" text when checked and the "suggest" text otherwise.
        if (aiMode) {
            if (view?.findViewById<Switch>(ViewIds.switch_grid_mode)?.isChecked == true) {
                if (!isEmptyInput(value) && BigDecimalUtils.compare(value, "0") == 1) {
                    setWarningVisible2(true)
                    view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.setText(
                        String.format(resources.getString(R.string.grid_trade_warning_min), "$value$quoteCoin2", entrustCount.toString())
                    )
                    return
                }
            } else if (!isEmptyInput(value) && BigDecimalUtils.compare(value, "0") == 1) {
                setWarningVisible2(true)
                view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.setText(
                    String.format(resources.getString(R.string.grid_trade_warning_suggest), "$value$quoteCoin2", entrustCount.toString())
                )
                return
            }
        } else {
            // Without aiMode, the warning shows whenever high price, low price and count
            // are all filled, whatever the value is.
            val isNotEmptyValue = !isEmptyInput(view?.findViewById<EditText>(ViewIds.et_grid_high_price)?.text.toString()) &&
                    !isEmptyInput(view?.findViewById<EditText>(ViewIds.et_grid_low_price)?.text.toString()) &&
                    !isEmptyInput(view?.findViewById<EditText>(ViewIds.et_grid_count)?.text.toString())

            if (isNotEmptyValue) {
                if (view?.findViewById<Switch>(ViewIds.switch_grid_mode)?.isChecked == true) {
                    setWarningVisible2(true)
                    view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.setText(
                        String.format(resources.getString(R.string.grid_trade_warning_min), "$value$quoteCoin2", entrustCount.toString())
                    )
                } else {
                    setWarningVisible2(true)
                    view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.setText(
                        String.format(resources.getString(R.string.grid_trade_warning_suggest), "$value$quoteCoin2", entrustCount.toString())
                    )
                }
                return
            }
        }

        // Reached for a blank or non-positive value in AI mode, or for a blank range input in
        // manual mode.
        setWarningVisible2(false)
    }

    /**
     * Same pattern as setWarningVisible, applied to the tv_grid_warning text and its container.
     * The container goes GONE only when tv_grid_tip is INVISIBLE.
     */
    private fun setWarningVisible2(visible: Boolean) {
        if (visible) {
            view?.findViewById<LinearLayout>(ViewIds.ll_grid_warning)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(ViewIds.tv_grid_warning)?.visibility = View.INVISIBLE

            // the container is hidden only when the tip beside the warning is hidden too
            val isInvisible2 = view?.findViewById<TextView>(ViewIds.tv_grid_tip)?.visibility == View.INVISIBLE
            if (isInvisible2) {
                view?.findViewById<LinearLayout>(ViewIds.ll_grid_warning)?.visibility = View.GONE
            }
        }
    }

    /**
     * Reacts to a symbol chosen elsewhere. A null or unchanged symbol does nothing. Otherwise it
     * records the grid symbol, swaps the socket subscriptions, reloads config, balance and orders,
     * and clears the inputs. loaded is cleared before loadGridInfo, so that call returns at once
     * and grid info loads on the next ticker.
     */
    private fun switchSymbol(newSymbol: String?) {
        if (newSymbol == null) {
            return
        }
        if (newSymbol != symbol) {
            PublicInfoDataService.getInstance().setGridSymbol(newSymbol)

            resetSummaryViews()
            if (StringUtil.isNotEmpty(symbol))
                // Sent before loadSymbolInfo runs, while symbol still names the previous pair. It
                // passes false as the second argument, where the new pair's message below uses the
                // default.
                this.sendSocketSubscription(KeyUtils.getTickerMessage(symbol, false))
            // false skips the symbol-list membership check in loadSymbolInfo.
            loadSymbolInfo(false)
            if (StringUtil.isNotEmpty(newSymbol)) {
                // The new pair gets both a ticker message and a K-line message built with
                // klineInterval.
                this.sendSocketSubscription(KeyUtils.getTickerMessage(newSymbol))
                this.sendSocketSubscription(KeyUtils.getKLineMessage(newSymbol, klineInterval).json)
            }
            loaded = false
            refreshBalance()

            clearInputs()
            loadGridInfo()
            reloadOrders()
        }
    }

    /**
     * Stops one grid order. If the reply's data has a positive errorNum, that count is shown in a
     * message dialog, and orders and balance refresh only after the user confirms; with no host
     * activity nothing refreshes. An errorNum of zero toasts success and refreshes at once. A
     * failed request shows a fixed error toast.
     */
    private fun cancelOrder(orderId: String) {
        addDisposable(GridApi.cancelGridOrder(orderId, symbol, object : ApiCallback() {
            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                ResultToastUtil.showToast(false, resources.getString(R.string.grid_trade_cancel_failed))
            }

            override fun onSuccess(jsonObject: JSONObject) {
                jsonObject.optJSONObject("data")?.let {
                    val num = it.optInt("errorNum")
                    if (num > 0) {
                        val message = String.format(resources.getString(R.string.grid_trade_cancel_suc_num), num)
                        val hostActivity = getHostActivity() ?: return
                        DialogHelper.showMessageDialog(hostActivity, message,
                            object : DialogHelper.ConfirmCallback {
                                override fun onConfirm() {
                                    reloadOrders()
                                    refreshBalance()
                                }
                            },
                            resources.getString(R.string.grid_trade_cancel_suc_title),
                            resources.getString(R.string.lend_home_dialog_confirm)
                        )
                    } else {
                        ResultToastUtil.showToast(true, resources.getString(R.string.grid_trade_cancel_success))
                        reloadOrders()
                        refreshBalance()
                    }
                }
            }
        }))
    }

    /**
     * Fetches one page of grid orders. When logged out, the list is emptied and nothing is
     * requested; setNewData is called only if the list had items. Only page one shows the loading
     * dialog and replaces the list; later pages append or end the load-more footer. With
     * switch_current_symbol checked, the request is limited to symbol.
     */
    private fun loadOrders() {
        if (!LoginManager.checkLogin(getMActivity(), false)) {
            if (orderList.size > 0) {
                orderList.clear()
                orderAdapter?.setNewData(orderList)
            }
            return
        }
        if (pageNum == 1) {
            showLoadingDialog()
        }

        addDisposable(
            GridApi.getGridOrderList(
                pageNum, pageSize, 0,
                if (view?.findViewById<Switch>(ViewIds.switch_current_symbol)?.isChecked == true) symbol else "", object : ApiCallback() {
                    override fun onFailure(code: Int, message: String?) {
                        super.onFailure(code, message)
                        ResultToastUtil.showToast(false, message)
                    }

                    override fun onSuccess(jsonObject: JSONObject) {
                        if (pageNum == 1) {
                            closeLoadingDialog()
                            jsonObject.optJSONObject("data")?.let {
                                try {
                                    // clear() empties the previous list object before the field
                                    // points at the parsed orders and hands them to the adapter.
                                    val history = Gson().fromJson(it.toString(), TradeGridBean::class.java)

                                    orderList.clear()
                                    orderList = history.orders
                                    orderAdapter?.setNewData(orderList)
                                } catch (e: JsonParseException) {
                                    ResultToastUtil.showToast(false, resources.getString(R.string.warn_data_parse_failed))
                                }
                            }
                        } else {
                            jsonObject.optJSONObject("data")?.let {
                                try {
                                    val history = Gson().fromJson(it.toString(), TradeGridBean::class.java)

                                    // A later page with orders is added to the list and shown, then
                                    // loadMoreComplete is called; an empty page calls loadMoreEnd instead.
                                    if (history.orders.size > 0) {
                                        orderAdapter?.addData(history.orders)
                                        orderAdapter?.loadMoreComplete()
                                    } else {
                                        orderAdapter?.loadMoreEnd()
                                    }
                                } catch (e: JsonParseException) {
                                    ResultToastUtil.showToast(false, resources.getString(R.string.warn_data_parse_failed))
                                }
                            }
                        }
                    }
                }
            )
        )
    }

    /**
     * Turns grid trading on for the user; on success UserDataService records it. Called when the
     * agreement dialog is confirmed. Nothing happens for a logged-out user.
     */
    private fun enableGridTrading() {
        if (!LoginManager.checkLogin(getMActivity(), false)) {
            return
        }
        showLoadingDialog()
        addDisposable(
            GridApi.setGridSwitch(
                1,
                object : ApiCallback() {
                    override fun onSuccess(jsonObject: JSONObject) {
                        closeLoadingDialog()
                        UserDataService.getInstance().setGridOpened(true)
                    }
                }
            )
        )
    }

    /**
     * Restarts paging: page 1, an empty list, then loadOrders, which for page one shows the
     * loading dialog and replaces the data.
     */
    private fun reloadOrders() {
        pageNum = 1
        orderList.clear()
        loadOrders()
    }

    /**
     * Creates a grid order from a ready value string through GridApi.createGridOrder. On success
     * it toasts, reloads orders and balance, then either fills both amounts with the AI minimums
     * or clears the manual inputs.
     */
    fun submitOrder(value: String) {
        addDisposable(
            GridApi.createGridOrder(value, object : ApiCallback(getMContext()) {
                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    ResultToastUtil.showToast(false, message)
                }

                override fun onSuccess(jsonObject: JSONObject) {
                    ResultToastUtil.showToast(true, resources.getString(R.string.grid_trade_submit_order_success))

                    reloadOrders()
                    refreshBalance()

                    // In AI mode the AI minimums are filled in again; otherwise the panel is
                    // reset.
                    if (aiSelected) {
                        setPriceText(buyAmount)
                        setAmountText(baseLossMin)
                    } else {
                        clearInputs()
                    }
                }
            })
        )
    }







    // 最多保留的 K 线条数
    private val maxKLineCount = 500


    /**
     * Builds and sends the createGrid request. Blank or zero investments are sent as "0". The step
     * goes from percent to a fraction, so "0.8" becomes 0.008. AI mode takes prices and step from
     * aiInfo with priceType "2"; manual mode reads the range and step inputs with "1". The caller
     * passes the mining switch of symbolInfo as isTerm.
     */
    private fun submitGridOrder(isTerm: Boolean) {
        val baseInvest = et_base_invest?.text.toString().let {
            if (isEmptyInput(it.trim()) || BigDecimalUtils.compare(it.trim(), "0") == 0) "0" else it.trim()
        }
        val quoteInvest = et_quote_invest?.text.toString().let {
            if (isEmptyInput(it.trim()) || BigDecimalUtils.compare(it.trim(), "0") == 0) "0" else it.trim()
        }
        var lowerPainPrice: String
        var upperPainPrice: String
        var stepPercent: String
        var apiCallback: ApiCallback
        var priceType: String

        if (aiMode) {
           stepPercent = BigDecimalUtils.formatPlain(BigDecimalUtils.div(
               tradeGridAiBean?.aiInfo?.stepPercent ?: "0",
               "100"
           ).toPlainString()).toString()
            lowerPainPrice = tradeGridAiBean?.aiInfo?.priceMin ?: "0"
            upperPainPrice = tradeGridAiBean?.aiInfo?.priceMax ?: "0"
            priceType = "2"
            apiCallback=AiParamsCallback(this,quoteInvest,baseInvest,getMActivity())
        }else{
            lowerPainPrice = et_range_low?.text.toString().trim()
            upperPainPrice = et_range_high?.text.toString().trim()
            stepPercent = BigDecimalUtils.formatPlain(BigDecimalUtils.div(
                et_step?.text.toString().trim(),
                "100"
            ).toPlainString()).toString()
            priceType = "1"
            apiCallback=ManualParamsCallback(this,quoteInvest,baseInvest,getMActivity())
        }
        addDisposable(
            GridApi.createGrid(
                baseCoin.lowercase(Locale.getDefault()),
                quoteCoin.lowercase(Locale.getDefault()),
                symbol,
                lowerPainPrice,
                upperPainPrice,
                stepPercent,
                quoteInvest,
                baseInvest,
                priceType,
                isTerm,
                apiCallback
            )
        )
    }

    /**
     * Fetches grid and AI parameters for symbol, returning at once for an empty symbol or while
     * loaded is false. On success it stores tradeGridAiBean, binds the AI values, picks the AI or
     * manual tab, and sets the mining rows and the confirm button text. A parse failure toasts and
     * stops before anything is bound.
     */
    private fun loadGridInfo() {
        if (isEmptyInput(symbol) || !loaded) return

        showLoadingDialog()
        addDisposable(GridApi.getGridInfo(symbol, object : ApiCallback() {
            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                ResultToastUtil.showToast(false,msg)
            }
            override fun onSuccess(jsonObject: JSONObject) {
                closeLoadingDialog()
                jsonObject.optJSONObject("data")?.let { data ->
                    try {
                    tradeGridAiBean = Gson().fromJson(data.toString(), TradeGridAIBean::class.java)
                    } catch (e: JsonParseException) {
                        ResultToastUtil.showToast(false, resources.getString(R.string.warn_data_parse_failed))
                        return
                    }
                    bindAiInfo()
                    // An isOpenAi of 0 hides the AI tab and forces the manual one. Checking
                    // rb_manual_grid fires the rig_toggle_group listener if it was not already
                    // checked, which sets aiSelected to false. recalculateGrid then refreshes the
                    // manual values either way.
                    if (tradeGridAiBean?.symbolInfo?.isOpenAi == 0) {
                        rb_ai_grid?.visibility = android.view.View.GONE
                        rb_manual_grid?.isChecked = true
                        recalculateGrid()
                        setWarningVisible(false)
                        setWarningVisible2(false)
                    } else {
                        rb_ai_grid?.visibility = android.view.View.VISIBLE
                        // bindAiInfo runs a second time here. The tab then follows the current
                        // aiSelected instead of returning to AI.
                        bindAiInfo()
                        // The AI tab is selected only while AI mode is on; otherwise
                        // manual mode is forced, as when AI is off.
                        if (aiSelected) rb_ai_grid?.isChecked = true
                        else{
                            rb_manual_grid?.isChecked = true
                            recalculateGrid()
                            setWarningVisible(false)
                            setWarningVisible2(false)
                        }
                    }
                    // The mineral switch is set on for every reply, whatever miningSwitch says.
                    sw_grid_mineral?.isChecked = true

                    // With mining on, the mining rows show and a logged-in user sees the mining
                    // text on the button. With mining off, the rows hide and the button shows the
                    // plain confirm text. Logged-out users get the login text in both cases.
                    if (tradeGridAiBean?.symbolInfo?.miningSwitch == true) {
                        tv_grid_mineral_title?.visibility = android.view.View.VISIBLE
                        tv_grid_mineral_rate?.visibility = android.view.View.VISIBLE
                            if (!LoginManager.checkLogin(getMContext(),false)){
                                btnConfirm?.setTextContent((resources.getString(R.string.sl_str_login_register)))
                        }else{
                                btnConfirm?.setTextContent( resources.getString(R.string.grid_mineral_login))
                            }
                    }else{
                        tv_grid_mineral_title?.visibility = android.view.View.GONE
                        tv_grid_mineral_rate?.visibility = android.view.View.GONE
                        if (LoginManager.checkLogin(getMContext(),false)){
                            btnConfirm?.setTextContent( resources.getString(R.string.common_text_btnConfirm))
                        } else btnConfirm?.setTextContent((resources.getString(R.string.sl_str_login_register)))
                    }
                }
            }
        }))
    }

    /**
     * Replaces the chart's bars with a history reply. Parsing, trimming and
     * KLineDataHelper.process run on a background thread; only the adapter update and the chart
     * refresh go to the UI thread. Afterwards a K-line request for the current symbol and interval
     * is sent from the background thread.
     */
    private fun updateKLineData(message: String) {

        doAsync{
            val jsonObject = JSONObject(message)
            val contentType = object : TypeToken<ArrayList<KLineBean>>() {}.type

            val gson = GsonBuilder().setPrettyPrinting().create()
            val newkLineList = gson.fromJson<ArrayList<KLineBean>>(
                jsonObject.getJSONArray("data").toString(), contentType )

            setKLines(newkLineList)

            // Keep only the newest maxKLineCount bars. For example, 620 bars become indices 120 to
            // 619. The slice is copied into a new ArrayList so the stored list does not depend on
            // the larger list it came from.
            if (getKLines() != null && getKLines()!!.size > maxKLineCount) {
                setKLines(ArrayList(getKLines()!!.subList(getKLines()!!.size - maxKLineCount, getKLines()!!.size)))
            }
            // process runs on the trimmed list, so its results match exactly the bars handed to
            // the adapter.
            KLineDataHelper.process(getKLines())

            uiThread {
                klineAdapter.setData(getKLines())
                kline_chart?.notifyChanged()
                kline_chart?.refreshComplete()

            }
            sendSocketSubscription(KeyUtils.buildKlineRequest(getSymbol(), getMarketType()).json)
        }
    }








    /**
     * Fills the AI panel from tradeGridAiBean and recomputes the AI levels and minimums; nothing
     * happens while the bean is null. It runs on each successful loadGridInfo and when rb_ai is
     * checked, using baseValue as it stands at that moment.
     */
    private fun bindAiInfo() {
        val bean = tradeGridAiBean ?: return
        findViewCached<TextView>(ViewIds.tv_annualized_return)?.text = "${bean.aiInfo?.annualizedReturn}%"
        findViewCached<TextView>(ViewIds.tv_price_region)!!.text =
            "${bean.aiInfo?.priceMin} - ${bean.aiInfo?.priceMax} ${bean.aiInfo?.quoteCoin}"
        findViewCached<TextView>(ViewIds.tv_step_percent)?.text = "${bean.aiInfo?.stepPercent}%"
        // Step percent minus twice the maker fee (in percent)
        aiProfitRate = BigDecimalUtils.subZeroAndDot(
            BigDecimalUtils.sub(
                bean.aiInfo?.stepPercent,
                BigDecimalUtils.mul(
                    BigDecimalUtils.mul(tradeGridAiBean?.maker, "100").toPlainString(),
                    "2"
                ).toPlainString()
            ).toPlainString()
        )
        // Example for the rate above: stepPercent "1.2" and maker "0.002" give 0.2 × 2 = 0.4, and
        // 1.2 − 0.4 = 0.8 before subZeroAndDot; it is shown as a percent.
        findViewCached<TextView>(ViewIds.tv_profit_per_grid)?.text = "$aiProfitRate%"

        // The gap hint shows the allowed space range in percent. A minPriceGap of "0.001" and a
        // maxPriceGap of "0.05" give 0.10 and 5.00 before subZeroAndDot.
        val minPrice = BigDecimalUtils.subZeroAndDot(
            BigDecimalUtils.mulScale(bean.symbolInfo?.minPriceGap, "100", 2).toPlainString()
        )
        val maxPrice = BigDecimalUtils.subZeroAndDot(
            BigDecimalUtils.mulScale(bean.symbolInfo?.maxPriceGap, "100", 2).toPlainString()
        )
        findViewCached<EditText>(ViewIds.et_price_gap)?.hint = "$minPrice% - $maxPrice%"

        findViewCached<TextView>(ViewIds.tv_annualized_return)?.let { textView ->
            textView.textColor = ColorUtil.getMainColor()
        }

        // levelRange gets the live price and the AI range and step. Each half of its result is
        // clamped at zero below, so a negative count never reaches the multiplications.
        val (bScale, lv) = GridLevelMath.levelRange(
            baseValue.toDouble(),
            (bean.aiInfo?.priceMin ?: "0").toDouble(),
            (bean.aiInfo?.priceMax ?: "0").toDouble(),
            (bean.aiInfo?.stepPercent ?: "0").toDouble()
        )
        aiBuyLevels = if (bScale > 0) bScale else 0
        gridLevels = if (lv > 0) lv else 0

        // Example: minSingleTrade "10" and aiBuyLevels 4 give 40, which then goes through
        // divForDown with pricePrecision.
        buyAmount = BigDecimalUtils.divForDown(
            BigDecimalUtils.mul(
                tradeGridAiBean?.symbolInfo?.minSingleTrade,
                aiBuyLevels.toString()
            ).toPlainString(),
            pricePrecision
        ).toPlainString()

        // Example: minSingleTrade "10", gridLevels 2 and baseValue "25000" give 20 and then
        // 0.0008, which then goes through divForDown with amountScale.
        baseLossMin = BigDecimalUtils.divForDown(
            BigDecimalUtils.div(
                BigDecimalUtils.mul(
                    tradeGridAiBean?.symbolInfo?.minSingleTrade,
                    gridLevels.toString()
                ).toPlainString(),
                baseValue
            ).toPlainString(),
            amountScale
        ).toPlainString()
        // The minimums appear as hints in the quote and base inputs; in AI mode submitOrder later
        // writes them in as text.
        findViewCached<EditText>(ViewIds.et_quote_invest)?.hint = buyAmount
        findViewCached<EditText>(ViewIds.et_base_invest)?.hint = baseLossMin

        // The base-side warning comes from baseLossMin and gridLevels, the quote-side one from
        // buyAmount and aiBuyLevels.
        showWarning(baseLossMin, gridLevels)
        updateWarning(buyAmount, aiBuyLevels)
    }

    /**
     * Sets up the order list: the adapter over orderList, the layout manager, item spacing, the
     * empty view, child clicks and load-more paging.
     */
    private fun initOrderList() {
        orderAdapter = GridTradeAdapter(orderList)
        findViewCached<RecyclerView>(ViewIds.rv_grid)!!.layoutManager =
            WrapContentLinearLayoutManager(mActivity)
        findViewCached<RecyclerView>(ViewIds.rv_grid)
            ?.addItemDecoration(SpaceItemDecoration(mActivity, 10, R.color.transparent))
        orderAdapter?.bindToRecyclerView(findViewCached(ViewIds.rv_grid))
        orderAdapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
        findViewCached<RecyclerView>(ViewIds.rv_grid)!!.adapter = orderAdapter
        updateOrderListHeight()

        orderAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A click at a position beyond the current data is ignored, so an item removed
                // since the click never indexes past the list.
                if (position >= adapter.data.size) {
                    return
                }
                when (view.id) {
                    R.id.iv_share -> {
                        val orderBean = adapter.data[position] as TradeGridBean.OrderBean
                        val content = Bundle()
                        content.putSerializable("bean", orderBean)
                        RouteNavigator.navigate("/main/GridTradeShareActivity", content)
                    }
                    R.id.tv_stop -> {
                        val orderBean = adapter.data[position] as TradeGridBean.OrderBean
                        // Stopping asks for confirmation first; only the confirm button calls
                        // cancelOrder with the order id.
                        mActivity?.let { activity ->
                            DialogHelper.showConfirmDialog(
                                activity,
                                resources.getString(R.string.grid_trade_cancel_dialog_content),
                                false,
                                object : DialogHelper.ConfirmCallback {
                                    override fun onConfirm() {
                                        cancelOrder(orderBean.id) // 取消策略
                                    }
                                },
                                mContext?.getString(R.string.grid_trade_cancel_dialog_title)
                                    ?: "",
                                mContext?.getString(R.string.common_text_btnConfirm) ?: "",
                                mContext?.getString(R.string.cancel) ?: ""
                            )
                        }
                    }
                    R.id.tv_desc -> {
                        val orderBean = adapter.data[position] as TradeGridBean.OrderBean
                        val content = Bundle()
                        content.putString("id", orderBean.id)
                        // The coin label joins the two parts of getPair for the order's coins with
                        // a slash, upper-cased, for example BTC/USDT.
                        content.putString(
                            "coin",
                            MarketHelper.CoinPairHelper.getPair(
                                orderBean.baseCoin,
                                orderBean.quoteCoin
                            ).let {
                                "${it.first.toUpperCase()}/${it.second.toUpperCase()}"
                            }
                        )
                        content.putSerializable("bean", orderBean)
                        RouteNavigator.navigate("/main/GridTradeRecordActivity", content)
                    }
                }
            }
        })
        // Reaching the end of rv_grid calls onLoadMoreRequested on this fragment.
        orderAdapter?.setOnLoadMoreListener(this, findViewCached(ViewIds.rv_grid))
        orderAdapter?.setLoadMoreView(DefaultLoadMoreView())
    }

    /**
     * Loads the configuration for the current symbol of PublicInfoDataService and applies it:
     * symbol, coin names, precisions, unit labels and input filters. With showMineFilter true, a
     * symbol missing from MarketHelper.getSymbolList is replaced by the first listed symbol, or by
     * an empty one when the list is empty, and the config is read again.
     */
    @SuppressLint("SetTextI18n")
    private fun loadSymbolInfo(showMineFilter: Boolean = true) {
        configJson = MarketHelper
            .getSymbolConfig(PublicInfoDataService.getInstance().getCurrentSymbol())
        symbol = configJson?.optString("symbol") ?: ""
        if (showMineFilter) {
            val configJsonArray = MarketHelper.getSymbolList()
            var exist = false
            // Linear search by the symbol key; the first match ends the loop.
            for (i in configJsonArray.indices) {
                if (this.symbol == configJsonArray[i].optString("symbol")) {
                    exist = true
                    break
                }
            }
            if (!exist) {
                if (configJsonArray.size > 0) {
                    PublicInfoDataService.getInstance().setCurrentSymbol(configJsonArray[0].optString("symbol"))
                } else {
                    PublicInfoDataService.getInstance().setCurrentSymbol("")
                }
                configJson = MarketHelper
                    .getSymbolConfig(PublicInfoDataService.getInstance().getCurrentSymbol())

                symbol = configJson?.optString("symbol") ?: ""
            }
        }
        val showName = MarketHelper.getMarketName(configJson)
        if (StringUtil.isNotEmpty(showName)) {
            // A name like "ETH/USDT" splits into "ETH" and "USDT". A name without a slash leaves
            // the previous coin names in place.
            if (showName!!.contains("/")) {
                val name: List<String> = showName.split("/")
                baseCoin2 = name[0]
                quoteCoin2 = name[1]
            }
        }

        val showCoinName = MarketHelper.getMarketShowName(configJson)
        if (StringUtil.isNotEmpty(showCoinName)) {
            if (showCoinName!!.contains("/")) {
                val name: List<String> = showCoinName.split("/")
                baseCoin = name[0]
                quoteCoin = name[1]
            }
        }

        pairName = configJson?.optString("showName", "") ?: ""
        // The config supplies the price and volume digit counts, 2 by default; updateTicker
        // instead defaults to 4 for display.
        pricePrecision = (configJson?.optInt("price", 2) ?: 2)
        amountScale = (configJson?.optInt("volume", 2) ?: 2)
        findViewCached<TextView>(ViewIds.tv_symbol)?.text = pairName

        findViewCached<SuperTextView>(ViewIds.stv_upper_price_unit)?.text = quoteCoin2.toUpperCase()
        findViewCached<SuperTextView>(ViewIds.stv_lower_price_unit)?.text = quoteCoin2.toUpperCase()
        findViewCached<SuperTextView>(ViewIds.stv_quote_invest_unit)?.text = quoteCoin2.toUpperCase()
        findViewCached<SuperTextView>(ViewIds.stv_base_invest_unit)?.text = baseCoin2.toUpperCase()

        // Prices and the quote investment are limited to pricePrecision digits, the base
        // investment to amountScale digits, and the price gap to two.
        findViewCached<EditText>(ViewIds.et_upper_price)
            ?.setFilters(arrayOf(DecimalInputFilter(pricePrecision)))
        findViewCached<EditText>(ViewIds.et_lower_price)
            ?.setFilters(arrayOf(DecimalInputFilter(pricePrecision)))
        findViewCached<EditText>(ViewIds.et_quote_invest)
            ?.setFilters(arrayOf(DecimalInputFilter(pricePrecision)))
        findViewCached<EditText>(ViewIds.et_base_invest)
            ?.setFilters(arrayOf(DecimalInputFilter(amountScale)))
        findViewCached<EditText>(ViewIds.et_price_gap)?.setFilters(arrayOf(DecimalInputFilter(2)))
    }





    /**
     * Prepares the K-line view: adapter, style, zero padding, line drawing at width 2, and a label
     * with the date seven days back plus a seven-day tag.
     */
    private fun initKLineChart() {
        // K线相关的配置
        v_kline?.setAdapter(klineAdapter)
        v_kline?.resetChart()
        v_kline?.initChartStyle()
        v_kline?.setTopPadding(0)
        v_kline?.setBottomPadding(0)
        v_kline.setMainDrawLine(true)
        v_kline.refreshDraw()
        v_kline.setLineWidth(2f)
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still fits in an Int before it is
        // subtracted from the Long time.
        tv_kline.text =
            DateUtil.formatDate(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000) + " | " + "7日"

    }



    /**
     * Wires up every control of the page: history, preview, launch, fund, the mode tabs, the
     * equal-investment switch, the range watchers, the amount watchers, the auto switch and the
     * mining explanation.
     */
    private fun bindClickListeners() {

        // The history page opens only when checkLogin, called with true, passes.
        layout_trade_history?.setOnClickListener { v: View? ->
            if (!LoginManager.checkLogin(
                    getHostActivity(),
                    true
                )
            ) return@setOnClickListener
            RouteNavigator.navigate("/main/GridTradeHistoryActivity", Bundle())
        }

        // The preview uses checkInput(false), so the amount minimums apply but the balance dialogs
        // do not.
        tv_one_click_config?.setOnClickListener {
            if (checkInput(false)) {
                // Blank or zero investments become "0", the same rule submitGridOrder applies.
                val quoteInvest = rig_third_input?.text.toString().trim().let {
                    if (isEmptyInput(it) || BigDecimalUtils.compare(
                            it,
                            "0"
                        ) == 0
                    ) "0" else it
                }
                val baseInvest = rig_fourth_input?.text.toString().trim().let {
                    if (isEmptyInput(it) || BigDecimalUtils.compare(
                            it,
                            "0"
                        ) == 0
                    ) "0" else it
                }
                // aiSelected is true only after rb_ai is checked. That branch takes the range
                // and step from tradeGridAiBean.aiInfo with mode "2", and missing values fall back to
                // "0".
                if (aiSelected) {
                    // Example: a stepPercent of "0.8" from aiInfo becomes 0.008 after division by
                    // 100, then goes through formatDecimal.
                    val stepPercent =
                        BigDecimalUtils.formatDecimal(BigDecimalUtils.divide(tradeGridAiBean?.aiInfo?.stepPercent ?: "0","100").toPlainString()).toString()
                    requestPreview(
                        tradeGridAiBean?.aiInfo?.priceMin ?: "0",
                        tradeGridAiBean?.aiInfo?.priceMax ?: "0",
                        stepPercent,
                        baseInvest,
                        quoteInvest,
                        "2"
                    )

                } else {
                    // The manual step comes from et_custom_space as a percent, so "1.5" becomes
                    // 0.015.
                    val stepPercent = BigDecimalUtils.formatDecimal(BigDecimalUtils.divide(et_custom_space?.text.toString().trim(),"100").toPlainString()).toString()
                    requestPreview(
                        et_min_price?.text.toString().trim(),
                        et_max_price?.text.toString().trim(),
                        stepPercent,
                        baseInvest,
                        quoteInvest,
                        "1"
                    )

                }

            }
        }


        tv_grid_launch_btn?.setEnable(true)
        // Launch: a login check with true, then the full checkInput with its balance dialogs, then
        // submitGridOrder with miningSwitch, or false when that is absent.
        tv_grid_launch_btn?.setListener(object : CommonlyUsedButton.ButtonActionListener {
            override fun onAction() {
                if (!LoginManager.checkLogin(
                        getHostActivity(),
                        true
                    )
                ) return
                if (checkInput()) submitGridOrder(tradeGridAiBean?.symbolInfo?.miningSwitch ?: false)
            }
        })

        layout_rig_fund?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                RouteNavigator.openFund(getSymbol(),"grid")
            }
        })

        // Tab change. rb_ai shows the AI panel, prints aiProfitRate with a percent sign, clears
        // the inputs and recomputes the AI values. rb_custom shows the manual panel, prints
        // profitRate ("--" without a percent sign), clears the inputs and recomputes the manual
        // grid. resetInputs runs before the recomputation, so no derived text survives the switch.
        rig_toggle_group?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_ai -> {
                    aiSelected = true
                    layout_grid_diy_param?.visibility = View.GONE
                    layoutAi?.visibility = View.VISIBLE
                    tv_rig_settled_profit_rate?.text =
                        "${getAiProfitRate()}%"
                    resetInputs()
                    bindAiInfo()
                }

                R.id.rb_custom -> {
                    aiSelected = false
                    layout_grid_diy_param?.visibility = View.VISIBLE
                    layoutAi?.visibility = View.GONE
                    tv_rig_settled_profit_rate?.text = if(getProfitRate() == "--") getProfitRate() else "${getProfitRate()}%"
                    resetInputs()
                    recalculateGrid()

                }
            }
        }

        // Equal-investment switch. Turning it on shows the open image and the lock icon, clears
        // the inputs and redraws both warnings with the current mode's minimums and counts.
        // Turning it off does the same with the closed image and the unlock icon, unless
        // isEqualInvestment is 0.
        switch_bt?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                buttonView.setBackgroundResource(R.mipmap.open)
                iv_rig_secret_flag?.setImageResource(R.drawable.icon_grid_lock)
                resetInputs()
                if (aiSelected) {
                    updateWarning(
                        buyAmount,
                        getOrderCount()
                    )
                    showWarning(
                        baseLossMin,
                        getGridLevels()
                    )
                } else {
                    updateWarning(
                        investAmount,
                        getBuyCount()
                    )
                    showWarning(
                        baseAmount,
                        getSellCount()
                    )
                }
            } else {
                // Where isEqualInvestment is 0, the switch is forced back on. Setting isChecked
                // fires this listener again with true, so the on-branch runs, and a toast explains
                // why.
                if (tradeGridAiBean?.symbolInfo?.isEqualInvestment == 0) {
                    switch_bt?.isChecked = true
                    ResultToastUtil.showToast(false,resources.getString(R.string.grid_trade_equal_investment))
                } else {
                    buttonView.setBackgroundResource(R.mipmap.shut_down)
                    iv_rig_secret_flag?.setImageResource(R.drawable.icon_grid_unlock)
                    resetInputs()
                    if (aiSelected) {
                        updateWarning(buyAmount, getOrderCount())
                        showWarning(baseLossMin, getGridLevels())
                    } else {
                        updateWarning(investAmount, getBuyCount())
                        showWarning(baseAmount, getSellCount())

                    }

                }
            }

        }


        // Watches the min price, max price and space inputs. Each change applies the leading-zero
        // fix to all three fields and then calls recalculateGrid. setText inside afterTextChanged
        // notifies this watcher again, so an input that gets a leading zero runs recalculateGrid
        // twice.
        val textWacher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 输入以 "." 开头时在前面补 0
                val min = et_min_price.text.toString()
                if (!isEmptyInput(min.trim())) {
                    if (et_min_price.text.toString().trim().startsWith(".")) {
                        et_min_price.setText("0" + et_min_price.text.toString().trim())
                        et_min_price.setSelection(et_min_price.text.toString().trim().length)
                    }
                }
                val max = et_max_price.text.toString()
                if (!isEmptyInput(max.trim())) {
                    if (et_max_price.text.toString().trim().startsWith(".")) {
                        et_max_price.setText("0" + et_max_price.text.toString().trim())
                        et_max_price.setSelection(et_max_price.text.toString().trim().length)
                    }
                }

                val amount = et_custom_space.text.toString()
                if (!isEmptyInput(amount.trim())) {
                    if (et_custom_space.text.toString().trim().startsWith(".")) {
                        et_custom_space.setText("0" + et_custom_space.text.toString().trim())
                        et_custom_space.setSelection(et_custom_space.text.toString().trim().length)
                    }
                }

                recalculateGrid()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }


        et_min_price?.addTextChangedListener(textWacher)
        et_max_price?.addTextChangedListener(textWacher)
        et_custom_space?.addTextChangedListener(textWacher)

        // The quote input gets priceWatcher and the base input gets amountWatcher; setPriceText
        // and setAmountText detach these same objects while they write.
        rig_third_input?.addTextChangedListener(priceWatcher)
        rig_fourth_input?.addTextChangedListener(amountWatcher)

        // The auto switch only changes its image and reloads the orders from page one.
        switch_bt_auto?.setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.setBackgroundResource(
                if (isChecked) R.mipmap.open else R.mipmap.shut_down
            )
            reloadOrders()
        }

        // The explanation dialog needs both a host activity and miningExplain; if either is
        // missing it returns without a dialog.
        tv_mining_explain?.setOnClickListener {
            DialogHelper.showMiningExplainDialog(
                getHostActivity() ?: return@setOnClickListener,
                tradeGridAiBean?.symbolInfo?.miningExplain ?: return@setOnClickListener,
                MiningExplainListener()
            )
        }
    }







    // ── socket subscription ──

    private fun sendSocketSubscription(json: String?) {

        // Null messages are dropped, and if SocketClient.getInstance yields null nothing is sent.
        if (json != null) {
            SocketClient.getInstance()?.sendMessage(json)
        }
    }



    override fun getLayoutId(): Int = R.layout.fragment_grid_trade

    // ── Init ─────────────────────────────────────────────────────────



    override fun initView() {
        // Called with no argument, this hides the number warning from the start.
        setWarningVisible()

        // Set pair name and base amount title
        view?.findViewById<TextView>(ViewIds.pairNameText)?.setText(pairName)
        view?.findViewById<TextView>(ViewIds.balanceText)?.let {
            val fmt = resources.getString(R.string.grid_trade_balance)
            it.setText(String.format(fmt, "0" + quoteCoin2, "0" + baseCoin2))
        }
        view?.findViewById<Switch>(ViewIds.gridSwitch)?.isChecked = true

        // When logged out, the start button shows the login text.
        if (!LoginManager.checkLogin(hostActivity, false)) {
            view?.findViewById<CommonlyUsedButton>(ViewIds.startButton)?.setTextContent(resources.getString(R.string.login_action_login))
        }

        // The chart and the list are built before the listeners are wired. loadGridInfo at the end
        // returns at once unless a ticker has already set loaded.
        initKLineChart()
        initOrderList()
        bindClickListeners()
        observeTradeEvents()
        refreshBalance()
        loadGridInfo()
    }

    /**
     * Subscribes to EventCenter. Only successful messages of type 5 that carry data reach
     * switchSymbol, and that data is cast to String.
     */
    private fun observeTradeEvents() {
        EventCenter.observe(Observer<EventMessage> { eventMessage ->
            if (eventMessage != null && eventMessage.isSuccess) {
                when (eventMessage.type) {
                    // type 5 carries the newly selected symbol
                    5 -> eventMessage.data?.let { switchSymbol(it as String) }
                }
            }
        })
    }


    /**
     * Subscribes to the ticker and the K-line of the current symbol. An empty symbol is logged and
     * nothing is sent.
     */
    private fun fetchSymbolQuotes() {
        if (!StringUtil.isNotEmpty(symbol)) { LogUtil.d("GridTradeFragment", "symbol is null"); return }
        sendSocketSubscription(KeyUtils.getTickerMessage(symbol))
        sendSocketSubscription(
            KeyUtils.getKLineMessage(
                symbol,
                klineInterval
            ).json
        )

    }
    /**
     * Recomputes the manual grid from the upper price, bottom price and grid count inputs. If any
     * is blank, both counts and minimums reset to zero, "--" is shown, and both warnings are
     * hidden. Otherwise it works out buyCount and sellCount, the minimum quote and base amounts,
     * the hints, both warnings and the profit rate.
     */
    private fun recalculateGrid() {
        val upperPriceText = view?.findViewById<EditText>(ViewIds.upperPriceInput)?.text.toString()
        val bottomPriceText = view?.findViewById<EditText>(ViewIds.bottomPriceInput)?.text.toString()
        val gridCountText = view?.findViewById<EditText>(ViewIds.gridCountInput)?.text.toString()
        if (isEmptyInput(upperPriceText) || isEmptyInput(bottomPriceText) ||
            isEmptyInput(gridCountText)
        ) {
            buyCount = 0; sellCount = 0; investAmount = "0"; baseAmount = "0"
            profitRate = "--"
            view?.findViewById<TextView>(ViewIds.profitRateText)?.setText(profitRate)
            view?.findViewById<EditText>(ViewIds.investInput)
                ?.setHint(investAmount)
            view?.findViewById<EditText>(ViewIds.baseAmountInput)
                ?.setHint(baseAmount)
            // The warning helpers run first and both warnings are then hidden explicitly, so blank
            // inputs always end with no warning shown.
            showWarning(baseAmount)
            updateWarning(investAmount); setWarningVisible(false); setWarningVisible2(false)
            return
        }
        // Here the grid count text is the fourth argument, where bindAiInfo passes the AI step
        // percent. Both halves of the result are clamped at zero below.
        val levels = GridLevelMath.levelRange(
            baseValue.toDouble(),
            bottomPriceText.trim().toDouble(),
            upperPriceText.trim().toDouble(),
            gridCountText.trim().toDouble()
        )
        buyCount = if(levels.first>0) levels.first else 0
        sellCount = if(levels.second>0) levels.second else 0

        // Example: minSingleTrade "5" and buyCount 6 give 30, scaled with pricePrecision.
        investAmount = BigDecimalUtils.divForDownScale(
            BigDecimalUtils.multiply(tradeGridAiBean?.getSymbolInfo()?.getMinSingleTrade(), buyCount.toString()).toPlainString(),
            pricePrecision
        ).toPlainString()

        // Example: minSingleTrade "5", sellCount 4 and baseValue "20" give 20 and then 1, scaled
        // with amountScale.
        baseAmount = BigDecimalUtils.divForDownScale(
            BigDecimalUtils.divide(
                BigDecimalUtils.multiply(tradeGridAiBean?.getSymbolInfo()?.getMinSingleTrade(), sellCount.toString()).toPlainString(),
                baseValue
            ).toPlainString(),
            amountScale
        ).toPlainString()

        // Update investment amount display
        view?.findViewById<EditText>(ViewIds.investInput)
            ?.setHint(investAmount)
        view?.findViewById<EditText>(ViewIds.baseAmountInput)
            ?.setHint(baseAmount)
        // Warning texts
        showWarning(baseAmount,sellCount)
        updateWarning(investAmount,buyCount)
        // Profit rate in %: input value minus twice the maker fee
        profitRate = BigDecimalUtils.subZeroAndDot(
            BigDecimalUtils.subtract(gridCountText.trim(),BigDecimalUtils.multiply(
                tradeGridAiBean?.getMaker(),"100").toPlainString().let{
                    BigDecimalUtils.multiply(it,"2").toPlainString()
            }).toPlainString()
        )

        // Example for profitRate: count text "1" and maker "0.001" give 0.1 × 2 = 0.2, and 1 − 0.2
        // = 0.8, shown as 0.8%.
        view?.findViewById<TextView>(ViewIds.profitRateText)?.setText("${profitRate}%")

    }

    /**
     * Gives the recycler a minimum of 150 dp when there are no orders, so the empty view has room,
     * and no minimum otherwise. Only initOrderList calls it.
     */
    private fun updateOrderListHeight() {
        val recyclerView = view?.findViewById<RecyclerView>(ViewIds.orderRecycler) ?: return
        // Keep room for the empty state when there are no orders
        recyclerView.setMinimumHeight(if (orderList.size == 0) DensityUtils.dp2px(150.0f) else 0)
    }

    /**
     * Applies a ticker on the UI thread. It colours the price by the sign of rose, formats the
     * close with this method's own precision (config price key, default 4), and sets the converted
     * price, highs, lows, rose and volume. The close also becomes baseValue. A ticker that arrives
     * while loaded is false sets it and starts loadGridInfo.
     */
    private fun updateTicker(b: QuotesData.Tick) {
        val pricePrecision = configJson?.optInt("price",4)?:4
        requireActivity().runOnUiThread {
            val tvNewPrice = view?.findViewById<TextView>(ViewIds.newPriceText)
            if (tvNewPrice != null) {
                tvNewPrice.textColor = ColorUtil.ColorHelper.riseFallColor(b.getRose() >= 0)
                tvNewPrice.setText(PriceFormatter.formatPrice(b.getClose(), pricePrecision))
            }
            // setBaseValue only stores the formatted close. Minimums computed earlier are not
            // redone until bindAiInfo or recalculateGrid runs again.
            setBaseValue(PriceFormatter.formatPrice(b.getClose(),pricePrecision))
            view?.findViewById<TextView>(ViewIds.convertedPriceText)?.setText(
                ChangeColorManager.formatPrice(
                    getQuoteCurrency(),
                    b.getClose()
                )
            )
            view?.findViewById<TextView>(ViewIds.highPriceText)?.setText(b.getHigh())
            view?.findViewById<TextView>(ViewIds.lowPriceText)?.setText(b.getLow())

            val roseStr = b.getRose().toString()
            ChangeColorManager.applyRoseColor(view?.findViewById<TextView>(ViewIds.roseText), roseStr)
            view?.findViewById<TextView>(ViewIds.roseText)?.let { tv ->
                tv.textColor = ColorUtil.ColorHelper.riseFallColor(b.getRose() >= 0)
            }

            view?.findViewById<TextView>(ViewIds.priceText)?.let { tv ->
                tv.textColor = ColorUtil.ColorHelper.riseFallColor(b.getRose() >= 0)
                tv.setText(PriceFormatter.formatPrice(b.getClose(), pricePrecision))
            }
            view?.findViewById<TextView>(ViewIds.convertedPriceText2)?.setText(
                ChangeColorManager.formatPrice(
                    getQuoteCurrency(),
                    b.getClose()
                )
            )
            val roseStr2 = b.getRose().toString()
            ChangeColorManager.applyRoseColor(view?.findViewById<TextView>(ViewIds.roseText), roseStr2)
            view?.findViewById<TextView>(ViewIds.roseText)?.let { tv ->
                tv.textColor = ColorUtil.ColorHelper.riseFallColor(ChangeColorManager.toRoseValue(roseStr2) >= 0)
            }
            view?.findViewById<TextView>(ViewIds.highPriceText2)?.setText(PriceFormatter.formatPrice(b.getHigh(), pricePrecision))
            view?.findViewById<TextView>(ViewIds.lowPriceText2)?.setText(PriceFormatter.formatPrice(b.getLow(), pricePrecision))
            view?.findViewById<TextView>(ViewIds.volumeText)?.setText(BigDecimalUtils.formatVolume(b.getVol()))
            // This block opens the loaded gate. Later tickers skip it, so grid info is not fetched
            // again on every push.
            if (!isDataLoaded()) {
                setLoading(true)
                loadGridInfo()
            }
        }
    }

    // ── Setters ──

    fun setBaseValue(baseValue: String){
        // Only stores the text; nothing is recomputed here.
        this.baseValue = baseValue
    }

    fun getMarketType(): String? = this.klineInterval

    fun getPriceScale(): Int = this.pricePrecision

    /**
     * Replaces the list reference. onSocketMessage reads the field directly, so later pushes
     * extend this list.
     */
    fun setKLines(klineList: ArrayList<KLineBean>){
        this.klineList = klineList
    }

    /**
     * Writes the loaded gate that loadGridInfo and isDataLoaded check.
     */
    fun setLoading(loading: Boolean){
        this.loaded = loading
    }

    fun setAgreementDialog(dialog: g.n.a.b?){
        this.agreementDialog = dialog
    }

    fun setGridBean(tradeGridAiBean: TradeGridAIBean?){
        this.tradeGridAiBean= tradeGridAiBean
    }

    /**
     * Replaces the field only; the adapter keeps the list it was last given until setNewData is
     * called.
     */
    fun setOrderList(orderList: ArrayList<TradeGridBean.OrderBean>){
        this.orderList = orderList
    }

    fun setQuoteBalance(quoteBalance: String){
        this.quoteBalance = quoteBalance
    }

    fun setRunning(running: Boolean){
        this.running = running
    }

    // ── Getters ──

    fun getSymbol(): String = this.symbol

    fun getBaseCurrency(): String = this.baseCoin2

    fun getQuoteCurrency(): String = this.quoteCoin2

    fun getKLines(): ArrayList<KLineBean>? = this.klineList

    fun getAgreementDialog(): g.n.a.b? = this.agreementDialog

    fun getAdapter(): GridTradeAdapter? = this.orderAdapter

    fun getGridBean(): TradeGridAIBean? = this.tradeGridAiBean

    fun getOrderList(): ArrayList<TradeGridBean.OrderBean> = this.orderList

    fun getAiProfitRate(): String = this.aiProfitRate

    fun getProfitRate(): String = this.profitRate

    fun getQuoteBalance(): String = this.quoteBalance

    fun getPageNum(): Int = this.pageNum

    fun getGridLevels(): Int = this.gridLevels

    fun getBaseValue(): String = this.baseValue

    fun getBaseBalance(): String = this.baseBalance

    fun getAmountScale(): Int = this.amountScale

    fun getBuyCount(): Int = this.buyCount

    fun getSellCount(): Int = this.sellCount

    /**
     * Order count for the AI quote warning, which is the AI buy-side level count.
     */
    fun getOrderCount(): Int = this.aiBuyLevels

    override fun onLoadMoreRequested() {
        // pageNum is incremented on every call before orders reload, so getPageNum reports
        // how many times this has run plus one.
        pageNum++
        loadOrders()
    }

    /**
     * Forwards the pushed object as text to the String overload, which parses it again.
     */
    override fun onSocketMessage(json: JSONObject) {
        onSocketMessage(json.toString())
    }

    private var selectedIndex = 0
    private var priceText = "--"



    /**
     * Dispatches one socket message. With a non-null tick, the ticker channel for symbol goes to
     * updateTicker, and the K-line channel builds a bar on a background thread. With no tick but
     * with data on the K-line history channel, the text goes to updateKLineData. Any exception is
     * printed and dropped.
     */
    fun onSocketMessage(data: String) {
        try {
            val jsonObject = JSONObject(data)
            val isNull = jsonObject.isNull("tick")
            if (!isNull) {

                val channel = jsonObject.getString("channel")

                if (channel == KeyUtils.getTickerChannel(symbol, isSub = true)) {
                    val jsonString = jsonObject.toString()
                    val tickRep = TickParser.parse(jsonString)
                    updateTicker(tickRep.tick)
                    return
                } else if (jsonObject.getString("channel") == KeyUtils.getKLineChannel(symbol, klineInterval).channel) {
                    doAsync {
                        // The bar's prices and volume are parsed through BigDecimal and then
                        // narrowed to Float.
                        val kLineBean = KLineBean()

                        val value = jsonObject.optJSONObject("tick")
                        kLineBean.id = value.optLong("id")
                        kLineBean.openPrice = value.optString("open")
                            .toBigDecimal().toFloat()
                        kLineBean.closePrice = value.optString("close")
                            .toBigDecimal().toFloat()
                        kLineBean.highPrice = value.optString("high")
                            .toBigDecimal().toFloat()
                        kLineBean.lowPrice = value.optString("low")
                            .toBigDecimal().toFloat()
                        kLineBean.volume = value.optString("vol")
                            .toBigDecimal().toFloat()

                        try {
                            if (klineList.isNotEmpty()) {
                                val lastBean = klineList.last()
                                // A push with the same id as the last bar updates the bar in
                                // progress, so it replaces that bar in place; a new id appends a
                                // bar. Example: if the last id is 1000, a push with 1000 replaces
                                // it and one with 1060 adds a bar.
                                if (lastBean.id == value.optLong("id")) {
                                    klineList[klineList.lastIndex] = kLineBean
                                    KLineDataHelper.process(klineList)
                                    klineAdapter.changeItem(
                                        klineList.lastIndex,
                                        kLineBean
                                    )
                                } else {
                                    klineList.add(kLineBean)
                                    KLineDataHelper.process(klineList)
                                    requireActivity().runOnUiThread {
                                        klineAdapter.addItem(kLineBean)
                                        (findViewCached(
                                            ViewIds.klineChartView
                                        ) as KLineChartView?)?.notifyChanged()
                                        (findViewCached(
                                            ViewIds.klineChartView
                                        ) as KLineChartView?)?.refreshEnd()
                                    }
                                }
                            } else {
                                // An empty list takes the first bar the same way as an append.
                                klineList.add(kLineBean)
                                KLineDataHelper.process(klineList)
                                requireActivity().runOnUiThread {
                                    klineAdapter.addItem(kLineBean)
                                    (findViewCached(
                                        ViewIds.klineChartView
                                    ) as KLineChartView?)?.notifyChanged()
                                    (findViewCached(
                                        ViewIds.klineChartView
                                    ) as KLineChartView?)?.refreshEnd()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Every tick message ends here, whether or not its channel matched.
                return
            }
            // History replies carry data instead of tick. Only the K-line history channel for
            // symbol and klineInterval is accepted.
            if (!jsonObject.isNull("data")) {
                val channel = KeyUtils.getKLineHistoryChannel(symbol, klineInterval)
                val klineChannelString = channel.channel
                if (jsonObject.getString("channel") == klineChannelString) {
                    updateKLineData(data);
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy; emptying the cache makes
        // findViewCached look them up again in the next view.
        clearCache()
    }

    override fun clearCache() {
        viewCache?.clear()
    }


    /**
     * Alias of aiMode; both names read and write the same field.
     */
    private var aiSelected: Boolean
        get() {
        return aiMode
    }
        set(value) {
        aiMode = value
    }

    fun setBaseBalance(balance: String) {
        baseBalance = balance
    }

    fun isDataLoaded(): Boolean {
        return loaded
    }

    /**
     * Called when the page's visibility changes. While the page is visible, shown to the user and
     * running, it registers the socket listener and resubscribes on every call. At most once per
     * second it also does the full reload: clear inputs, reload config with the list check, reset
     * or reload orders and balance, check the agreement and load grid info. Otherwise it removes
     * the listener, so no pushes arrive while the page is hidden.
     */
    fun onVisibilityChanged(visibleToUser: Boolean) {
        LogUtil.d(
            "=======",
            "fragmentVisibile==GridTradeFragment==isVisible is ${isVisible}" + "," + "mIsVisibleToUser is $visibleToUser" + ", mTradeVisibility is $running"
        )
        // Pushes are wanted only while the page is shown and running is set; in every other
        // case the listener is removed.
        if (isVisible && visibleToUser && running) {
            val curTime = System.currentTimeMillis()

            SocketClient.getInstance()?.addListener(this)
            // fetchSymbolQuotes uses symbol as it stands before loadSymbolInfo below runs.
            fetchSymbolQuotes()

            //防抖
            if (curTime - lastRefreshTime > 1000) {
                StatisticsUtil.onPageStart("网格交易")
                // Example: of two calls 400 ms apart, only the first reloads; the second just
                // registers the listener and resubscribes again.
                lastRefreshTime = curTime

                clearInputs()
                loadSymbolInfo()

                // When logged out, the action button shows the login text and the order list is
                // emptied without a request.
                if (!LoginManager.checkLogin(getHostActivity(), false)) {
                    (findViewCached(ViewIds.actionButton) as CommonlyUsedButton?)?.setTextContent(resources.getString(R.string.sl_str_login_register))
                    if (orderList.size > 0) {
                        orderList.clear()
                        orderAdapter?.setNewData(orderList)
                    }
                } else {
                    (findViewCached(ViewIds.actionButton) as CommonlyUsedButton?)?.setTextContent(resources.getString(R.string.common_text_btnConfirm))
                    if (isVisible && running) {
                        reloadOrders()
                        refreshBalance()
                        // The agreement check is skipped while its dialog is on screen.
                        if (agreementDialog == null || !agreementDialog!!.isVisible) {
                            checkLoginAndLoad()
                        }
                    }
                }
                // As elsewhere, this returns at once until a ticker has set loaded.
                loadGridInfo()
            }
        } else {
            SocketClient.getInstance()?.removeListener(this@GridTradeFragment)
        }
    }



    // One widget per role: the code names the same views of fragment_grid_trade several ways.
    private val et_grid_max_price get() = et_max_price
    private val et_grid_min_price get() = et_min_price
    private val et_grid_step get() = et_custom_space
    private val sw_equal_investment get() = switch_bt
    private val etPriceStart get() = et_min_price
    private val etPriceEnd get() = et_max_price
    private val etGridSpace get() = et_custom_space
    /**
     * Buy money and quote investment are the same widget, rig_third_input; sell money and base
     * investment are both rig_fourth_input.
     */
    private val etBuyMoney get() = rig_third_input
    private val etSellMoney get() = rig_fourth_input
    private val switchEqualInvestment get() = switch_bt
    private val et_base_invest get() = rig_fourth_input
    private val et_quote_invest get() = rig_third_input
    private val et_range_low get() = et_min_price
    private val et_range_high get() = et_max_price
    private val et_step get() = et_custom_space
    private val rb_ai_grid get() = rb_ai
    private val rb_manual_grid get() = rb_custom
    private val btnConfirm get() = tv_grid_launch_btn
    private val kline_chart get() = v_kline

    /** The view with the id in this page's view, kept once found; null (unchecked) when absent. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        // The map is created on first use. Only views that are found get stored, so an absent id
        // is looked up again on the next call, and stored views stay until clearCache.
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return (cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }) as T
    }

    /**
     * Null or whitespace-only text counts as empty, but "0" does not, so zero amounts are checked
     * separately.
     */
    private fun isEmptyInput(text: String?): Boolean = text == null || text.trim().isEmpty()

    @JvmName("isEmptyInputText")
    private fun String.isEmptyInput(): Boolean = isEmptyInput(this)
}
