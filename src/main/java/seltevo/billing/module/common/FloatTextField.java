/*
 * A centered, five-column text field that uses FloatPlainDocument and whose getText adds ".0" to
 * non-empty text without a dot, so "12" reads back as "12.0".
 */
package seltevo.billing.module.common;

import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGTextField;

public class FloatTextField extends BGTextField
{
    public FloatTextField()
    {
	super();
	setDocument(new FloatPlainDocument());
	setColumns(5);
	setHorizontalAlignment(SwingConstants.CENTER);
    }

    public FloatTextField(int columns)
    {
	this();
	setColumns(columns);
    }

    @Override
    public String getText()
    {
	String result = super.getText();
	if (result.length()>0)
	    if (result.indexOf(".")<0)
	        result += ".0";
	return result;
    }
}
