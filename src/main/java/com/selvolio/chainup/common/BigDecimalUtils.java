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
    public static double add2(String v1, String v2) {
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
    public static double add3(double v1, double v2) {
        // new BigDecimal(double) takes the exact binary value of the double, not its printed
        // decimal form.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.add(b2).doubleValue();
    }

    /**
     * 减法 2参数
     */
    public static double subtract2(String v1, String v2) {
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
    public static double subtract3(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 乘法 2参数
     */
    public static double multiply2(String v1, String v2) {
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            return 0;
        }
        // Unlike add2 and subtract2, there is no catch here, so unparsable input throws
        // NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 乘法
     */
    public static double multiply3(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 除法 默认保留8位小数
     */
    public static double divide3(String v1, String v2) {
        return divide2(v1, v2, 8);
    }

    /**
     * 除法 保留小数位自定义
     */
    public static double divide2(String v1, String v2, int scale) {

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
    public static double divide5(double v1, double v2) {
        return divide4(v1, v2, 8);
    }

    /**
     * 保留小数位自定义
     */
    public static double divide4(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // A zero divisor returns 0 instead of throwing ArithmeticException.
        if (v2 == 0.0) {
            return 0;
        }
        return new BigDecimal(v1).divide(new BigDecimal(v2), scale, BigDecimal.ROUND_DOWN).doubleValue();
    }

    public static double scale(double v1, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Dividing by one only truncates to the given scale, e.g. 2.789 at scale 1 gives 2.7.
        return new BigDecimal(v1).divide(BigDecimal.ONE, scale, BigDecimal.ROUND_DOWN).doubleValue();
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

    public static double round(double v1, int scale) {
        return BigDecimal.valueOf(v1).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
