/*
 * Edits an hour filter as a numeric mask; the stored value round-trips as a decimal long through
 * loadData and getData, with 0 passed as the parse fallback.
 */
package seltevo.billing.module.tariff.timeprims;

import seltevo.billing.module.common.MaskInputTextField;

import java.awt.Component;

import javax.swing.JLabel;

import ru.seltevo.common.Utils;

public class HourFilterPrimitive implements TimePrimitive {
	private MaskInputTextField maskText = new MaskInputTextField(0, 24, 20);

	public Component getEditor() {
		return this.maskText;
	}

	public String getView() {
		return "Часы: " + this.maskText.getText();
	}

	public void loadData(String value) {
		this.maskText.setLong(Utils.parseLong(value, 0L));
	}

	public String getData() {
		return String.valueOf(this.maskText.getLong());
	}

	public Component getEditorLabel() {
		return new JLabel("Часы:");
	}
}
