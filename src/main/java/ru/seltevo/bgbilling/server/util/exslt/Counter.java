/*
 * Keeps named decimal accumulators in a map for the life of one instance: set stores a value, add,
 * minus and mult change it in place, and get reads it back as plain text. Each input string is
 * parsed with zero as the default and rounded to two decimals HALF_UP before use.
 */
package ru.seltevo.bgbilling.server.util.exslt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.Utils;

public class Counter
{
    private Map<String, BigDecimal> values = new HashMap<>();

    public void set(String name, String value)
    {
        values.put(name, Utils.parseBigDecimal(value, BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP));
    }

    public void add(String name, String value)
    {
        BigDecimal currentValue = values.get(name);

        if (currentValue == null)
        {
            currentValue = BigDecimal.ZERO.setScale(2);
        }

        currentValue = currentValue.add(Utils.parseBigDecimal(value, BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP));

        values.put(name, currentValue);
    }

    public String get(String name)
    {
        BigDecimal result = values.get(name);
        if (result == null)
        {
            // A name never set reads as "0".
            result = BigDecimal.ZERO;
        }
        return result.toPlainString();
    }

    /**
     * Вычитание
     *
     * @param name
     * @param value
     */
    public void minus(String name, String value)
    {
        BigDecimal currentValue = values.get(name);

        if (currentValue == null)
        {
            currentValue = BigDecimal.ZERO.setScale(2);
        }

        // Negation comes before rounding, but HALF_UP rounds half away from zero, so "0.005"
        // subtracts 0.01 either way.
        currentValue = currentValue.add(Utils.parseBigDecimal(value, BigDecimal.ZERO).negate().setScale(2, RoundingMode.HALF_UP));

        values.put(name, currentValue);
    }

    /**
     * Умножение
     *
     * @param name
     * @param value
     */
    public void mult(String name, String value)
    {
        BigDecimal currentValue = values.get(name);

        if (currentValue == null)
        {
            // Unlike add and minus, the start value has no scale 2; an unset counter multiplied
            // stays zero anyway.
            currentValue = BigDecimal.ZERO;
        }

        // Multiplication adds the scales, so results grow past two decimals: 1.50 times "2" (2.00)
        // stores 3.0000, and get then returns "3.0000".
        currentValue = currentValue.multiply(Utils.parseBigDecimal(value, BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP));

        values.put(name, currentValue);
    }
}
