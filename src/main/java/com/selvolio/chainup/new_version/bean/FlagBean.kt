package com.selvolio.chainup.new_version.bean

/** The market a trades list follows: symbol, contract or spot, units and precisions. */
class FlagBean(
    val symbol: String,
    val isContract: Boolean,
    val quotesSymbol: String,
    val baseSymbol: String,
    val pricePrecision: Int?,
    val mMultiplier: String?,
    val coUnit: Int,
    val volumePrecision: Int?
)
