/*
 * Combo box entry that pairs a value object with the name shown for it, plus an optional icon and
 * a map of extra named parameters set with put and read with get. The name is what toString and
 * getGuiTitle return, so a combo box displays it.
 */
package seltevo.billing.module.common;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import ru.seltevo.common.model.GuiTitlable;

public class ComboBoxItem implements GuiTitlable {
	private Object obj;
	private String name;
	private Map<String, Object> _params;
	private Icon icon;

	public ComboBoxItem() {
		this(null, "не определен");

	}

	public ComboBoxItem(int id, String name) {
		_params = new HashMap<String, Object>();
		// The int id is stored as its decimal string, so getObject returns a String, for example
		// "42" for 42.
		this.obj = String.valueOf(id);
		this.name = name;
		icon = null;
	}

	public ComboBoxItem(Object obj, String name) {
		_params = new HashMap<String, Object>();
		this.obj = obj;
		this.name = name;
		icon = null;
	}

	public ComboBoxItem(Object obj, String name, Icon icon){
		_params = new HashMap<String, Object>();
		this.obj = obj;
		this.name = name;
		this.icon = icon;
	}

	public void put(String key, Object value) {
		_params.put(key, value);
	}

	public Object get(String key){
		return _params.get(key);
	}

	public Object getObject(){
		return obj;
	}

	@Override
	public String toString(){
		return name;
	}

	public Icon getIcon() {
        return icon;
    }

	public void setIcon(Icon icon) {
        this.icon = icon;
    }

	@Override
	public String getGuiTitle() {
		return toString();
	}
}
