/*
 * Static helpers for contract trading math that take decimal strings and return doubles computed
 * through BigDecimalUtils. They cover notional value, tiered initial and maintenance margin rates,
 * order cost estimates, liquidation and close prices, the largest openable quantity, and the
 * average fill price across order-book depth. Inverse contracts (isReserve) value a position as
 * qty × face / price and linear ones as qty × face × price, though calcNotional picks the inverse
 * formula when quote coin equals price coin. Leverage acts as a floor: the effective initial rate
 * is the larger of the tier rate and 1 / leverage. Formatting methods read the trading-unit
 * setting through ConfigHelper and ContractManager.context and show either contract counts or coin
 * amounts.
 */
package com.selvolio.chainup.swap.trade.calc;

import android.text.TextUtils;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.contract.data.bean.Contract;
import com.selvolio.chainup.contract.data.bean.ContractAccount;
import com.selvolio.chainup.contract.data.bean.ContractOrder;
import com.selvolio.chainup.contract.data.bean.ContractPosition;
import com.selvolio.chainup.contract.data.bean.ContractTicker;
import com.selvolio.chainup.contract.data.bean.DepthData;
import com.selvolio.chainup.kline.cache.ConfigHelper;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ContractCalc {
    /**
     * Costs an order placed on top of an existing position and a pending quantity. The tier rate
     * comes from the combined notional of all three, so a large position raises the rate applied
     * to the new order, but margin and fees are charged on the order's notional alone: margin =
     * order notional × rate, fees = order notional × (BTR() + taker rate), and the text is fees +
     * margin. As a side effect it writes imr, mmr and the taker fee rate into the order.
     */
    private static TextHolder buildOrderEstimate(String positionSize, String orderSize, String entryPrice, String orderPrice, ContractOrder order, Contract contract) {
        DecimalFormat decimalFormat = NumberUtil.getDecimal(contract.getValue_index() + 5);
        double tradeValue = calcNotional(order.getQty(), order.getPx(), contract);
        double notionalValue = (tradeValue + calcNotional(orderSize, orderPrice, contract)) + calcNotional(positionSize, entryPrice, contract);
        double imrRate = calcImrRate(decimalFormat.format(notionalValue), contract);
        // With a tier rate of 0.01 and leverage 20, 1/20 = 0.05 wins; a leverage of 0 or less
        // skips the floor.
        if (order.getLeverage() > 0) {
            double inverseMaxLeverage = BigDecimalUtils.divide(1.0d, order.getLeverage());
            if (inverseMaxLeverage > imrRate) {
                imrRate = inverseMaxLeverage;
            }
        }
        order.setImr(decimalFormat.format(imrRate));
        order.setMmr(decimalFormat.format(calcMmrRate(decimalFormat.format(notionalValue), contract)));
        // Must stay before the closing-fee step, which reads tfr back from the order.
        order.setTfr(contract.getTaker_fee_ratio());

        TextHolder holder = new TextHolder();

        double margin = BigDecimalUtils.multiply(tradeValue, imrRate);
        holder.setHint(decimalFormat.format(margin));

        // The opening fee uses the order's own BTR() rate, which this method does not set.
        double openFee = BigDecimalUtils.multiply(tradeValue, BigDecimalUtils.scale(order.BTR()));
        double estClosingFee = BigDecimalUtils.multiply(tradeValue, BigDecimalUtils.scale(order.getTfr()));
        double total = estClosingFee + openFee;
        holder.setTitle(decimalFormat.format(total));

        // Full up-front cost; e.g. order notional 1000, rate 0.05 and both fee rates 0.0005 give
        // fees 1 plus margin 50 = 51.
        holder.setText(decimalFormat.format(total + margin));

        return holder;
    }

    /**
     * Returns -1 when margin is negative and 0 when the adjusted value is not positive. Otherwise
     * returns a price rounded to price_index.
     */
    public static double calculateLiquidationPrice(ContractOrder order, ContractAccount account, Contract contract) {
        DecimalFormat decimalFormat = NumberUtil.getDecimal(-1);
        double notionalValue = calcNotional(order.getQty(), order.getPx(), contract);
        String notional = decimalFormat.format(notionalValue);
        // Maintenance margin is notional × tiered maintenance rate, or 0 when notional is not
        // positive.
        double mmr = calcMaintMargin(notional, contract);

        double margin = 0.0d;
        // Position type 2 draws margin from the account's available balance; with no account the
        // margin stays 0, so the result is just the price that reproduces the order notional.
        // Other types use initial margin at the leverage-floored rate.
        if (order.getPosition_type() == 2) {
            if (account != null) {
                double availableVol = account.getAvailable_vol_real();
                margin = BigDecimalUtils.subtract(availableVol, mmr);
            }

        } else {
            double imrRate = calcImrRate(notional, contract);
            if (order.getLeverage() > 0) {
                double inverseMaxLeverage = BigDecimalUtils.divide(1.0d, order.getLeverage());
                if (inverseMaxLeverage > imrRate) {
                    imrRate = inverseMaxLeverage;
                }
            }

            double im = BigDecimalUtils.multiply(notionalValue, imrRate);

            margin = BigDecimalUtils.subtract(im, mmr);
        }

        if (margin < 0) {
            return -1;
        }

        double approx;//approx估价，大约

        // Type 1 subtracts the margin and other types add it. Example, linear contract, face 1,
        // qty 10, notional 1000, margin 50: type 1 gives 950 → price 95, otherwise 1050 → 105. For
        // inverse contracts the price is qty × face / value, so a larger value gives a lower
        // price.
        if (order.getLogicPositionType() == 1) {
            approx = BigDecimalUtils.subtract(notionalValue, margin);
            if (approx <= 0) {
                return 0;
            }
        } else {
            approx = BigDecimalUtils.add(notionalValue, margin);
        }

        return calcPriceForValue(decimalFormat.format(approx), order.getQty(), contract);
    }

    /**
     * Prepares inputs for buildOrderEstimate. Returns null without an order or contract, or when
     * the order's qty or price is not positive. A missing position counts as size and entry price
     * 0. The PriceQuantity's price field is read as a contract count and amount / price as its
     * average price.
     */
    public static TextHolder calcOrderEstimate(ContractOrder order, ContractPosition position, PriceQuantity orderQuantity, Contract contract) {
        if (order == null || contract == null || ((BigDecimalUtils.scale(order.getQty()) <= 0.0d) || (BigDecimalUtils.scale(order.getPx()) <= 0.0d))) {
            return null;
        }

        String positionSize = "0.0";
        String entryPrice = "0.0";
        if (position != null) {
            positionSize = position.getCur_qty();
            entryPrice = position.getAvg_cost_px();
        }

        String orderSize = "0.0";
        String orderPrice = "0.0";

        // No grouping and up to 11 fraction digits; English symbols keep '.' as the decimal
        // separator whatever the device locale.
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));

        if (orderQuantity != null && BigDecimalUtils.scale(orderQuantity.getPrice()) >= 0.0d) {
            orderSize = orderQuantity.getPrice();
            orderPrice = decimalFormat.format(BigDecimalUtils.divideToDouble(orderQuantity.getAmount(), orderQuantity.getPrice()));
        }

        return buildOrderEstimate(positionSize, orderSize, entryPrice, orderPrice, order, contract);
    }

    /**
     * The close price for a target profit of closeValue. Mode 0 treats closeValue as an absolute
     * value. Mode 1 treats it as a percentage of initial margin. Any other mode keeps the order
     * notional unchanged.
     */
    public static double calcClosePrice(ContractOrder order, String closeValue, int mode, Contract contract) {
        DecimalFormat decimalFormat = NumberUtil.getDecimal(contract.getValue_index());
        double notionalValue = calcNotional(order.getQty(), order.getPx(), contract);//名义价值
        // Initial margin uses the leverage-floored tier rate; mode 1 takes its percentage of this
        // amount.
        double im = calcInitialMargin(decimalFormat.format(notionalValue), order.getLeverage(), contract);//初始保证金

        double approx = notionalValue;

        // Example, linear contract, face 1, qty 10, notional 1000: mode 0 with closeValue 100
        // gives 1100 → price 110 on type 1, and 900 → 90 on other types.
        if (mode == 0) {
            if (order.getLogicPositionType() == 1) {
                approx = BigDecimalUtils.add(notionalValue, BigDecimalUtils.scale(closeValue));
                if (approx <= 0) {
                    return 0;
                }
            } else {
                approx = BigDecimalUtils.subtract(notionalValue, BigDecimalUtils.scale(closeValue));
            }
        } else {
            if (mode == 1) {
                // closeValue is a percent: with im 100 and closeValue "50", volume is 50.
                double volume = BigDecimalUtils.multiply(im, BigDecimalUtils.divideToDouble(closeValue, "100"));
                if (order.getLogicPositionType() == 1) {
                    approx = BigDecimalUtils.add(notionalValue, volume);
                    if (approx <= 0) {
                        return 0;
                    }
                } else {
                    approx = BigDecimalUtils.subtract(notionalValue, volume);
                }
            }
        }

        return calcPriceForValue(decimalFormat.format(approx), order.getQty(), contract);
    }

    /**
     * Largest whole number of contracts the balance can open at price; 0 when balance or price is
     * not positive. The rate comes from calcRequiredImrRate floored by 1 / leverage, and each
     * contract then costs (taker + rate + btr) × face, with btr equal to taker, or taker × (rate +
     * 1) in position mode 2.
     */
    public static double calcMaxAvailableQty(String balance, int leverage, PriceQuantity orderQuantity, ContractPosition position, String price, int positionMode, Contract contract) {
        if (BigDecimalUtils.scale(balance) <= 0.0d || BigDecimalUtils.scale(price) <= 0.0d) {
            return 0.0d;
        }

        double requiredImr = calcRequiredImrRate(balance, orderQuantity, position, positionMode, contract);
        double imr = requiredImr;

        if (leverage > 0) {
            double inverseMaxLeverage = BigDecimalUtils.divide(1.0d, leverage);
            if (inverseMaxLeverage > imr) {
                imr = inverseMaxLeverage;
            }
        }

        double takerFeeRate = BigDecimalUtils.scale(contract.getTaker_fee_ratio());
        double btr = takerFeeRate;
        if (positionMode == 2) {
            btr = BigDecimalUtils.multiply(takerFeeRate, imr + 1.0d);
        }

        boolean isReverseSwap = contract.isReserve();

        // Example, linear: balance 1000, price 100, face 0.01, taker 0.0005, rate 0.05, mode not
        // 2: margin = 0.051 × 0.01 = 0.00051, numerator = 1000 × 0.01 = 10, maxQty =
        // floor(19607.8) = 19607.
        double margin = BigDecimalUtils.multiply(takerFeeRate + imr + btr, BigDecimalUtils.scale(contract.getFace_value()));
        // A zero or negative per-contract cost returns 0 before it would be used as a divisor.
        if (margin <= 0) {
            return 0;
        }

        double priceFactor;
        if (isReverseSwap) {
            // 反向合约
            priceFactor = BigDecimalUtils.scale(price);
        } else {
            // 正向合约
            priceFactor = BigDecimalUtils.divideToDouble("1.0", price);
        }

        double numerator = BigDecimalUtils.multiply(BigDecimalUtils.scale(balance), priceFactor);
        double maxQty = BigDecimalUtils.divide(numerator, margin);
        //向下取整
        maxQty = Math.floor(maxQty);

        // Only when the rate is above the contract's base rate is a second cap computed from the
        // risk tiers. requiredImr / base rate recovers the multiplier i found by
        // calcRequiredImrRate, and (i − 2) × step + base is the largest notional calcImrRate still
        // prices at multiplier i − 1; pending order and position value are subtracted, the rest is
        // divided by face, scaled by priceFactor and floored.
        if (imr > BigDecimalUtils.scale(contract.getImr())) {
            DecimalFormat decimalFormat = NumberUtil.getDecimal(contract.getValue_index());

            double orderValue = 0.0d;
            if (orderQuantity != null) {
                String orderPrice = decimalFormat.format(BigDecimalUtils.divideToDouble(orderQuantity.getAmount(), orderQuantity.getPrice()));
                orderValue = calcNotional(orderQuantity.getPrice(), orderPrice, contract);
            }
            double positionValue = 0.0d;
            if (position != null) {
                positionValue = calcNotional(position.getCur_qty(), position.getAvg_cost_px(), contract);
            }

            //按风险限额档位计算的最大可开张数
            double approx = BigDecimalUtils.multiply(priceFactor,
                    BigDecimalUtils.divide(BigDecimalUtils.subtract(BigDecimalUtils.subtract(
                            BigDecimalUtils.add(BigDecimalUtils.multiply(BigDecimalUtils.subtract(
                                    BigDecimalUtils.divide(requiredImr,
                                            BigDecimalUtils.scale(contract.getImr())), 2.0d), BigDecimalUtils.scale(contract.getRisk_limit_step())),
                                    BigDecimalUtils.scale(contract.getRisk_limit_base())),
                            orderValue), positionValue), BigDecimalUtils.scale(contract.getFace_value())));
            //向下取整
            approx = Math.floor(approx);

            // When the leverage floor is at least the tier rate, the leverage-based count stands;
            // otherwise the larger of the two counts is returned.
            if (requiredImr <= BigDecimalUtils.divide(1.0d, leverage)) {
                return maxQty;
            }
            return Math.max(maxQty, approx);
        } else {
            return maxQty;
        }
    }

    /**
     * Volume-weighted average price for filling qty against depth levels, walking from the first
     * level when fromStart is true and from the last otherwise. Null levels are skipped; a null or
     * empty list returns 0.
     */
    public static double calcAvgDealPrice(String qty, List<DepthData> depthList, boolean fromStart) {
        if (depthList != null && depthList.size() > 0) {
            double remain = BigDecimalUtils.scale(qty);
            double total;
            DepthData data;
            if (fromStart) {
                total = 0.0d;
                for (int i = 0; i < depthList.size(); i++) {
                    data = depthList.get(i);
                    if (data != null) {
                        // This level covers what is left: add remain × price and divide by the
                        // full qty. Example: qty 3 over (100, vol 2) then (101, vol 5) gives (200
                        // + 101) / 3 ≈ 100.33.
                        if (!(remain > BigDecimalUtils.scale(data.getVol()))) {
                            double sum = BigDecimalUtils.add(total, BigDecimalUtils.multiply(remain, BigDecimalUtils.scale(data.getPrice())));
                            double unfilled = 0.0d;
                            return BigDecimalUtils.divide(sum, unfilled > 0.0d ? BigDecimalUtils.subtract(BigDecimalUtils.scale(qty), unfilled) : BigDecimalUtils.scale(qty));
                        }
                        remain = BigDecimalUtils.subtract(remain, BigDecimalUtils.scale(data.getVol()));
                        total = BigDecimalUtils.add(total, BigDecimalUtils.multiplyToDouble(data.getPrice(), data.getVol()));
                    }
                }
                // Depth ran out: the sum is divided by the amount actually filled, qty − remain.
                return BigDecimalUtils.divide(total, remain > 0.0d ? BigDecimalUtils.subtract(BigDecimalUtils.scale(qty), remain) : BigDecimalUtils.scale(qty));
            }
            // Same walk, from the last level back to the first.
            int i = depthList.size() - 1;
            total = 0.0d;
            for (; i >= 0; i--) {
                data = depthList.get(i);
                if (data != null) {
                    if (!(remain > BigDecimalUtils.scale(data.getVol()))) {
                        double sum = BigDecimalUtils.add(total, BigDecimalUtils.multiply(remain, BigDecimalUtils.scale(data.getPrice())));
                        double unfilled = 0.0d;
                        return BigDecimalUtils.divide(sum, unfilled > 0.0d ? BigDecimalUtils.subtract(BigDecimalUtils.scale(qty), unfilled) : BigDecimalUtils.scale(qty));
                    }
                    remain = BigDecimalUtils.subtract(remain, BigDecimalUtils.scale(data.getVol()));
                    total = BigDecimalUtils.add(total, BigDecimalUtils.multiplyToDouble(data.getPrice(), data.getVol()));
                }
            }
            return BigDecimalUtils.divide(total, remain > 0.0d ? BigDecimalUtils.subtract(BigDecimalUtils.scale(qty), remain) : BigDecimalUtils.scale(qty));
        }
        return 0.0d;
    }

    /**
     * The price at which qty contracts are worth value. Null contract gives 0. The price is rounded
     * to price_index decimals.
     */
    private static double calcPriceForValue(String value, String qty, Contract contract) {
        if (contract == null) {
            return 0.0d;
        }
        double price = calcPriceForValue(value, qty, contract.getFace_value(), contract.isReserve());
        return BigDecimalUtils.round(price, contract.getPrice_index());
    }

    /**
     * Long profit, 0 if any input is not positive. Linear: size × face × (mark − entry), e.g. 10 ×
     * 0.01 × (110 − 100) = 1. Inverse: size × face × (1/entry − 1/mark).
     */
    public static double calcLongProfit(String size, String entryPrice, String markPrice, String faceValue, boolean isReverse) {
        if (BigDecimalUtils.scale(size) <= 0.0d || BigDecimalUtils.scale(entryPrice) <= 0.0d || BigDecimalUtils.scale(markPrice) <= 0.0d || BigDecimalUtils.scale(faceValue) <= 0.0d) {
            return 0.0d;
        }

        double contractFace = BigDecimalUtils.multiplyToDouble(size, faceValue);

        if (isReverse) {
            double value1 = BigDecimalUtils.divide(contractFace, BigDecimalUtils.scale(entryPrice));
            double value2 = BigDecimalUtils.divide(BigDecimalUtils.multiplyToDouble(size, faceValue), BigDecimalUtils.scale(markPrice));

            return BigDecimalUtils.subtract(value1, value2);
        } else {
            double value1 = BigDecimalUtils.multiply(contractFace, BigDecimalUtils.scale(entryPrice));
            double value2 = BigDecimalUtils.multiply(BigDecimalUtils.multiplyToDouble(size, faceValue), BigDecimalUtils.scale(markPrice));

            return BigDecimalUtils.subtract(value2, value1);
        }
    }

    /**
     * Mirror of calcLongProfit with the sign reversed: linear size × face × (entry − mark),
     * inverse size × face × (1/mark − 1/entry).
     */
    public static double calcShortProfit(String size, String entryPrice, String markPrice, String faceValue, boolean isReverse) {
        if (BigDecimalUtils.scale(size) <= 0.0d || BigDecimalUtils.scale(entryPrice) <= 0.0d || BigDecimalUtils.scale(markPrice) <= 0.0d || BigDecimalUtils.scale(faceValue) <= 0.0d) {
            return 0.0d;
        }

        double contractFace = BigDecimalUtils.multiplyToDouble(size, faceValue);

        if (isReverse) {
            double value1 = BigDecimalUtils.divide(contractFace, BigDecimalUtils.scale(entryPrice));
            double value2 = BigDecimalUtils.divide(BigDecimalUtils.multiplyToDouble(size, faceValue), BigDecimalUtils.scale(markPrice));

            return BigDecimalUtils.subtract(value2, value1);
        } else {
            double value1 = BigDecimalUtils.multiply(contractFace, BigDecimalUtils.scale(entryPrice));
            double value2 = BigDecimalUtils.multiply(BigDecimalUtils.multiplyToDouble(size, faceValue), BigDecimalUtils.scale(markPrice));

            return BigDecimalUtils.subtract(value1, value2);
        }
    }

    /**
     * Formats an amount by the trading-unit setting. Unit 0 shows size × face in the base coin,
     * where size is amountStr / rawValueStr for inverse contracts and amountStr itself for linear
     * ones. Any other unit shows the parsed amount with the contracts-unit string, since size
     * equals the amount in the linear case. Non-positive inputs or a null contract return "0"
     * followed by the same choice of suffix.
     */
    public static String formatContractAmount(String amountStr, String rawValueStr, Contract contract) {
        int value = ConfigHelper.getTransUnit(ContractManager.context);
        double amount = BigDecimalUtils.scale(amountStr);

        if (BigDecimalUtils.scale(amountStr) <= 0.0d || BigDecimalUtils.scale(rawValueStr) <= 0.0d || contract == null) {
            return "0" + (value == 0 ? contract != null ? contract.getBase_coin() : null : ContractManager.context.getString(R.string.sl_str_contracts_unit));
        }

        double size;
        if (contract.isReserve()) { //反向合约
            size = BigDecimalUtils.divideToDouble(amountStr, rawValueStr);
        } else { //正向合约
            size = BigDecimalUtils.scale(amountStr);
        }

        DecimalFormat decimalFormat = NumberUtil.getDecimal(contract.getVol_index());
        DecimalFormat plainFormat = NumberUtil.getDecimal(-1);
        if (value == 0) {
            return plainFormat.format(BigDecimalUtils.multiply(size, BigDecimalUtils.scale(contract.getFace_value()))) + contract.getBase_coin();
        } else {
            if (contract.isReserve()) {
                return decimalFormat.format(amount) + ContractManager.context.getString(R.string.sl_str_contracts_unit);
            } else {
                return decimalFormat.format(size) + ContractManager.context.getString(R.string.sl_str_contracts_unit);
            }
        }
    }

    // 名义价值（usdt或币）
    public static double calcNotional(String cost, String markPrice, Contract contract) {
        if (contract == null) {
            return 0.0d;
        }
        // price_coin is passed as the baseCoin argument, whose equality with quote_coin selects
        // the inverse formula.
        return calcTradeValue(cost, markPrice, contract.getFace_value(), contract.getQuote_coin(), contract.getPrice_coin());
    }

    /**
     * Initial margin = notional × max(tier rate, 1 / leverage); 0 for a non-positive notional.
     * Example: notional 1000, tier rate 0.01, leverage 10 gives 0.1 × 1000 = 100.
     */
    public static double calcInitialMargin(String notional, int leverage, Contract contract) {
        if (BigDecimalUtils.scale(notional) <= 0.0d) {
            return 0.0d;
        }
        double imr = calcImrRate(notional, contract);

        double inverseLeverage = BigDecimalUtils.divide(1.0d, leverage);
        if (inverseLeverage > imr) {
            imr = inverseLeverage;
        }

        return BigDecimalUtils.multiply(BigDecimalUtils.scale(notional), imr);
    }

    /**
     * Tiered initial-margin rate: at or below risk_limit_base, or with a non-positive step, it is
     * the contract's imr; above that the imr is multiplied by ceil((notional − base) / step) + 1
     * and capped at 1. Example: imr 0.01, base 10000, step 5000, notional 22000: 12000 / 5000 =
     * 2.4 → 3, so 0.01 × 4 = 0.04.
     */
    public static double calcImrRate(String notional, Contract contract) {
        double notionalValue = BigDecimalUtils.scale(notional);

        double riskLimitBase = BigDecimalUtils.scale(contract.getRisk_limit_base());
        double riskLimitStep = BigDecimalUtils.scale(contract.getRisk_limit_step());

        if (notionalValue <= riskLimitBase || riskLimitStep <= 0) {
            return BigDecimalUtils.scale(contract.getImr());
        }

        double result = BigDecimalUtils.divide(BigDecimalUtils.subtractToDouble(notional, contract.getRisk_limit_base()), BigDecimalUtils.scale(contract.getRisk_limit_step()));
        //向上取整
        result = Math.ceil(result);

        double imr = BigDecimalUtils.multiply(BigDecimalUtils.scale(contract.getImr()), result + 1.0d);

        if (imr > 1.0d) {
            return 1.0d;
        }

        return imr;
    }

    /**
     * Same tier scheme for the maintenance rate, using the contract's mmr and capping at 0.5
     * instead of 1.
     */
    public static double calcMmrRate(String notional, Contract contract) {
        double notionalValue = BigDecimalUtils.scale(notional);

        double riskLimitBase = BigDecimalUtils.scale(contract.getRisk_limit_base());
        double riskLimitStep = BigDecimalUtils.scale(contract.getRisk_limit_step());

        if (notionalValue <= riskLimitBase || riskLimitStep <= 0) {
            return BigDecimalUtils.scale(contract.getMmr());
        }

        double result = BigDecimalUtils.divide(BigDecimalUtils.subtractToDouble(notional, contract.getRisk_limit_base()), BigDecimalUtils.scale(contract.getRisk_limit_step()));
        result = Math.ceil(result);//向上取整
        double mmr = BigDecimalUtils.multiply(BigDecimalUtils.scale(contract.getMmr()), result + 1.0d);

        if (mmr > 0.5d) {
            return 0.5d;
        }

        return mmr;
    }

    /**
     * Maintenance margin amount: notional × tiered maintenance rate, 0 for a non-positive
     * notional.
     */
    private static double calcMaintMargin(String notional, Contract contract) {
        if (BigDecimalUtils.scale(notional) <= 0.0d) {
            return 0.0d;
        }
        double mmr = calcMmrRate(notional, contract);
        return BigDecimalUtils.multiply(BigDecimalUtils.scale(notional), mmr);
    }

    /**
     * Actual maintenance rate of a position: its mm divided by its notional at average cost,
     * capped at 0.5, and 0 when that notional is not positive. Example: mm 5 on notional 1000
     * gives 0.005.
     */
    private static double calcPositionMmrRate(ContractPosition position, Contract contract) {
        double notional = calcNotional(position.getCur_qty(), position.getAvg_cost_px(), contract);

        if (notional <= 0) {
            return 0;
        }

        //维持保证金率 = 维持保证金MM / 名义价值Notional
        double maintMarginRate = BigDecimalUtils.divide(BigDecimalUtils.scale(position.getMm()), notional);

        if (maintMarginRate > 0.5) {
            return 0.5;
        }
        return maintMarginRate;
    }

    /**
     * Scales rateContract's initial rate by the ratio of the position's actual maintenance rate to
     * rateContract's mmr, capped at 1; the notional comes from contract while both rates come from
     * rateContract. Example: imr 0.01, mmr 0.005, position rate 0.01 gives 0.02. Returns 0 when
     * the position rate is not positive.
     */
    public static double calcPositionImrRate(ContractPosition position, Contract contract, Contract rateContract) {
        double maintMarginRate = calcPositionMmrRate(position, contract);
        if (maintMarginRate <= 0) {
            return 0;
        }

        //初始保证金率 = 初始保证金IMR * 维持保证金率 / 维持保证金MMR
        double rate = BigDecimalUtils.divide(BigDecimalUtils.multiply(
                BigDecimalUtils.scale(rateContract.getImr()), maintMarginRate), BigDecimalUtils.scale(rateContract.getMmr()));
        if (rate >= 1.0) {
            return 1.0;
        }
        return rate;
    }

    /**
     * Liquidation price of an open position. Margin starts at the position's im; with an account
     * it also gains available_vol plus the account's unrealised result minus this position's own
     * profit at the ticker fair price, counted only when negative. Maintenance margin is then
     * subtracted and the price solved with the taker fee folded into the face value.
     */
    public static double calcLiquidationPrice(ContractPosition position, ContractAccount account, Contract contract) {
        DecimalFormat decimalFormat = NumberUtil.getDecimal(-1);

        double size = BigDecimalUtils.scale(position.getCur_qty());
        double entryPrice = BigDecimalUtils.scale(position.getAvg_cost_px());
        double notional = calcNotional(decimalFormat.format(size), decimalFormat.format(entryPrice), contract);

        double im = BigDecimalUtils.scale(position.getIm());

        if (account != null) {
            double fair = 0.0d;
            // Without a ticker this position's own profit counts as 0, so the account's whole
            // unrealised value is used; side 1 is valued as a long, any other side as a short.
            ContractTicker ticker = ContractManager.getTicker(position.getInstrument_id());
            if (null!=ticker) {
                if (position.getSide() == 1) {
                    fair = calcLongProfit(position.getCur_qty(), position.getAvg_cost_px(), ticker.getFair_px(), contract.getFace_value(), contract.isReserve());
                } else {
                    fair = calcShortProfit(position.getCur_qty(), position.getAvg_cost_px(), ticker.getFair_px(), contract.getFace_value(), contract.isReserve());
                }
            }
            double pnl = BigDecimalUtils.subtract(account.getUnrealised_vol_real(), fair);

            if (pnl >= 0) { //未实现盈亏大于0时，未实现盈亏取零，不参与计算
                pnl = 0.0d;
            }

            im = BigDecimalUtils.add(im, BigDecimalUtils.add(BigDecimalUtils.scale(account.getAvailable_vol()), pnl));
        }

        double mm = BigDecimalUtils.scale(position.getMm());
        double marginBalance = BigDecimalUtils.subtract(im, mm);
        double contractValue = BigDecimalUtils.scale(contract.getFace_value());
        double tfr = BigDecimalUtils.scale(contract.getTaker_fee_ratio());

        double adjustedNotional;
        double feeAdjustedFace;
        // Type 1 solves (notional − balance) / (size × face × (1 − tfr)), other types (notional +
        // balance) / (size × face × (1 + tfr)). Example, linear, size 10, face 1, entry 100, im
        // 100, mm 5, tfr 0.0005, no account: balance 95, (1000 − 95) / 9.995 ≈ 90.55.
        if (position.getLogicPositionType() == 1) {
            adjustedNotional = BigDecimalUtils.subtract(notional, marginBalance);
            if (adjustedNotional <= 0) {
                return 0;
            }
            feeAdjustedFace = BigDecimalUtils.multiply(contractValue, 1.0d - tfr);
        } else {
            adjustedNotional = BigDecimalUtils.add(notional, marginBalance);
            feeAdjustedFace = BigDecimalUtils.multiply(contractValue, tfr + 1.0d);
        }

        //分母
        double denominator = BigDecimalUtils.multiply(size, feeAdjustedFace);

        // A zero or negative size gives -1 instead of being used as a divisor.
        if (denominator <= 0) {
            return -1;
        }

        double originPrice = BigDecimalUtils.divide(adjustedNotional, denominator);

        // With isReserve the quotient is a reciprocal price when notional was size × face / price,
        // so it is inverted back.
        double price = contract.isReserve() ? BigDecimalUtils.divide(1.0d, originPrice) : originPrice;
        return BigDecimalUtils.round(price, contract.getPrice_index());
    }

    /**
     * Finds the smallest multiple i of the contract's base imr that is at least the tier rate
     * required once the balance is fully spent at that rate. For each i the affordable notional is
     * balance / (imr + 2 × taker, plus taker × imr in mode 2), added to pending order and position
     * value, and re-tiered by calcImrRate. Because calcImrRate never exceeds 1, a positive base
     * rate ends the loop by the time imr reaches 1; a zero base returns 0 at once.
     */
    private static double calcRequiredImrRate(String balance, PriceQuantity orderQuantity, ContractPosition position, int positionMode, Contract contract) {
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        double orderValue = 0.0d;
        // The pending order counts only when its price field is positive; amount / price becomes
        // its average price.
        if (orderQuantity != null && BigDecimalUtils.scale(orderQuantity.getPrice()) > 0) {
            String orderPrice = decimalFormat.format(BigDecimalUtils.divideToDouble(orderQuantity.getAmount(), orderQuantity.getPrice()));
            orderValue = calcNotional(orderQuantity.getPrice(), orderPrice, contract);
        }
        double positionValue = 0.0d;
        if (position != null) {
            positionValue = calcNotional(position.getCur_qty(), position.getAvg_cost_px(), contract);
        }

        double takerFeeRate = BigDecimalUtils.scale(contract.getTaker_fee_ratio());
        double positionValueInUsd = BigDecimalUtils.add(orderValue, positionValue);

        //令i为满足风险预判的最小值整数
        int i = 1;
        //迭代i次计算
        while (true) {
            double imr = BigDecimalUtils.multiply(BigDecimalUtils.scale(contract.getImr()), i);
            // Example: balance 1000, base imr 0.01, taker 0.0005, not mode 2, i = 1: 1000 / 0.011
            // ≈ 90909 affordable notional.
            double affordableValue = BigDecimalUtils.divide(BigDecimalUtils.scale(balance), imr + takerFeeRate + takerFeeRate + (positionMode == 2 ? takerFeeRate * imr : 0.0d));
            double positionValueLowerBound = BigDecimalUtils.add(affordableValue, positionValueInUsd);

            //计算新的仓位价值下限
            double imrRateRequired = calcImrRate(decimalFormat.format(positionValueLowerBound), contract);
            if (imr >= imrRateRequired) {
                return imr;
            }
            i++;
        }
    }

    /**
     * Notional from size, price and face value; 0 when any number is not positive or a coin string
     * is empty. Equal coins select size × face / price, otherwise size × face × price, e.g. 10 ×
     * 0.01 × 100 = 10.
     */
    private static double calcTradeValue(String size, String price, String faceValue, String quoteCoin, String baseCoin) {
        if (BigDecimalUtils.scale(size) <= 0.0d || BigDecimalUtils.scale(price) <= 0.0d || BigDecimalUtils.scale(faceValue) <= 0.0d || quoteCoin.length() < 1 || baseCoin.length() < 1) {
            return 0.0d;
        }

        if (TextUtils.equals(quoteCoin, baseCoin)) { //反向合约
            return BigDecimalUtils.divide(BigDecimalUtils.multiplyToDouble(size, faceValue), BigDecimalUtils.scale(price));
        } else {
            return BigDecimalUtils.multiply(BigDecimalUtils.multiplyToDouble(size, faceValue), BigDecimalUtils.scale(price));
        }
    }

    /**
     * Returns -1 for a non-positive face value or a zero divisor. Inverse: qty × face / value.
     * Linear: value / qty / face.
     */
    private static double calcPriceForValue(String value, String qty, String faceValue, boolean isReserve) {
        if (BigDecimalUtils.scale(faceValue) <= 0.0d) {
            return -1;
        }

        if (isReserve) {
            if (BigDecimalUtils.scale(value) <= 0.0d) {
                return -1;
            }
            return BigDecimalUtils.divide(BigDecimalUtils.multiplyToDouble(qty, faceValue), BigDecimalUtils.scale(value));
        } else {
            if (BigDecimalUtils.scale(qty) <= 0.0d) {
                return -1;
            }
            double adjustSize = BigDecimalUtils.divideToDouble(value, qty);
            return BigDecimalUtils.divide(adjustSize, BigDecimalUtils.scale(faceValue));
        }
    }

    /**
     * 按照设置的交易单位(张/USDT)格式化volume字符串
     */
    public static String formatContractVolume(Contract contract, String value, String price) {
        if (contract == null) {
            return value;
        }
        DecimalFormat decimalFormat = NumberUtil.getDecimal(contract.getVol_index());
        int transUnit = ConfigHelper.getTransUnit(ContractManager.context);
        switch (transUnit) {
            case 0: //张
                return value;
            case 1: //USDT
                double usdtVolume = contract.isReserve()
                        ? BigDecimalUtils.divide(BigDecimalUtils.multiplyToDouble(value, price), BigDecimalUtils.scale(contract.getFace_value()))
                        : BigDecimalUtils.divideToDouble(value, contract.getFace_value());

                return decimalFormat.format(usdtVolume);
        }
        return value;
    }

    /**
     * 按照设置的交易单位(张/USDT)格式化volume字符串，并拼接单位
     */
    public static String formatVolumeWithUnit(Contract contract, double volume, double price) {
        if (contract == null) {
            return "0";
        }
        DecimalFormat volumeFormat = NumberUtil.getDecimal(contract.getVol_index());
        DecimalFormat plainFormat = NumberUtil.getDecimal(-1);
        int value = ConfigHelper.getTransUnit(ContractManager.context);
        if (value == 0) { //张
            return volumeFormat.format(volume) + " " + ContractManager.context.getString(R.string.sl_str_contracts_unit);
        } else if (value == 1) { //USDT
            double usdt = contract.isReserve() ? BigDecimalUtils.divide(BigDecimalUtils.multiply(volume, BigDecimalUtils.scale(contract.getFace_value())),
                    price) : BigDecimalUtils.multiply(volume, BigDecimalUtils.scale(contract.getFace_value()));
            return plainFormat.format(usdt) + " " + contract.getBase_coin();
        } else {
            return "0";
        }
    }

    /**
     * 按照设置的交易单位(张/USDT)格式化volume字符串
     */
    public static String formatVolumeValue(Contract contract, double volume, double price) {
        if (contract == null) {
            return "0";
        }
        DecimalFormat volumeFormat = NumberUtil.getDecimal(contract.getVol_index());
        DecimalFormat plainFormat = NumberUtil.getDecimal(-1);
        int value = ConfigHelper.getTransUnit(ContractManager.context);
        if (value == 0) { //张
            return volumeFormat.format(volume);
        } else if (value == 1) { //USDT
            boolean isReserve = contract.isReserve();
            String faceValue = contract.getFace_value();
            double usdt = isReserve ? BigDecimalUtils.divide(BigDecimalUtils.multiply(volume, BigDecimalUtils.scale(faceValue)), price)
                    : BigDecimalUtils.multiply(volume, BigDecimalUtils.scale(faceValue));
            return plainFormat.format(usdt);
        } else {
            return "0";
        }
    }

    /**
     * 按照设置的交易单位(张/USDT)格式化volume字符串，并拼接单位
     */
    public static String formatAmountText(Contract contract, String volume, String price) {
        if (contract == null) {
            return "0";
        }
        DecimalFormat volumeFormat = NumberUtil.getDecimal(contract.getVol_index());
        DecimalFormat plainFormat = NumberUtil.getDecimal(-1);
        int value = ConfigHelper.getTransUnit(ContractManager.context);
        if (value == 0) { //张
            return volumeFormat.format(BigDecimalUtils.scale(volume)) + ContractManager.context.getString(R.string.sl_str_contracts_unit);
        } else if (value == 1) { //USDT
            double usdt = contract.isReserve() ? BigDecimalUtils.divide(BigDecimalUtils.multiplyToDouble(volume, contract.getFace_value()),
                    BigDecimalUtils.scale(price)) : BigDecimalUtils.multiplyToDouble(volume, contract.getFace_value());

            return plainFormat.format(usdt) + contract.getBase_coin();
        } else {
            return "0";
        }
    }

    /**
     * Unit 1 names the base coin for either contract type; unit 0, other units and a null contract
     * give the contracts-unit string.
     */
    public static String getUnitName(Contract contract) {
        if (contract == null) {
            return ContractManager.context.getString(R.string.sl_str_contracts_unit);
        }
        int value = ConfigHelper.getTransUnit(ContractManager.context);
        if (value == 0) { //张
            return ContractManager.context.getString(R.string.sl_str_contracts_unit);
        } else if (value == 1) { //USDT
            String usdt = contract.getBase_coin();
            boolean isReserve = contract.isReserve();
            if (isReserve) {
                return usdt;
            } else {
                return usdt;
            }
        } else {
            return ContractManager.context.getString(R.string.sl_str_contracts_unit);
        }
    }


    /**
     * Parses both strings with Double.valueOf, so non-numeric text throws NumberFormatException;
     * empty or null strings and a null contract give "0".
     */
    public static String formatVolumeFromStrings(Contract contract, String volume, String price) {
        if (contract == null) {
            return "0";
        }

        if (!TextUtils.isEmpty(volume) && !TextUtils.isEmpty(price)) {
            return formatVolumeValue(contract, Double.valueOf(volume), Double.valueOf(price));
        } else {
            return "0";
        }
    }

}
