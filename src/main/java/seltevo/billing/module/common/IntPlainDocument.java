/*
 * Accepts only edits that leave the text a whole number in the configured radix within minValue
 * and maxValue, and keeps the parsed number in value. insertString checks the text as it would be
 * after the insertion, and removeUpdate reparses the text that remains after a deletion.
 */
package seltevo.billing.module.common;

import java.awt.Toolkit;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Документ для поля ввода, содержащего целое число
 */
public class IntPlainDocument extends PlainDocument
{
    private long value = 0;
    private long minValue = 0;
    private long maxValue = 922372036854775807L;
    private int radix = 10;

    public IntPlainDocument()
    {
    }

    public IntPlainDocument(long minValue, long maxValue, int radix)
    {
	this.minValue = minValue;
	this.maxValue = maxValue;
	this.radix = radix;
    }

    public void setMinValue(long value)
    {
	this.minValue = value;
    }

    public long getMinValue()
    {
	return minValue;
    }

    public void setValue(long value)
    {
        this.value = value;
    }

    public long getValue()
    {
	return value;
    }

    public void setMaxValue(long value)
    {
	this.maxValue = value;
    }

    public long getMaxValue()
    {
	return maxValue;
    }

    public void setRadix(int radix)
    {
	this.radix = radix;
    }

    public int getRadix()
    {
	return radix;
    }

    public void insertString(int offset, String str, AttributeSet attributes)
	throws BadLocationException
    {
	StringBuffer oldValue = new StringBuffer(getText(0, getLength()));
	String newValue = oldValue.insert(offset, str).toString();

	// A lone minus sign is let in when negatives are allowed, so a negative number can be typed
	// from the start; value keeps its previous content then.
	if( "-".equals(newValue) && minValue < 0 )
	{
	    super.insertString(offset, str, attributes);
	}
	else
	{
	    try
	    {
		// Example: with text "12", inserting "3" at offset 2 tests "123" and inserts it only if it
		// is in range. Out-of-range numbers are dropped silently; only unparsable text beeps.
		long l = Long.parseLong(newValue, radix);
		if( l >= minValue && l <= maxValue )
		{
		    super.insertString(offset, str, attributes);
		    value = l;
		}
	    }
	    catch( NumberFormatException ex )
	    {
		Toolkit.getDefaultToolkit().beep();
	    }
	}
    }

    protected void removeUpdate(AbstractDocument.DefaultDocumentEvent chng)
    {
	int offset = chng.getOffset();
	int length = chng.getLength();

	StringBuffer oldValue = null;
	try
	{
	    oldValue = new StringBuffer(getText(0, getLength()));
	}
	catch( BadLocationException e )
	{
	    e.printStackTrace();
	}
	String newValue = oldValue.delete(offset, offset + length).toString();

	// An empty or unparsable remainder, such as a lone "-", leaves value at 0.
	value = 0;
	try
	{
	    value = Long.parseLong(newValue, radix);
	}
	catch (Exception e)
	{
	}

	super.removeUpdate(chng);
    }
}
