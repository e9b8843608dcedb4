package pt.henrique.buildersdream.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats amounts of money for messages and menus.
 */
public final class Money {

    private Money() {}

    /**
     * Thousands are grouped with commas and cents are shown only when there are any: 50000 gives
     * "50,000" and 1234.5 gives "1,234.50". US symbols are fixed so every machine prints the same.
     */
    public static String format(double amount) {
        boolean hasCents = Math.round(amount * 100) % 100 != 0;
        DecimalFormat format = new DecimalFormat(hasCents ? "#,##0.00" : "#,##0",
                DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(amount);
    }
}
