/*
 * Modal-size dialog for a BGTable's format that sets its dimensions to 488 by 262.
 */
package seltevo.billing.module.common.table;

import java.awt.Dimension;

import javax.swing.JDialog;

public class TableFormatEditor extends JDialog
{
	public TableFormatEditor(BGTable table)
	{
		initialize();
	}

	private void initialize()
	{
		this.setSize(new Dimension(488, 262));
	}

	public String getFormatXML()
	{
		return null;
	}
}
