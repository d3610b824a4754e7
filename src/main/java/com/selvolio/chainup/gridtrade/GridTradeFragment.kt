package com.selvolio.chainup.gridtrade

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.ViewIds
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.grid.adapter.GridTradeAdapter
import com.selvolio.chainup.grid.bean.TradeGridAIBean
import com.selvolio.chainup.grid.bean.TradeGridBean
import com.selvolio.chainup.net.socket.listener.SocketListener
import com.selvolio.chainup.new_version.kline.bean.KLineBean
import com.selvolio.chainup.util.BigDecimalUtils
import g.c.a.c.a.b.k_2
import g.n.a.b
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * Grid-trade form. The two TextWatchers validate the quote (et_pl_quote) and base (et_pl_base)
 * inputs against bounds. With switch_linked on, each input also fills in the other.
 */
class GridTradeFragment : BaseFragment(), k_2,SocketListener {

    private var viewCache: HashMap<Int, View>? = null
    private var tradeGridAiBean: TradeGridAIBean? = null
    private var dialogHelper: b? = null

    private val chartHeight = 168

    /**
     * Lowercase pair forms sit beside the uppercase ones (baseCoin, quoteCoin, pairName). The
     * defaults all describe the same pair.
     */
    private var symbol = "btcusdt"
    private var quoteCoin2 = "usdt"
    private var baseCoin2 = "btc"
    private var baseCoin = "BTC"
    private var quoteCoin = "USDT"
    private var pairName = "BTC/USDT"

    /**
     * "--" stands for no value yet.
     */
    private var lastPrice = "--"
    private var avgPriceText = "--"

    /**
     * Amounts are kept as decimal strings because BigDecimalUtils takes string operands here.
     */
    private var baseValue = "0"
    private var baseAmount = "0"
    /**
     * Decimal places for a quote derived from the base input.
     */
    var priceScale = 2
    /**
     * Decimal places for a base derived from the quote input.
     */
    var amountScale = 2
    /**
     * Multiplier when the base is derived and divisor when the quote is derived.
     */
    var investAmount = "0"
    /**
     * orderCount and gridLevels form the conversion ratio when visibleToUser is true. buyCount and
     * sellCount form it when it is false.
     */
    var orderCount = 0
    private var baseLossMin = "0"
    private var buyAmount = "0"
    var buyCount = 0
    private var amount = "0"
    var gridLevels = 0

    /**
     * Upper bound of the base input in both modes.
     */
    var sellAmount = "0"
    var sellCount = 0

    private var loaded = false

    private var isAmountEdited = false

    private var roundCount = 1
    private val klineCount = 10
    private var hasWarningText = true

    private var lastRefreshTime = 0L

    private var klineInterval = "60min"

    private val klineUpdater by lazy { KLineInitializer() }

    private var klineList: ArrayList<KLineBean> = ArrayList()
    private var orderAdapter: GridTradeAdapter? = null
    private var orderList = arrayListOf<TradeGridBean.OrderBean>()

    // 配置
    private var configJson: JSONObject? = null

    private val priceWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // These checks read et_pl_quote itself rather than s. ".5" becomes "0.5" with the
            // cursor moved to the end. The new text no longer starts with ".", so a later pass
            // through this watcher leaves it alone.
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
            // visibleToUser picks the rule set. When true, the bounds are getFloatProfit and
            // getProfitAmount and the ratio uses gridLevels and orderCount. When false, the bounds
            // are getInvestAmount and getTotalAmount and the ratio uses sellCount and buyCount.
            if ( visibleToUser) {
                // When linked, the quote input also fills in the base input
                if ((findViewCached(ViewIds.switch_linked) as Switch?)?.isChecked == true) {
                    // In linked mode, emptying the quote also empties the base and resets both
                    // backgrounds, so no error mark stays on an empty pair.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        // If the base is already empty there is nothing to clear, and its
                        // background is left untouched.
                        if (isEmptyInput((findViewCached(ViewIds.et_pl_base) as EditText?)?.text.toString().trim())) {
                            return
                        }
                        applySecondText(this@GridTradeFragment, "")
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // With orderCount 0 the base is not filled in, but the quote range check
                        // below still runs.
                        if (orderCount != 0) {
                            // Base = quote / gridLevels * orderCount * investAmount, then passed
                            // through divForDouble with amountScale. With gridLevels 4, orderCount
                            // 2 and investAmount "3", a quote of "100" gives 25, then 50, then
                            // 150.
                            applySecondText(
                                this@GridTradeFragment,
                                BigDecimalUtils.divForDouble(
                                    BigDecimalUtils.multiply(
                                        BigDecimalUtils.multiply(
                                            BigDecimalUtils.divide(
                                                s.toString(),
                                                gridLevels.toString()
                                            ).toPlainString(), orderCount.toString()
                                        ).toPlainString(), investAmount
                                    ).toPlainString(), amountScale
                                ).toPlainString()
                            )
                        }
                        // The quote is in range from getFloatProfit up to sidePrice, both ends
                        // inclusive. Outside that range only the background changes; the input
                        // itself is kept.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                getFloatProfit(this@GridTradeFragment)
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), sidePrice) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }

                    }
                    // An empty base gets no range check and keeps whatever background it had.
                    if (isEmptyInput((findViewCached(ViewIds.et_pl_base) as EditText).text.toString().trim())) {
                        return
                    }
                    // The base is rechecked on every quote change as well, against getProfitAmount
                    // to sellAmount inclusive.
                    if (BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_base
                            ) as EditText).text.toString().trim(), getProfitAmount(this@GridTradeFragment)
                        ) == -1
                        || BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_base
                            ) as EditText).text.toString().trim(), sellAmount
                        ) == 1
                    ) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                    } else {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                    }
                } else {
                    // Unlinked, only the quote input is checked. An empty value just drops the
                    // error background.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                getFloatProfit(this@GridTradeFragment)
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), sidePrice) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }

                    }
                }
            } else {
                // With visibleToUser false, nothing is checked or derived until upper price, lower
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
                if ((findViewCached(ViewIds.switch_linked) as Switch?)?.isChecked == true) {
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        if (isEmptyInput((findViewCached(ViewIds.et_pl_base) as EditText?)?.text.toString().trim())) {
                            return
                        }
                        applySecondText(this@GridTradeFragment, "")
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        if (buyCount != 0) {
                            // Same derivation as the visibleToUser case, with sellCount as divisor
                            // and buyCount as multiplier. A quote of "60" with sellCount 3,
                            // buyCount 2 and investAmount "1.5" gives 20, then 40, then 60.
                            applySecondText(
                                this@GridTradeFragment,
                                BigDecimalUtils.divForDouble(
                                    BigDecimalUtils.multiply(
                                        BigDecimalUtils.multiply(
                                            BigDecimalUtils.divide(
                                                s.toString(),
                                                sellCount.toString()
                                            ).toPlainString(), buyCount.toString()
                                        )
                                            .toPlainString(), investAmount
                                    ).toPlainString(), amountScale
                                ).toPlainString()
                            )
                        }
                        // In this mode the quote's lower bound is getInvestAmount instead of
                        // getFloatProfit. The upper bound is still sidePrice.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                getInvestAmount(this@GridTradeFragment)
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), sidePrice) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }

                    }
                    if (isEmptyInput((findViewCached(ViewIds.et_pl_base) as EditText).text.toString().trim())) {
                        return
                    }
                    // In this mode the base's lower bound is getTotalAmount. The upper bound is
                    // sellAmount in both modes.
                    if (BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_base
                            ) as EditText).text.toString().trim(), getTotalAmount(this@GridTradeFragment)
                        ) == -1
                        || BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_base
                            ) as EditText).text.toString().trim(), sellAmount
                        ) == 1
                    ) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                    } else {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                    }
                } else {
                    // Unlinked, an empty quote only resets its own background.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                getInvestAmount(this@GridTradeFragment)
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), sidePrice) == 1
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
    private var amountWatcher: android.text.TextWatcher = object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Same leading-zero rule as priceWatcher, applied to et_pl_base.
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
            // Mirrors priceWatcher with the roles swapped: the base input is validated and, when
            // linked, drives the quote input.
            if ( visibleToUser) {
                // When linked, the base input also fills in the quote input
                if ((findViewCached(ViewIds.switch_linked) as Switch?)?.isChecked == true) {
                    // Emptying the base clears the quote through applyThirdText, unless the quote
                    // is already empty.
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        if (isEmptyInput((findViewCached(ViewIds.et_pl_quote) as EditText?)?.text.toString().trim())) {
                            return
                        }
                        applyThirdText(this@GridTradeFragment, "")
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // With gridLevels 0 the quote is not filled in, but the base range check
                        // below still runs.
                        if (gridLevels != 0) {
                            // Inverse of the base derivation in priceWatcher: quote = base /
                            // orderCount * gridLevels / investAmount, then passed through
                            // divForDouble with priceScale. With orderCount 2, gridLevels 4 and
                            // investAmount "3", a base of "150" gives 75, then 300, then 100,
                            // which maps back to 150 the other way. A base exactly equal to
                            // getProfitAmount takes getFloatProfit as is, so the two lower bounds
                            // stay paired without a rounding step.
                            applyThirdText(
                                this@GridTradeFragment,
                                if (BigDecimalUtils.compare(
                                        s.toString().trim(),
                                        getProfitAmount(this@GridTradeFragment)
                                    ) == 0
                                )
                                    getFloatProfit(this@GridTradeFragment) else
                                    BigDecimalUtils.divForDouble(
                                        BigDecimalUtils.divide(
                                            BigDecimalUtils.multiply(
                                                BigDecimalUtils.divide(
                                                    s.toString(),
                                                    orderCount.toString()
                                                ).toPlainString(), gridLevels.toString()
                                            )
                                                .toPlainString(), investAmount
                                        ).toPlainString(), priceScale
                                    ).toPlainString()
                            )
                        }
                        // Base range is getProfitAmount to sellAmount, both inclusive.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                getProfitAmount(this@GridTradeFragment)
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), sellAmount) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }
                    }
                    if (isEmptyInput((findViewCached(ViewIds.et_pl_quote) as EditText).text.toString().trim())) {
                        return
                    }
                    // The quote is rechecked on each base change against getFloatProfit to
                    // sidePrice, so both inputs show the state of the current pair.
                    if (BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_quote
                            ) as EditText).text.toString().trim(), getFloatProfit(this@GridTradeFragment)
                        ) == -1
                        || BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_quote
                            ) as EditText).text.toString().trim(), sidePrice
                        ) == 1
                    ) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                    } else {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                    }
                } else {
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                getProfitAmount(this@GridTradeFragment)
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), sellAmount) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }
                    }
                }
            } else {
                // Same precondition as in priceWatcher: upper price, lower price and grid count
                // must all be filled.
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
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        if (isEmptyInput((findViewCached(ViewIds.et_pl_quote) as EditText?)?.text.toString().trim())) {
                            return
                        }
                        applyThirdText(this@GridTradeFragment, "")
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        // With sellCount 0 the quote is not filled in, but the base range check
                        // below still runs.
                        if (sellCount != 0) {
                            // Inverse of the derivation in priceWatcher: base / buyCount *
                            // sellCount / investAmount, scaled with priceScale. A base equal to
                            // getTotalAmount maps straight to getInvestAmount, the matching lower
                            // bound of the quote input.
                            applyThirdText(
                                this@GridTradeFragment,
                                if (BigDecimalUtils.compare(
                                        s.toString().trim(),
                                        getTotalAmount(this@GridTradeFragment)
                                    ) == 0
                                )
                                    getInvestAmount(this@GridTradeFragment) else
                                    BigDecimalUtils.divForDouble(
                                        BigDecimalUtils.divide(
                                            BigDecimalUtils.multiply(
                                                BigDecimalUtils.divide(
                                                    s.toString(),
                                                    buyCount.toString()
                                                ).toPlainString(), sellCount.toString()
                                            )
                                                .toPlainString(), investAmount
                                        ).toPlainString(), priceScale
                                    ).toPlainString()
                            )
                        }
                        // Base range in this mode is getTotalAmount to sellAmount.
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                getTotalAmount(this@GridTradeFragment)
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), sellAmount) == 1
                        ) {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                        } else {
                            (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        }
                    }
                    if (isEmptyInput((findViewCached(ViewIds.et_pl_quote) as EditText).text.toString().trim())) {
                        return
                    }
                    // Quote range in this mode is getInvestAmount to sidePrice.
                    if (BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_quote
                            ) as EditText).text.toString().trim(), getInvestAmount(this@GridTradeFragment)
                        ) == -1
                        || BigDecimalUtils.compare(
                            (findViewCached(
                                ViewIds.et_pl_quote
                            ) as EditText).text.toString().trim(), sidePrice
                        ) == 1
                    ) {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_error)
                    } else {
                        (findViewCached(ViewIds.ll_pl_quote) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                    }
                } else {
                    if (isEmptyInput(s.toString())) {
                        (findViewCached(ViewIds.ll_pl_base) as LinearLayout?)?.setBackgroundResource(R.drawable.bg_trade_et_unfocused)
                        return
                    } else {
                        if (BigDecimalUtils.compare(
                                s.toString().trim(),
                                getTotalAmount(this@GridTradeFragment)
                            ) == -1 || BigDecimalUtils.compare(s.toString().trim(), sellAmount) == 1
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

}
