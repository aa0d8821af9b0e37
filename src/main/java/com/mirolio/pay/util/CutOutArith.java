/*
 * Does money and points arithmetic through BigDecimal.valueOf so decimals combine exactly, then
 * converts the result back to double; e.g. sub(0.3, 0.1) gives 0.2 instead of 0.19999999999999998.
 */
package com.mirolio.pay.util;

import java.math.BigDecimal;

/**
 * 金额与积分的精确运算
 */
public class CutOutArith {
	private static final int DIV_SCALE = 2;

	/** 字符串转数值，空值或非数字为0 */
	public static double strPreDou(String value) {
		try {
			// Null, blank and non-numeric input all land in the catch and give 0.
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double mul(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	/** 除法保留两位小数，除数为0时得0 */
	public static double div(double v1, double v2) {
		if (v2 == 0) {
			return 0;
		}
		// Rounds half up to two decimals, e.g. div(10, 3) = 3.33 and div(2, 3) = 0.67.
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIV_SCALE, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	/** 四舍五入取整 */
	public static double cutOutRound(double v) {
		// Half-up rounding goes away from zero on ties, e.g. 2.5 becomes 3.0 and -2.5 becomes
		// -3.0.
		return BigDecimal.valueOf(v).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
