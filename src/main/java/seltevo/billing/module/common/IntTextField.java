/*
 * A centered text field whose IntPlainDocument limits input to a bounded integer, with range and
 * radix delegated to that document. Every document change fires an action event, so action
 * listeners hear each edit, not just Enter.
 */
package seltevo.billing.module.common;

import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.seltevo.bgbilling.client.common.BGTextField;

public class IntTextField extends BGTextField
{
    private IntPlainDocument doc = new IntPlainDocument();

    public IntTextField()
    {
	this(5);
    }

    public IntTextField(int columns)
    {
	super();
	setDocument(doc);
	setColumns(columns);
	setHorizontalAlignment(SwingConstants.CENTER);
	doc.addDocumentListener(new DocumentListener()
	{
	    public void insertUpdate(DocumentEvent e) {updateValue(e);}
	    public void removeUpdate(DocumentEvent e) {updateValue(e);}
	    public void changedUpdate(DocumentEvent e) {updateValue(e);}
	});
    }

    private void updateValue(DocumentEvent e)
    {
	fireActionPerformed();
    }

    public long getMaxValue()
    {
	return doc.getMaxValue();
    }

    public long getValue()
    {
	return doc.getValue();
    }

    public long getMinValue()
    {
	return doc.getMinValue();
    }

    public void setMaxValue(long value)
    {
	doc.setMaxValue(value);
    }

    /**
     * Writes the number as decimal text through setText, so the document checks it like typed
     * input and stores it as the value only if it is accepted.
     */
    public void setValue(long value)
    {
	setText(String.valueOf(value));
    }

    public void setMinValue(long value)
    {
	doc.setMinValue(value);
    }

    public int getRadix()
    {
	return doc.getRadix();
    }

    public void setRadix(int radix)
    {
	doc.setRadix(radix);
    }
}
