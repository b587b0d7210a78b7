package com.solvelix.bizzypulse.commonhelper;

import java.text.DecimalFormat;

/**
 * Amounts as shown: the rupee sign and two decimals.
 */
public class MoneyHelper {

    public static String toMoney(float amount) {
        return "\u20B9 " + new DecimalFormat("#,##0.00").format(amount);
    }
}
