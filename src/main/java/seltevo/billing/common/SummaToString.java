/*
 * Spells out a money amount in Russian words. The ruble part is split into three-digit groups from
 * the highest down, and appendWords spells each group. Each group is followed by its noun in the
 * form chosen by form, and the kopecks are then spelled the same way.
 */
package seltevo.billing.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Сумма прописью: "123.45" gives "сто двадцать три рубля сорок пять копеек".
 */
public class SummaToString
{
    /**
     * Index 0 is empty and append skips empty words, so a zero digit adds nothing.
     */
    private static final String[] UNITS = { "", "один", "два", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять" };
    private static final String[] UNITS_FEMININE = { "", "одна", "две" };
    private static final String[] TEENS = { "десять", "одиннадцать", "двенадцать", "тринадцать", "четырнадцать", "пятнадцать",
        "шестнадцать", "семнадцать", "восемнадцать", "девятнадцать" };
    /**
     * Indexes 0 and 1 are empty because 10 to 19 come from TEENS.
     */
    private static final String[] TENS = { "", "", "двадцать", "тридцать", "сорок", "пятьдесят", "шестьдесят", "семьдесят",
        "восемьдесят", "девяносто" };
    private static final String[] HUNDREDS = { "", "сто", "двести", "триста", "четыреста", "пятьсот", "шестьсот", "семьсот",
        "восемьсот", "девятьсот" };

    /**
     * Names of the groups of three digits, from the lowest; forms for 1, 2-4 and 5-20.
     */
    private static final String[][] GROUPS = {
        { "рубль", "рубля", "рублей" },
        { "тысяча", "тысячи", "тысяч" },
        { "миллион", "миллиона", "миллионов" },
        { "миллиард", "миллиарда", "миллиардов" },
        { "триллион", "триллиона", "триллионов" } };
    private static final String[] KOPECKS = { "копейка", "копейки", "копеек" };

    /**
     * @param summa amount, e.g. "1234.5" or "1 234,50"; rounded to kopecks
     * @param firstUpperCase start with a capital letter
     * @param hideZero leave out "ноль копеек" when there are no kopecks
     */
    public static String summaToString(String summa, boolean firstUpperCase, boolean hideZero)
    {
        // Spaces are removed, a comma becomes a point and the amount is rounded half up, so
        // "0,005" gives one kopeck. Text that is not a number throws NumberFormatException.
        BigDecimal value = new BigDecimal(summa.replaceAll("\\s", "").replace(',', '.')).setScale(2, RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        if (value.signum() < 0)
        {
            sb.append("минус ");
            value = value.negate();
        }
        BigInteger rubles = value.toBigInteger();
        // Kopecks are the two fraction digits as an int from 0 to 99: 1234.50 gives 1234 and 50.
        int kopecks = value.subtract(new BigDecimal(rubles)).movePointRight(2).intValue();

        if (rubles.signum() == 0)
        {
            sb.append("ноль ").append(GROUPS[0][2]);
        }
        else
        {
            String digits = rubles.toString();
            // For example, 1234 has 4 digits and so 2 groups: group 1 is "1", taking thousand form
            // 0, and group 0 is "234", taking ruble form 1.
            int groupCount = (digits.length() + 2) / 3;
            for (int group = groupCount - 1; group >= 0; group--)
            {
                int end = digits.length() - group * 3;
                int triad = Integer.parseInt(digits.substring(Math.max(0, end - 3), end));
                // Empty higher groups are skipped, but group 0 never is, so the ruble noun always
                // appears; 1000, for example, ends with the plural ruble form.
                if (triad == 0 && group > 0)
                {
                    continue;
                }
                appendWords(sb, triad, group == 1);
                sb.append(GROUPS[group][form(triad)]).append(' ');
            }
            // Drops the space after the last noun.
            sb.setLength(sb.length() - 1);
        }

        if (kopecks > 0 || !hideZero)
        {
            sb.append(' ');
            // appendWords adds nothing for 0, so the zero word is written here.
            if (kopecks == 0)
            {
                sb.append("ноль ");
            }
            else
            {
                appendWords(sb, kopecks, true);
            }
            sb.append(KOPECKS[form(kopecks)]);
        }

        if (firstUpperCase)
        {
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        }
        return sb.toString();
    }

    /**
     * Words of 0..999, each followed by a space; feminine for thousands and kopecks ("одна", "две").
     */
    private static void appendWords(StringBuilder sb, int n, boolean feminine)
    {
        append(sb, HUNDREDS[n / 100]);
        int rest = n % 100;
        // The numbers 10 to 19 are single words with no unit part.
        if (rest >= 10 && rest < 20)
        {
            append(sb, TEENS[rest - 10]);
            return;
        }
        append(sb, TENS[rest / 10]);
        int unit = rest % 10;
        // Only one and two have feminine forms; 3 to 9 use UNITS.
        append(sb, feminine && unit <= 2 ? UNITS_FEMININE[unit] : UNITS[unit]);
    }

    private static void append(StringBuilder sb, String word)
    {
        if (!word.isEmpty())
        {
            sb.append(word).append(' ');
        }
    }

    /**
     * Index of the noun form for n: 0 for 1 (21, 31...), 1 for 2-4 (22...), 2 otherwise (5-20, 11-14).
     */
    private static int form(int n)
    {
        int lastTwo = n % 100;
        int last = n % 10;
        // This is checked first, so 11 to 14 take the plural even though their last digit is 1 to
        // 4.
        if (lastTwo >= 11 && lastTwo <= 14)
        {
            return 2;
        }
        if (last == 1)
        {
            return 0;
        }
        return last >= 2 && last <= 4 ? 1 : 2;
    }
}
