/*
 * Holds a money amount as a long count of hundredths, so addition and comparison are exact integer
 * operations. Constructors turn a long, BigDecimal, double or decimal string into that count, and
 * toString and toBigDecimal convert it back with two fraction digits.
 */
package ru.seltevo.common.util;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Собственный класс для работы с деньгами:
 * - фиксированная точность, в отличие от BigDecimal (внутри представление в long в виде целого числа сотых долей)
 */
public class BGMoney implements Comparable<BGMoney> {
    public static final BGMoney ZERO = new BGMoney(0);

    @XmlAttribute(name = "mde")
    private long mde;
    private int mdeFactor = 100;
    private BigDecimal mdeFactorBD = new BigDecimal(mdeFactor);
    private int fractionDigits = 2;

    public BGMoney() {
        this(0);
    }

    /**
     * Takes hundredths, not whole units: new BGMoney(150) is 1.50.
     */
    public BGMoney(final long mde) {
        this.mde = mde;
    }

    public BGMoney(final BigDecimal val) {
        // longValue drops digits below hundredths, so 1.239 becomes 123.
        mde = val.multiply(mdeFactorBD).longValue();
    }

    public BGMoney(final double val) {
        mde = Math.round(val * mdeFactor);
    }

    /**
     * чтоб можно было конструировать из простой строки
     * '123' -> 123
     * '1.23' -> 1.23
     * '-1.23' -> -1.23
     * '.23' -> 0.23
     * после точки должно быть ровно два знака, минус допускается только первым символом,
     * любые другие символы недопустимы
     */

    public BGMoney(final String val) throws NumberFormatException {
        char[] digits = val.toCharArray();
        long mul = 1;
        boolean wasDot = false;
        // Scans right to left so mul is each digit's place value; for "1.23" mde grows 3, 23, 123,
        // and mul is 100 when the dot is reached.
        for (int i = digits.length - 1; i >= 0; i--) {
            char curr = digits[i];
            if (Character.isDigit(curr)) {
                mde += mul * (curr - '0');
                mul *= 10;
            } else if (curr == '.') {
                // после точки должно быть ровно столько знаков, сколько задает mdeFactor
                if (mul != mdeFactor) {
                    throw new NumberFormatException("неверное количество знаков после запятой в '" + val + "'");
                }
                wasDot = true;

            } else if (curr == '-') {
                if (i != 0) {
                    throw new NumberFormatException("минус не первый в '" + val + "'");
                }
                // Index 0 is scanned last, so all digits are already summed when the sign flips.
                mde = -mde;
            } else {
                throw new NumberFormatException("плохой символ '" + curr + "' в '" + val + "'");
            }
        }
        if (!wasDot) {
            // No dot means the digits were whole units, so "123" becomes 12300.
            mde *= 100;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        long value = mde;
        if (value < 0) {
            sb.append("-");
            value = -value;
        }

        sb.append(value / mdeFactor).append(mdeFactor > 1 ? "." : "");

        long kop = value % mdeFactor;
        long del = mdeFactor / 10;
        // дробная часть из fractionDigits знаков
        for (int i = fractionDigits; i > 0; i--) {
            // Prints fraction digits from the tens place down: for 105, kop 5 yields 0 then 5,
            // giving 1.05.
            sb.append(kop / del);
            kop = kop % del;
            del /= 10;
        }

        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (mde != ((BGMoney) o).mde) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (mde ^ (mde >>> 32));
        result = 31 * result + mdeFactor;
        return result;
    }

    public String toHumanString() {
        throw new UnsupportedOperationException();
    }

    public BigDecimal toBigDecimal() {
        // Dividing a whole count by 100 at scale 2 is exact, so UNNECESSARY never throws here.
        return new BigDecimal(mde).divide(mdeFactorBD, fractionDigits, RoundingMode.UNNECESSARY);
    }

    public BGMoney multiply(final BGMoney multiplicand) {
        // Both operands are in hundredths, so the product is divided by 100 once: 150 * 200 / 100
        // = 300, that is 1.50 * 2.00 = 3.00, with any remainder truncated toward zero.
        return new BGMoney(mde * multiplicand.mde / mdeFactor);
    }

    public BGMoney add(final BGMoney augend) {
        return new BGMoney(mde + augend.mde);
    }

    @Override
    public int compareTo(final BGMoney val) {
        return this.mde == val.mde ? 0 : this.mde < val.mde ? -1 : 1;
    }
}
