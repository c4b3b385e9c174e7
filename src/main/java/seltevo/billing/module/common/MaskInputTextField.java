/*
 * A formatted text field that uses MaskInputFormat, has a fixed 24-pixel height and reads and
 * writes its value as a long.
 */
package seltevo.billing.module.common;

import java.awt.Dimension;

import javax.swing.JFormattedTextField;

public class MaskInputTextField extends JFormattedTextField
{
    public MaskInputTextField(int startValue, int maskLength, int columns)
    {
        super(new MaskInputFormat(startValue, maskLength));

        setColumns(columns);
        setMinimumSize( new Dimension(10, 24) );
        setPreferredSize( new Dimension(10, 24) );
    }

    public void setLong(long value)
    {
        setValue(value);
    }

    public long getLong()
    {
        long result = 0;

        try
        {
            // Pending text is committed first; if parsing fails the previous value stays, and a
            // value that is not a Long gives 0.
            commitEdit();
        }
        catch (Exception e){}

        Object value = getValue();

        if (value instanceof Long)
        {
            result = ((Long)value).longValue();
        }

        return result;
    }
}
