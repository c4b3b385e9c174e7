/*
 * Converts between text and Long through a MaskUtils built from a start value and mask length;
 * values that are not Long are formatted as an empty string.
 */
package seltevo.billing.module.common;

import javax.swing.JFormattedTextField;

import ru.seltevo.bgbilling.common.bean.MaskUtils;

class MaskInputFormat
    extends JFormattedTextField.AbstractFormatter
{
    private MaskUtils mu;

    public MaskInputFormat(int startValue, int maskLength)
    {
        mu = new MaskUtils(startValue, maskLength);
    }

    public Object stringToValue(String text)
    {
        return mu.stringToLong(text);
    }

    public String valueToString(Object obj)
    {
        String result = "";
        if (obj instanceof Long)
        {
            result = mu.longToString((Long) obj);
        }

        return result.toString();
    }
}
