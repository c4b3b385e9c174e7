/*
 * Cell editor for date attributes that shows a BGCalendarButton preloaded from the row's
 * EntityAttrEntry and writes the chosen date back into that entry when editing stops.
 * getTableCellEditorComponent must run first, because it binds the entry and the table that
 * stopCellEditing and propertyChange rely on. The editor listens to its own button, so any change
 * of the button's popupVisible property ends the edit.
 */
package ru.seltevo.oss.kernel.entity.client.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

import ru.seltevo.bgbilling.client.common.BGCalendarButton;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;

public class EntityAttrDateCellEditor extends AbstractCellEditor implements TableCellEditor, PropertyChangeListener {
	private BGCalendarButton calendarButton;

	public EntityAttrDateCellEditor() {
		calendarButton = new BGCalendarButton();
		calendarButton.setHorizontalAlignment(SwingConstants.LEFT);
		calendarButton.setFocusPainted(false);
		// Registers this editor for all of the button's property changes; propertyChange reacts
		// only to popupVisible.
		calendarButton.addPropertyChangeListener(this);
	}

	@Override
	public Object getCellEditorValue() {
		Calendar calendar = calendarButton.getCalendar();
		// A button with no calendar means no date, which stopCellEditing turns into a cleared
		// attribute.
		return calendar != null ? calendar.getTime() : null;
	}

	private EntityAttrEntry value = null;
	private JTable table;

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.table = table;
		this.value = (EntityAttrEntry) value;
		// An entry without an attribute opens the button empty; otherwise the cast expects the
		// stored attribute to be an EntityAttrDate.
		if (this.value.getAttr() != null) {
			calendarButton.setLocalDate(TimeUtils.convertDateToLocalDate(((EntityAttrDate) this.value.getAttr()).getValue()));
		} else {
			calendarButton.setLocalDate(null);
		}
		return calendarButton;
	}

	@Override
	public boolean stopCellEditing() {
		Date value = (Date) getCellEditorValue();
		if (value == null) {
			this.value.setAttr(null);
		} else {
			// A new EntityAttrDate replaces any previous one, built from the bound entry's entity
			// id and spec attribute id.
			this.value.setAttr(new EntityAttrDate(this.value.getEntity().getEntityId(), this.value.getSpecAttr().getId(), value));
		}
		return super.stopCellEditing();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			// Mouse-started edits need a double click; keyboard and other starts are accepted at
			// once.
			return ((MouseEvent) anEvent).getClickCount() >= 2;
		}
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();
		if ("popupVisible".equals(propertyName)) {
			stopCellEditing();
			// Focus goes back to the table so keyboard navigation continues after the popup.
			table.requestFocus();
		}
	}
}
