/*
 * A filter panel stacked vertically: two coin inputs side by side, a side radio group, an
 * order-type radio group, and reset and confirm buttons. setData stores the current "BASE/QUOTE"
 * symbol and then resets. Resetting fills the inputs from that symbol and checks the first choice
 * in each group. Confirm sends the trimmed coins and the two checked indexes to FilterListener,
 * then hides the panel.
 */
package com.selvolio.chainup.new_version.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.chainup.exchange.bikicoin.R

/**
 * The history filter: base and quote coin, side (0 all, 1 buy, 2 sell), order type (0 all,
 * 1 limit, 2 market). Confirm reports the choice and closes the panel.
 */
class ScreeningPopupWindowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface FilterListener {
        fun onFilterChanged(isBuy: Boolean, baseCoin: String, quoteCoin: String, sideType: Int,
                            orderTypeCode: Int, begin: String, end: String)
    }

    private val baseInput = EditText(context).apply { id = R.id.tv1 }
    private val quoteInput = EditText(context).apply { id = R.id.tv2 }
    /**
     * Each button's tag holds its position 0, 1 or 2, and that position becomes the side or type
     * code sent on confirm.
     */
    private val sides = group(R.string.trade_all_side, R.string.contract_action_buy, R.string.contract_action_sell)
    private val types = group(R.string.trade_all, R.string.contract_action_limitPrice, R.string.contract_action_marketPrice)
    private var listener: FilterListener? = null
    /**
     * Kept so that reset can refill the coin inputs after the user has edited them.
     */
    private var defaultSymbol = ""

    init {
        orientation = VERTICAL
        addView(LinearLayout(context).apply {
            addView(baseInput, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(quoteInput, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        })
        addView(sides)
        addView(types)
        addView(LinearLayout(context).apply {
            addView(Button(context).apply {
                id = R.id.cub_reset_f
                setText(R.string.spot_reset)
                setOnClickListener { reset() }
            })
            addView(Button(context).apply {
                id = R.id.cub_confirm_f
                setText(R.string.common_text_btnConfirm)
                setOnClickListener { confirm() }
            })
        })
    }

    private fun group(vararg titles: Int) = RadioGroup(context).apply {
        orientation = HORIZONTAL
        // RadioGroup needs a distinct id per button to check it and report checkedRadioButtonId,
        // so generateViewId supplies one. The tag keeps the position separately.
        for ((i, title) in titles.withIndex()) addView(RadioButton(context).apply { id = generateViewId(); tag = i; setText(title) })
        // The first button is checked, so a new group reports index 0 (all).
        check(getChildAt(0).id)
    }

    /**
     * With nothing checked, checkedRadioButtonId is -1 and findViewById finds no button, so the
     * index falls back to 0.
     */
    private fun RadioGroup.index() = findViewById<RadioButton>(checkedRadioButtonId)?.tag as Int? ?: 0

    /** [current] is shown as "BASE/QUOTE" and fills the coin inputs. */
    fun setData(symbols: ArrayList<String>, current: String) {
        // Reset runs straight after, so the inputs show the new symbol at once.
        defaultSymbol = current
        reset()
    }

    fun reset() {
        // "BTC/USDT" fills BTC and USDT. A symbol with no slash fills both inputs with "", because
        // "" is the value passed for a missing delimiter.
        baseInput.setText(defaultSymbol.substringBefore("/", ""))
        quoteInput.setText(defaultSymbol.substringAfter("/", ""))
        sides.check(sides.getChildAt(0).id)
        types.check(types.getChildAt(0).id)
    }

    fun setFilterListener(listener: FilterListener) {
        this.listener = listener
    }

    private fun confirm() {
        // isBuy is always false here and begin and end are always "", so only the coins, side and
        // type carry the user's choice.
        listener?.onFilterChanged(false, baseInput.text.toString().trim(),
            quoteInput.text.toString().trim(), sides.index(), types.index(), "", "")
        // The panel hides itself even when no listener is set.
        visibility = GONE
    }
}
