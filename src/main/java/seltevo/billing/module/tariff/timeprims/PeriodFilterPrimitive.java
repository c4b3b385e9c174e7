package seltevo.billing.module.tariff.timeprims;

import java.awt.Component;
import java.util.StringTokenizer;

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
		// Empty tokens are skipped, so "-x" sets x as the start date.
		StringTokenizer st = new StringTokenizer(value, "-");
		if (st.countTokens() > 0)
			this.periodPanel.setDateString1(st.nextToken());
		if (st.countTokens() > 0)
			this.periodPanel.setDateString2(st.nextToken());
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
