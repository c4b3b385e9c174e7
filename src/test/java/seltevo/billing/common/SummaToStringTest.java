/*
 * Checks that SummaToString.summaToString spells six amounts in Russian words, with rubles and
 * kopecks agreeing with the number.
 */
package seltevo.billing.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class SummaToStringTest
{
    @Test
    public void amountInWords()
    {
        // Only this call passes true as the second argument, and only its result starts with a
        // capital letter.
        assertEquals("Сто двадцать три рубля сорок пять копеек", SummaToString.summaToString("123.45", true, false));
        assertEquals("один миллион одна тысяча рублей двадцать одна копейка", SummaToString.summaToString("1001000.21", false, false));
        // The space as thousands separator and the comma as decimal mark are both read, so 12
        // 512,02 gives two kopecks.
        assertEquals("двенадцать тысяч пятьсот двенадцать рублей две копейки", SummaToString.summaToString("12 512,02", false, true));
        // With false as the third argument a whole amount still names zero kopecks, whereas with
        // true, as for 0.001 and -2004, kopecks are left out.
        assertEquals("одиннадцать рублей ноль копеек", SummaToString.summaToString("11", false, false));
        assertEquals("ноль рублей", SummaToString.summaToString("0.001", false, true));
        assertEquals("минус две тысячи четыре рубля", SummaToString.summaToString("-2004", false, true));
    }
}
