package ru.seltevo.bgbilling.client.common;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Разделитель панелей без рамки (ни у самой панели, ни у разделителя).
 */
public class BGSplitPaneNoBorder extends JSplitPane
{
	/**
	 * @param orientation HORIZONTAL_SPLIT или VERTICAL_SPLIT
	 * @param left левый (верхний) компонент
	 * @param right правый (нижний) компонент
	 * @param dividerLocation положение разделителя в пикселях
	 */
	public BGSplitPaneNoBorder( int orientation, Component left, Component right, long dividerLocation )
	{
		super( orientation, true, left, right );
		// Values outside the int range are truncated by the cast.
		setDividerLocation( (int)dividerLocation );
		setOneTouchExpandable( true );
		setBorder( BorderFactory.createEmptyBorder() );
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		// The constructor and every look-and-feel change reinstall UI borders, so both borders are
		// cleared again here. The divider is recreated together with the UI.
		setBorder( BorderFactory.createEmptyBorder() );
		if( getUI() instanceof BasicSplitPaneUI )
		{
			BasicSplitPaneDivider divider = ((BasicSplitPaneUI)getUI()).getDivider();
			if( divider != null )
				divider.setBorder( BorderFactory.createEmptyBorder() );
		}
	}
}
