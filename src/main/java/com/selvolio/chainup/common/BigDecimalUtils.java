package com.selvolio.chainup.common;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Works in BigDecimal but returns double, so every result is rounded to the nearest double at the
 * end.
 */
public class BigDecimalUtils {

    /**
     * 加法 2参数
     */
    public static double addToDouble(String v1, String v2) {
        // Empty or unparsable input returns 0, which callers cannot tell apart from a real zero
        // result.
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            return 0;
        }
        double ret = 0;
        try {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            ret = b1.add(b2).doubleValue();
        } catch (Exception error) {
            return 0;
        }
        return ret;
    }

    /**
     * 加法
     */
    public static double add(double v1, double v2) {
        // new BigDecimal(double) takes the exact binary value of the double, not its printed
        // decimal form.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.add(b2).doubleValue();
    }

    /**
     * 减法 2参数
     */
    public static double subtractToDouble(String v1, String v2) {
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            return 0;
        }
        double ret = 0;
        try {
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            ret = b1.subtract(b2).doubleValue();
        } catch (Exception error) {
            return 0;
        }
        return ret;
    }

    /**
     * 减法
     */
    public static double subtract(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 乘法 2参数
     */
    public static double multiplyToDouble(String v1, String v2) {
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            return 0;
        }
        // Unlike addToDouble and subtractToDouble, there is no catch here, so unparsable input throws
        // NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 乘法
     */
    public static double multiply(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 除法 默认保留8位小数
     */
    public static double divideToDouble(String v1, String v2) {
        return divideToDouble(v1, v2, 8);
    }

    /**
     * 除法 保留小数位自定义
     */
    public static double divideToDouble(String v1, String v2, int scale) {

        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            return 0;
        }

        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // A zero divisor such as "0" or "0.00" returns 0 instead of throwing; an unparsable v2
        // throws NumberFormatException.
        if (Double.parseDouble(v2) == 0.0) {
            return 0;
        }

        double scaleV;
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // ROUND_DOWN truncates toward zero: "2"/"3" at scale 8 gives 0.66666666, and "-10"/"3" at
        // scale 2 gives -3.33.
        scaleV = b1.divide(b2, scale, BigDecimal.ROUND_DOWN).doubleValue();

        return scaleV;
    }

    /**
     * 除法 默认保留8位小数
     */
    public static double divide(double v1, double v2) {
        return divide(v1, v2, 8);
    }

    /**
     * 保留小数位自定义
     */
    public static double divide(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // A zero divisor returns 0 instead of throwing ArithmeticException.
        if (v2 == 0.0) {
            return 0;
        }
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, BigDecimal.ROUND_DOWN).doubleValue();
    }

    public static double scale(double v1, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Dividing by one only truncates to the given scale, e.g. 2.789 at scale 1 gives 2.7.
        return BigDecimal.valueOf(v1).divide(BigDecimal.ONE, scale, BigDecimal.ROUND_DOWN).doubleValue();
    }

    public static double scale(String v1) {
        if (TextUtils.isEmpty(v1)) {
            return 0;
        }
        // Fixed scale of 8 digits, truncated toward zero.
        return new BigDecimal(v1).divide(BigDecimal.ONE, 8, BigDecimal.ROUND_DOWN).doubleValue();
    }

    public static double scale(String v1, int scale) {
        if (TextUtils.isEmpty(v1)) {
            return 0;
        }
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        return new BigDecimal(v1).divide(BigDecimal.ONE, scale, BigDecimal.ROUND_DOWN).doubleValue();
    }

    // ---- String maths of the contract screens (new_contract). Blank or unparsable text counts
    // as 0, so a half-typed field never throws. ----

    private static BigDecimal bd(String v) {
        if (v == null || TextUtils.isEmpty(v.trim())) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException error) {
            return BigDecimal.ZERO;
        }
    }

    /** The text as a BigDecimal. */
    public static BigDecimal toDecimal(String v) {
        return bd(v);
    }

    /** Truncated to the scale. */
    public static BigDecimal scaleValue(BigDecimal v, int scale) {
        return v.setScale(scale, BigDecimal.ROUND_DOWN);
    }

    public static double parseScale(String v, int scale) {
        return scale(v, scale);
    }

    private static String plain(BigDecimal v) {
        BigDecimal s = v.stripTrailingZeros();
        return s.scale() < 0 ? s.setScale(0).toPlainString() : s.toPlainString();
    }

    public static BigDecimal add(String v1, String v2) {
        return bd(v1).add(bd(v2));
    }

    public static BigDecimal sub(String v1, String v2) {
        return bd(v1).subtract(bd(v2));
    }

    public static BigDecimal subtract(String v1, String v2) {
        return sub(v1, v2);
    }

    public static BigDecimal sub(BigDecimal v1, BigDecimal v2) {
        return v1.subtract(v2);
    }

    public static BigDecimal subtract(BigDecimal v1, BigDecimal v2) {
        return sub(v1, v2);
    }

    /** v1 / v2 to 16 places; a zero divisor gives 0. */
    public static BigDecimal divide(String v1, String v2) {
        return divideScale(v1, v2, 16).stripTrailingZeros();
    }

    public static BigDecimal divideScale(String v1, String v2, int scale) {
        BigDecimal d = bd(v2);
        return d.signum() == 0 ? BigDecimal.ZERO : bd(v1).divide(d, scale, BigDecimal.ROUND_HALF_UP);
    }

    public static String divStr(String v1, String v2, int scale) {
        return divideScale(v1, v2, scale).toPlainString();
    }

    /** v1 * v2, exact. */
    public static BigDecimal multiply(String v1, String v2) {
        return bd(v1).multiply(bd(v2));
    }

    /** v1 * v2 rounded half up to scale. */
    public static String mulStr(String v1, String v2, int scale) {
        return multiply(v1, v2, scale).toPlainString();
    }

    public static String round(String v, int scale) {
        return bd(v).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** 1, 0 or -1 as v1 is above, equal to or below v2. */
    public static int compareTo(String v1, String v2) {
        return bd(v1).compareTo(bd(v2));
    }

    /** Cut (not rounded) to exactly scale places, e.g. ("1.239", 2) gives "1.23". */
    public static String toFixedString(String v, int scale) {
        return divForDown(v, scale).toPlainString();
    }

    /** Rounded half up to exactly scale places, never in E notation. */
    public static String showSNormal(String v, int scale) {
        return round(v, scale);
    }

    /** Cut to scale places, then trailing zeros dropped, e.g. ("30012.50", 1) gives "30012.5". */
    public static String formatScale(String v, int scale) {
        return plain(bd(v).setScale(scale, BigDecimal.ROUND_DOWN));
    }

    /** Cut to exactly scale places. */
    public static String formatPrecision(String v, int scale) {
        return toFixedString(v, scale);
    }

    /** Rounded half up to exactly scale places. */
    public static String formatPrice(String v, int scale) {
        return showSNormal(v, scale);
    }

    /** Without trailing zeros or a trailing point, e.g. "100.00" gives "100". */
    public static String subZeroAndDot(String v) {
        return plain(bd(v));
    }

    public static String formatDouble(Double v) {
        return v == null || v.isNaN() || v.isInfinite() ? "0" : plain(new BigDecimal(v.toString()));
    }

    // ---- Contract volumes. Typed volumes are whole contracts when the volume unit setting
    // (ConfigHelper.getContractStatus) is 0, coin (contracts x multiplier) when it is 1. ----

    private static boolean coinUnit() {
        return com.selvolio.chainup.kline.cache.ConfigHelper.getContractStatus(lib.app.base.AppHolder.INSTANCE.getContext()) == 1;
    }

    /** The typed volume in contracts. */
    private static BigDecimal contracts(String volume, String multiplier) {
        BigDecimal m = bd(multiplier);
        return coinUnit() && m.signum() != 0 ? bd(volume).divide(m, 0, BigDecimal.ROUND_DOWN) : bd(volume);
    }

    /** The typed volume as a number of contracts (a reverse contract in coin needs the price). */
    public static String getRealVolume(boolean isForward, int orderType, String price, String volume, String multiplier, int scale) {
        if (!coinUnit()) {
            return plain(bd(volume));
        }
        BigDecimal m = bd(multiplier);
        if (m.signum() == 0) {
            return "0";
        }
        BigDecimal coin = isForward ? bd(volume) : bd(volume).multiply(bd(price));
        return coin.divide(m, 0, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /** What the order covers in coin: contracts x multiplier (forward) or contracts x multiplier / price (reverse). */
    public static String getShowVolume(boolean isForward, String price, String volume, String multiplier) {
        BigDecimal face = contracts(volume, multiplier).multiply(bd(multiplier));
        return isForward || bd(price).signum() == 0 ? plain(face) : plain(face.divide(bd(price), 8, BigDecimal.ROUND_DOWN));
    }

    /** The volume sent with an order, in contracts (a market order's is already, by getRealVolume). */
    public static String getOrderVolume(String volume, String multiplier, int orderType) {
        return orderType == 2 ? volume : contracts(volume, multiplier).toPlainString();
    }

    public static boolean isLessThanMinVolume(String volume, String min, String multiplier) {
        return contracts(volume, multiplier).compareTo(bd(min)) < 0;
    }

    /** A maximum of 0 (or none) is no limit. */
    public static boolean isMoreThanMaxVolume(String volume, String max, String multiplier) {
        return bd(max).signum() > 0 && contracts(volume, multiplier).compareTo(bd(max)) > 0;
    }

    public static boolean isLessThanMinMoney(String amount, String min, String multiplier) {
        return bd(amount).compareTo(bd(min)) < 0;
    }

    /** A maximum of 0 (or none) is no limit. */
    public static boolean isMoreThanMaxMoney(String amount, String max, String multiplier) {
        return bd(max).signum() > 0 && bd(amount).compareTo(bd(max)) > 0;
    }

    // ---- Contract maths. A position's margin is its value times the larger of 1 / leverage and the
    // contract's initial margin rate (marginRate). ----

    private static BigDecimal marginShare(String leverage, String marginRate) {
        BigDecimal lever = bd(leverage);
        BigDecimal share = lever.signum() == 0 ? BigDecimal.ONE : BigDecimal.ONE.divide(lever, 16, BigDecimal.ROUND_HALF_UP);
        return share.max(bd(marginRate));
    }

    /** Value in the margin coin of a coin volume (forward) or a face value (reverse) at price. */
    private static BigDecimal value(boolean isForward, BigDecimal volume, BigDecimal price) {
        if (isForward) {
            return volume.multiply(price);
        }
        return price.signum() == 0 ? BigDecimal.ZERO : volume.divide(price, 16, BigDecimal.ROUND_HALF_UP);
    }

    /** Margin of a position; volume is coin (forward) or face value (reverse). */
    public static String calcOpenMargin(boolean isForward, String volume, String openPrice, String leverage, String marginRate, int scale) {
        return value(isForward, bd(volume), bd(openPrice)).multiply(marginShare(leverage, marginRate)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Profit of closing at closePrice; side 0 is long, 1 short. */
    public static String calcIncome(boolean isForward, int side, String volume, String openPrice, String closePrice, String marginRate, int scale) {
        BigDecimal v = bd(volume);
        BigDecimal income;
        if (isForward) {
            income = v.multiply(bd(closePrice).subtract(bd(openPrice)));
        } else {
            income = value(false, v, bd(openPrice)).subtract(value(false, v, bd(closePrice)));
        }
        if (side != 0) {
            income = income.negate();
        }
        return income.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** The margin an order of volume (in the volume unit) needs, as "amount unit". */
    public static String calcOrderCost(boolean isOpen, boolean isForward, int priceType, String price, String volume, String multiplier, String leverage, String marginRate, int scale, String unit) {
        String face = contracts(volume, multiplier).multiply(bd(multiplier)).toPlainString();
        return calcOpenMargin(isForward, face, price, leverage, marginRate, scale) + " " + unit;
    }

    /** How much more can be opened at price with available (less reserved), in the volume unit, as "volume unit". */
    public static String calcEstimateCost(boolean isOpen, int priceType, boolean isForward, String price, String multiplier, String available, String reserved, String leverage, String marginRate, int scale, String unit) {
        BigDecimal perContract = value(isForward, bd(multiplier), bd(price)).multiply(marginShare(leverage, marginRate));
        BigDecimal funds = bd(available).subtract(bd(reserved));
        if (perContract.signum() == 0 || funds.signum() <= 0) {
            return "0 " + unit;
        }
        BigDecimal count = funds.divide(perContract, 0, BigDecimal.ROUND_DOWN);
        String volume = coinUnit() ? count.multiply(bd(multiplier)).setScale(scale, BigDecimal.ROUND_DOWN).toPlainString() : count.toPlainString();
        return volume + " " + unit;
    }

    /**
     * Average open price after adding addVolume (volume unit) at price (marketPrice when price is
     * 0) to positionVolume contracts opened at openPrice; "--" when nothing is added.
     */
    public static String calcRepairAvgPrice(String positionVolume, String openPrice, String addVolume, String price, int scale, boolean isForward, String marketPrice, String multiplier) {
        BigDecimal add = contracts(addVolume, multiplier);
        BigDecimal p = bd(price).signum() == 0 ? bd(marketPrice) : bd(price);
        BigDecimal held = bd(positionVolume);
        if (add.signum() <= 0 || p.signum() <= 0 || bd(openPrice).signum() <= 0) {
            return "--";
        }
        BigDecimal total = held.add(add);
        BigDecimal avg;
        if (isForward) {
            avg = held.multiply(bd(openPrice)).add(add.multiply(p)).divide(total, scale, BigDecimal.ROUND_HALF_UP);
        } else {
            BigDecimal coins = held.divide(bd(openPrice), 16, BigDecimal.ROUND_HALF_UP).add(add.divide(p, 16, BigDecimal.ROUND_HALF_UP));
            avg = total.divide(coins, scale, BigDecimal.ROUND_HALF_UP);
        }
        return avg.toPlainString();
    }

    /**
     * The close price at which a position returns returnRate percent of its margin; direction 0
     * is long, 1 short. Zero or below when that return cannot be reached.
     */
    public static String calcClosePrice(boolean isForward, int direction, String returnRate, String openPrice, String leverage, int scale) {
        BigDecimal lever = bd(leverage);
        if (lever.signum() == 0) {
            return "0";
        }
        BigDecimal move = bd(returnRate).divide(lever.multiply(BigDecimal.valueOf(100)), 16, BigDecimal.ROUND_HALF_UP);
        BigDecimal open = bd(openPrice);
        BigDecimal close;
        if (isForward) {
            close = open.multiply(direction == 0 ? BigDecimal.ONE.add(move) : BigDecimal.ONE.subtract(move));
        } else {
            BigDecimal d = direction == 0 ? BigDecimal.ONE.subtract(move) : BigDecimal.ONE.add(move);
            close = d.signum() <= 0 ? BigDecimal.ZERO : open.divide(d, 16, BigDecimal.ROUND_HALF_UP);
        }
        return close.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** A reverse contract's value in coin: face / price. */
    public static String calculateReturn(String face, String price, int scale) {
        return divStr(face, price, scale);
    }

    public static double round(double v1, int scale) {
        return BigDecimal.valueOf(v1).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // ---- Decimal strings of the spot, lend and grid screens. ----

    public static int compare(String v1, String v2) {
        return compareTo(v1, v2);
    }

    public static BigDecimal mul(String v1, String v2) {
        return multiply(v1, v2);
    }

    public static BigDecimal div(String v1, String v2) {
        return divide(v1, v2);
    }

    /** v1 * v2 rounded half up to scale. */
    public static BigDecimal multiply(String v1, String v2, int scale) {
        return multiply(v1, v2).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal mulScale(String v1, String v2, int scale) {
        return multiply(v1, v2, scale);
    }

    /** v cut (rounded down) to scale places: amounts never round up. */
    public static BigDecimal divForDown(String v, int scale) {
        return bd(v).setScale(scale, BigDecimal.ROUND_DOWN);
    }

    public static BigDecimal divForDownScale(String v, int scale) {
        return divForDown(v, scale);
    }

    public static BigDecimal divForDouble(String v, int scale) {
        return divForDown(v, scale);
    }

    public static String formatPlain(String v) {
        return subZeroAndDot(v);
    }

    public static String formatDecimal(String v) {
        return subZeroAndDot(v);
    }

    /** A percent figure as text, trailing zeros dropped. */
    public static String toPercentText(String v) {
        return subZeroAndDot(v);
    }

    /** A volume with K, M or B past a thousand, two decimals: 12345 gives "12.35K". */
    public static String formatVolume(String v) {
        BigDecimal d = bd(v);
        String[] units = {"B", "M", "K"};
        BigDecimal[] sizes = {new BigDecimal("1000000000"), new BigDecimal("1000000"), new BigDecimal("1000")};
        for (int i = 0; i < units.length; i++)
            if (d.abs().compareTo(sizes[i]) >= 0) return d.divide(sizes[i], 2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
        return d.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
