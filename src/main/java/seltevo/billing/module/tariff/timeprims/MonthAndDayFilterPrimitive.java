/*
 * Edits a month-and-day filter with a borderless date panel; the stored string is passed straight
 * to and from the panel's date string, and getView shows the same text.
 */
package seltevo.billing.module.tariff.timeprims;

import seltevo.billing.module.common.BGControlPanelDate;

import java.awt.Component;

import javax.swing.JLabel;

public class MonthAndDayFilterPrimitive implements TimePrimitive {
	private BGControlPanelDate dateInput = new BGControlPanelDate();

	public MonthAndDayFilterPrimitive() {
		this.dateInput.setBorder(null);
	}
	
	public Component getEditor() {
		return this.dateInput;
	}

	public String getView() {
		return "День месяца: " + this.dateInput.getDateString();
	}

	public void loadData(String value) {
		this.dateInput.setDateString(value);
	}

	public String getData() {
		return this.dateInput.getDateString();
	}

	public Component getEditorLabel() {
		return new JLabel("День месяца: ");
	}
}
