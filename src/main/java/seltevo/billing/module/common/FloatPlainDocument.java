/*
 * A text document that accepts only a decimal number: digits, at most one point and a leading
 * minus. A typed comma is stored as a point.
 */
package seltevo.billing.module.common;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Документ дробного числа: цифры, одна точка (запятая вводится как точка), минус в начале.
 */
public class FloatPlainDocument extends PlainDocument
{
	@Override
	public void insertString( int offs, String str, AttributeSet a )
		throws BadLocationException
	{
		if( str == null )
			return;
		str = str.replace( ',', '.' );
		// The whole resulting text is checked, not just the insert. Inserting "," at the end of
		// "-1" gives "-1." and is accepted. Inserting "." into "1.5" gives "1..5", which is
		// rejected with a beep.
		String result = getText( 0, offs ) + str + getText( offs, getLength() - offs );
		if( !result.matches( "-?\\d*\\.?\\d*" ) )
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString( offs, str, a );
	}
}
