/*
 * Edits a day-of-week filter as a numeric mask in a text field; loadData parses the stored string
 * as a long, passing 0 as fallback, and getData writes the mask back as a decimal string.
 */
package seltevo.billing.module.tariff.timeprims;

import seltevo.billing.module.common.MaskInputTextField;

import java.awt.Component;

import javax.swing.JLabel;

import ru.seltevo.common.Utils;

public class DayOfWeekFilterPrimitive implements TimePrimitive {
	private MaskInputTextField maskText = new MaskInputTextField(1, 7, 20);
	
	public Component getEditor() {
		return this.maskText;
	}

	public String getView() {
		return "Дни недели: " + this.maskText.getText();
	}

	public void loadData(String value) {
		this.maskText.setLong(Utils.parseLong(value, 0L));
	}

	public String getData() {
		return String.valueOf(this.maskText.getLong());
	}

	public Component getEditorLabel() {
		return new JLabel("Дни недели:");
	}

}
