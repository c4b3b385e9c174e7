/*
 * Turns one parameter XML element into a table row by reading title, pt, pid, alwaysVisible, value
 * and history from its attributes. Values of parameter type 5 become Booleans so the table can
 * show them as flags. Every other type keeps the raw string. The history attribute is an icon path
 * that is wrapped in an IconButton for a history column.
 */
package seltevo.billing.module.contract;

import seltevo.billing.module.common.table.IconButton;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class ContractParameterTableRow
{
	private Element el;
	private int pt = -1; // ParameterType
	private int pid = -1; // ParameterId
	private String title;
	private Object value;
	private boolean alwaysVisible = false;
	private IconButton iconButton;

	public ContractParameterTableRow(Element el)
	{
		this.el = el;
		this.title = el.getAttribute("title");
		// The -1 defaults are passed as the fallback values for pt and pid.
		this.pt = Utils.parseInt(el.getAttribute("pt"), pt);
		this.pid = Utils.parseInt(el.getAttribute("pid"), pid);

		// Boolean.valueOf gives true only for "true", case ignored, so a missing attribute, which
		// DOM returns as an empty string, means false.
		this.alwaysVisible = Boolean.valueOf(el.getAttribute("alwaysVisible"));

		setValue(el.getAttribute("value"));

		setHistoryValue(el.getAttribute("history"));
	}

	protected void setValue(String stringRef)
	{
		// тип параметра 5 - флаг
		if(pt == 5)
		{
			// For a flag, only "1" or "true" gives TRUE; any other text, including an empty
			// string, gives FALSE.
			value = stringRef.equals("1") || stringRef.equals("true") ? Boolean.TRUE
					: Boolean.FALSE;
		}
		else
			value = stringRef;
	}

	public Object getValue()
	{
		return value;
	}

	private void setHistoryValue(String iconPath)
	{

		this.iconButton = new IconButton(ClientUtils.getIcon(iconPath));
	}

	public Object getHistoryValue()
	{
		return iconButton;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Returning the title makes a table or list display the parameter's name.
	 */
	public String toString()
	{
		return getTitle();
	}

	public Element getElement()
	{
		return el;
	}

	public int getParameterType()
	{
		return pt;
	}

	public int getParameterId()
	{
		return pid;
	}

	public boolean isAlwaysVisible()
	{
		return alwaysVisible;
	}

}
