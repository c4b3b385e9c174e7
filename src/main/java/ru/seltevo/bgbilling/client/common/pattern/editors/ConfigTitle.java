package ru.seltevo.bgbilling.client.common.pattern.editors;

import java.util.Iterator;

import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;

/**
 * Хранит строчку из главного окна с ключом, текущим значением,
 * типом данных (строка, лист, число и тд). А также текущую ноду из дерева.
 */
public class ConfigTitle {

	/**Ключ */
	private String key;

	/**Значение */
	private String value;

	/**Тип данных в ключе */
	private String type;

	/**Элемент с описанием параметра */
	private Element el;

	/**	Определяет, текущее значение это текущее значения или значение по умолчанию.
	 * Например, ключ A = 15, а ключ B = 15(default) */
	private boolean isBold = false;

	public ConfigTitle(String value, Element el, boolean isBold) {
		// This constructor needs a non-null element; the four-argument one allows null.
		this.key = el.getAttribute("key");
		this.value = value;
		this.type = el.getAttribute("type");
		this.el = el;
		this.isBold = isBold;
	}

	public ConfigTitle(String key, String value, Element el, boolean isBold) {
		this.key = key;
		this.value = value;
		this.el = el;
		if (el == null) {
			this.type = "неизвестный параметр";
		} else {
			this.type = el.getAttribute("type");
		}
		this.isBold = isBold;
	}

	/** Возвращает строку, в виде key=value. в случае list подставляет атрибут value найденного элемента
	 * @return
	 */
	public String getRow() {
		if (type.equals("list")) {
			// Picks the first list element whose title equals the value and writes its value
			// attribute; with no match the raw value is written.
			Iterator iterator = XMLUtils.selectElements(el, "/list" + "[@" + "title" + "=" + "'" + value + "'" + "]").iterator();
			if (iterator.hasNext()) {
				Element g = (Element) iterator.next();
				return key + "=" + g.getAttribute("value");
			}
		}

		return key + "=" + value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Element getEl() {
		return el;
	}

	public void setEl(Element el) {
		this.el = el;
	}

	public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}

	/** Возвращает значение по умолчанию
	 * @return
	 */
	public String getDefaultValue() {
		// Throws if el is null, which the four-argument constructor allows.
		return getEl().getAttribute("default");
	}

	/** Возвращает значение атрибута валид
	 * @return
	 */
	public String getValidText() {
		return getEl().getAttribute("valid");
	}

	/** Проверяет значение на соответствие его типу.
	 * @return true, если тип известен и значение прошло проверку.
	 * В ином случае - false.
	 */
	public boolean isCorrect() {

		// Only "string" is matched without regard to case; the other type names must match
		// exactly.
		if (type.toLowerCase().equals("string")) {
			return ConfigStringEditor.checkValue(value, getValidText());
		} else
			if (type.equals("number")) {
				return ConfigNumberEditor.checkValue(value, getValidText());
			} else
				if (type.equals("dynamic")) {
					return ConfigDynamicEditor.checkValue(value, null);
				} else
					if (type.equals("list")) {
						return ConfigListEditor.checkValue(value, getEl());
					} else
						if (type.equals("boolean")) {
							return ConfigBooleanEditor.checkValueBool(value);
						} else
							if (type.equals("doubleDynamic")) {
								return ConfigMultiDynamicEditor.checkValue(value, null);
							} else
								if (type.equals("tripleDynamic")) {
									// "tripleDynamic" is checked with the same rules as
									// "doubleDynamic".
									return ConfigMultiDynamicEditor.checkValue(value, null);
								} else {
									// Unknown types, including the one set for a null element, are
									// never correct.
									return false;
								}
	}
}
