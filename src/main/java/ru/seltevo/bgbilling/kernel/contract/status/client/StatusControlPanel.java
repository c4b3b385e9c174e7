/*
 * Lays out one row of inputs for a status change: a start and end date picker, a status combo box,
 * a comment field and an optional apply button. The owner fills the combo with setStatusList,
 * attaches a listener to the button with addActionListener and reads the entered values through
 * the getters when it fires. The constructor only stores the button flag; the row itself is built
 * in jbInit.
 */
package ru.seltevo.bgbilling.kernel.contract.status.client;

import seltevo.billing.module.common.BGControlPanelDateNoB;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGUComboBox;

public class StatusControlPanel extends BGUPanel
{
	private BGControlPanelDateNoB dateFromP = new BGControlPanelDateNoB();
	private BGControlPanelDateNoB dateToP = new BGControlPanelDateNoB();
	private BGUComboBox<Status> statusCb = new BGUComboBox<>();
	private BGTextField commentTf = new BGTextField(30);
	private BGButton okButton = new BGButton("Применить");
	
	private boolean showOkButton;
	
	public StatusControlPanel()
	{
		// Default form shows the apply button.
		this(true);
	}
	
	public StatusControlPanel(boolean showOkButton)
	{
		this.showOkButton = showOkButton;
	}

	@Override
	protected void jbInit() throws Exception
	{
		setLayout(new GridBagLayout());
		
		add(new JLabel("Период:"), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(dateFromP, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		add(new JLabel("-"), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		add(dateToP, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		add(statusCb, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));
		add(new JLabel("Комментарий:"), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
		add(commentTf, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		
		// When the flag is false the button is still created and still takes listeners, and
		// getOkButton returns it either way; it is just not placed in this row.
		if(showOkButton)
			add(okButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
	}
	
	public void addActionListener(ActionListener actionListener)
	{
		okButton.addActionListener(actionListener);
	}
	
	public void setStatusList(List<Status> statusList)
	{
		statusCb.setData(statusList);
	}
	
	public BGButton getOkButton()
	{
		return okButton;
	}
	
	public int getStatusId()
	{
		return statusCb.getSelectedItem().getId();
	}
	
	public Date getDateFrom()
	{
		// A date picker with no date gives null here, which ContractSubPanel_Status treats as a
		// missing start date.
		return TimeUtils.convertCalendarToDate(dateFromP.getDateCalendar());
	}
	
	public Date getDateTo()
	{
		return TimeUtils.convertCalendarToDate(dateToP.getDateCalendar());
	}
	
	public String getComment()
	{
		// Trimmed so surrounding whitespace is not sent with the comment.
		return commentTf.getText().trim();
	}
}
