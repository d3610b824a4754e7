/*
 * Fills each row of a position-history list from a ContractPosition, using the contract looked up
 * by instrument_id for the symbol, coin names and decimal places. Prices are rounded to the
 * contract's price_index and earnings to its value_index before formatting. The side picks a
 * coloured buy-open or sell-open label. The UTC timestamp text is rewritten as local time. Tapping
 * the gains label opens a tip dialog.
 */
package com.selvolio.chainup.contract.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chainup.exchange.bikicoin.R
import com.selvolio.chainup.kline.cache.ContractManager
import com.selvolio.chainup.common.BigDecimalUtils
import com.selvolio.chainup.common.NumberUtil
import com.selvolio.chainup.contract.data.bean.ContractPosition
import com.selvolio.chainup.ui.dialog.DialogHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

class PositionsHistoryAdapter(data: ArrayList<ContractPosition>) : BaseQuickAdapter<ContractPosition, BaseViewHolder>(
    R.layout.sl_item_positions_history,
    data
) {

    /**
     * Parses timestamps with a literal trailing 'Z'. The time zone set in init makes the parsed
     * instant UTC.
     */
    private val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    /**
     * Has no time zone set, so it formats in the device's default time zone.
     */
    private val localFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    init {

        // The quoted 'Z' is only literal text and carries no zone, so without this the UTC text
        // would be read as local time.
        utcFormat.timeZone = TimeZone.getTimeZone("GMT")
    }

    /**
     * Cuts everything from the first "." (the fractional seconds, if any) and appends Z so the
     * text fits utcFormat. A ParseException returns an empty string.
     */
    private fun formatTime(time: String): String {
        try {
            // For example, "...T03:04:05.123Z" becomes "...T03:04:05Z", which matches utcFormat's
            // pattern exactly.
            val utcTime = time.substringBefore(".") + "Z"
            val date = utcFormat.parse(utcTime)
            return localFormat.format(date)
        } catch (e: ParseException) {
            return ""
        }
    }

    override fun convert(holder: BaseViewHolder?, item: ContractPosition) {
        if (holder == null) return
        val contract = ContractManager.getContract(item.instrument_id)
        val c = ContractManager.getContract(item.instrument_id)
        // Rows whose instrument has no known contract are left without any texts being set.
        if(c == null || contract == null) return

        val numberPrecisionFormat = NumberUtil.getDecimal(-1)

        // Side 1 gives a green buy-open label and side 2 a red sell-open label; any other value
        // leaves the type view unchanged.
        when (item.side) {
            1 -> {
                holder.setText(R.id.tv_type, mContext.getString(R.string.sl_str_buy_open0))
                holder.setTextColor(R.id.tv_type, mContext.resources.getColor(R.color.main_green))
            }
            2 -> {
                holder.setText(R.id.tv_type, mContext.getString(R.string.sl_str_sell_open0))
                holder.setTextColor(R.id.tv_type, mContext.resources.getColor(R.color.main_red))
            }
        }

        holder.setText(R.id.tv_contract_name, c.symbol)
        holder.setText(R.id.tv_open_time_value, formatTime(item.updated_at))

        // The average price is rounded to the contract's price_index decimal places before being
        // formatted.
        holder.setText(R.id.tv_open_price_value, numberPrecisionFormat.format(BigDecimalUtils.scale(item.avg_open_px,c.price_index)))
        holder.setText(R.id.tv_open_price, mContext.getString(R.string.sl_str_open_price) + " (${c.quote_coin})")

        holder.setText(R.id.tv_close_price_value, numberPrecisionFormat.format(BigDecimalUtils.scale(item.avg_close_px,c.price_index)))
        holder.setText(R.id.tv_close_price, mContext.getString(R.string.sl_str_close_price) + " (${c.quote_coin})")

        // Earnings are converted to a decimal first and then scaled to the contract's value_index
        // places.
        holder.setText(R.id.tv_gains_balance_value, numberPrecisionFormat.format(BigDecimalUtils.scaleValue(BigDecimalUtils.toDecimal(item.earnings),c.value_index)))
        holder.setText(R.id.tv_gains_balance, mContext.getString(R.string.sl_str_gains_balance) + " (${c.margin_coin})")

        val gainsLabel = holder.getView<TextView>(R.id.tv_gains_balance)

        gainsLabel.setOnClickListener {
            DialogHelper.showConfirmDialog(mContext!!,
                mContext.getString(R.string.sl_str_gains_balance_tips),
                true, null,
                mContext.getString(R.string.common_text_tip),
                mContext.getString(R.string.sl_str_isee)
            )
        }
    }

}
