/*
 * Panel holding minimum, preferred and maximum size fields and an auto-resize checkbox for a table
 * column. The getters convert the entered numbers and the checkbox state to plain values.
 */
package seltevo.billing.module.common.table;

import seltevo.billing.module.common.IntTextField;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class TableColumnProps extends JPanel
{
	private IntTextField minSize = new IntTextField();
	private IntTextField prefSize = new IntTextField();
	private IntTextField maxSize = new IntTextField();
	private JCheckBox autoResize = new JCheckBox();

	public TableColumnProps(BGTableColumn column)
	{
		setRange(minSize);
		setRange(prefSize);
		setRange(maxSize);
	}

	private void setRange(IntTextField itf)
	{
		itf.setMaxValue(0L);
		itf.setMaxValue(1000L);
	}

	/**
	 * getValue's result is narrowed with an int cast, as in the other size getters.
	 */
	public int getMinSize()
	{
		return (int)minSize.getValue();
	}

	public int getPrefSize()
	{
		return (int)prefSize.getValue();
	}

	public int getMaxSize()
	{
		return (int)maxSize.getValue();
	}

	public boolean getAutoResize()
	{
		return autoResize.isSelected();
	}
}
