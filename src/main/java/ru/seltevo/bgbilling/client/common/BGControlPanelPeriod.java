/*
 * Period panel framed by a titled " Период " border with 5 px inner padding on the left, bottom
 * and right. The title is read and changed through the outer part of that compound border.
 */
package ru.seltevo.bgbilling.client.common;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class BGControlPanelPeriod
	extends BGControlPanelPeriodNoB
{
	public BGControlPanelPeriod()
	{
		super();
		setBorder( BorderFactory.createCompoundBorder(
				new BGTitleBorder( " Период " ),
				BorderFactory.createEmptyBorder( 0, 5, 5, 5 ) ) );
	}

	public void setTitleBorderName( String title )
	{
		Border b = getBorder();
		if( b instanceof CompoundBorder )
		{
			b = ((CompoundBorder)b).getOutsideBorder();
		}

		// A border that is neither titled nor null is left as is, and the new title is dropped; a
		// null border gets a fresh titled one.
		if( b instanceof TitledBorder )
		{
			((TitledBorder)b).setTitle( title );
		}
		else if( b == null )
		{
			setBorder( BorderFactory.createCompoundBorder( new BGTitleBorder( title ), new EmptyBorder( 0, 5, 5, 5 ) ) );
		}
	}

	public String getTitleBorderName()
	{
		Border b = getBorder();
		if( b instanceof CompoundBorder )
		{
			// Expects the outer part to be a TitledBorder; any other outer border throws
			// ClassCastException.
			return ( (TitledBorder)((CompoundBorder)b).getOutsideBorder()).getTitle();
		}
		else if( b instanceof TitledBorder )
		{
			return ((TitledBorder)b).getTitle();
		}
		return "";
	}
}
