package com.solvelix.bizzypulse.commonhelper;

import java.util.Locale;

/**
 * Amounts as shown and stored: two decimals, no grouping or sign, so the text reads back as a
 * number (an order's OrderAmount is saved in this form and read again with getAsFloat).
 */
public class MoneyHelper {

    public static String toMoney(float amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
