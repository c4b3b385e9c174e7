package seltevo.billing.module.tariff.timeprims;

import java.awt.Component;

import javax.swing.JLabel;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;

/**
 * Stored as "start-end", with the two date strings joined by '-'.
 */
public class PeriodFilterPrimitive implements TimePrimitive {
	private BGControlPanelPeriodNoB periodPanel = new BGControlPanelPeriodNoB();
	
	public Component getEditor() {
		return this.periodPanel;
	}

	public String getView() {
		return "Период: " + this.periodPanel.getDateString1() + " - " + this.periodPanel.getDateString2();
	}

	public void loadData(String value) {
		// If the date strings themselves contain '-', the tokens no longer match the two fields.
		// Empty parts keep their position, so "-x" leaves the start date empty and sets x as the end date.
		if (value.length() > 0) {
			String[] parts = value.split("-", -1);
			this.periodPanel.setDateString1(parts[0]);
			if (parts.length > 1)
				this.periodPanel.setDateString2(parts[1]);
		}
	}

	public String getData() {
		String date1 = this.periodPanel.getDateString1();
		String date2 = this.periodPanel.getDateString2();
		return date1 + "-" + date2;
	}

	public Component getEditorLabel() {
		return new JLabel("Период:");
	}

}
