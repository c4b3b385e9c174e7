/*
 * Cell value for a radio-button column that holds a selected flag and a display string.
 */
package seltevo.billing.module.common.table;

public class BGRadio {

	private String value = null;
	private boolean selected = false;

	public BGRadio() {
		this("");
	}

	public BGRadio(String value) {
		this(value, false);
	}

	public BGRadio(boolean selected) {
		this("", selected);
	}

	/**
	 * The other constructors funnel here, defaulting the value to "" and the selection to false.
	 */
	public BGRadio(String value, boolean selected) {
		this.value = value;
		setSelected(selected);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean value) {
		this.selected = value;
	}

	public void setText(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// A null value, for example after setText(null), renders as an empty string instead of
		// "null".
		return (value == null) ? "" : value;
	}
}
