/*
 * One row of the object parameter table, holding the parameter id, type id, title, a typed value
 * and a history button. Type 3 values are parsed to Boolean; all other values stay as the given
 * string. toString returns the title, so a row object placed in a table cell is displayed as the
 * parameter title.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client.table;

import seltevo.billing.module.common.table.IconButton;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class ObjectParameterTableRow {
	private Object value;
	private String title;

	private IconButton iconButton;

	private int typeId = -1;
	private int paramId = -1;

	public ObjectParameterTableRow(int paramId, int typeId, String title, String value, String history) {
		this.title = title;
		this.typeId = typeId;
		this.paramId = paramId;

		// typeId is assigned above before this call, because setValue chooses the conversion by
		// type.
		setValue(value);
		setHistoryValue(history);
	}

	private void setValue(String stringRef) {
		// type 3 holds a boolean value
		if(typeId == 3) {
			// Text that cannot be read as a boolean falls back to the passed default, false.
			value = Boolean.valueOf((Utils.parseBoolean(stringRef, false)));
		} else {
			value = stringRef;
		}
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public int getParameterType() {
		return typeId;
	}

	public int getParameterId() {
		return paramId;
	}

	private void setHistoryValue(String iconPath) {
		// The history argument is used as an icon path, and a new button with that icon is built
		// for each row.
		iconButton = new IconButton(ClientUtils.getIcon(iconPath));
	}


	public Object getHistoryValue(){
		return iconButton;
	}
}
