/*
 * Contract for a time filter: labelled editor, display text, and string load/save.
 */
package seltevo.billing.module.tariff.timeprims;

import java.awt.Component;

public interface TimePrimitive {
	public Component getEditorLabel();
	public Component getEditor();
	public String getView();
	public void loadData(String value);
	public String getData();
}
