/*
 * Describes a menu entry on top of IdTitle: a default flag, a count of roles that refer to it, and
 * a data string written as an XML element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import javax.persistence.Column;

import ru.seltevo.common.model.IdTitle;

/**
 * Меню
 */
public class MenuItem extends IdTitle
{

	/**
	 * Количество ролей, ссылающихся на данное меню
	 */
	private int roleCount = 0;

	/**
	 * default is a reserved word in Java, so the field cannot take that name. The column
	 * annotations on its getter and setter map it to the column named default.
	 */
	private boolean _default = false;

	/**
	 * Starts empty rather than null.
	 */
	private String data = "";

	public MenuItem()
	{
		super();
	}

	public MenuItem(int id, String title)
	{
		super(id, title);
	}

	@XmlAttribute
	@Column(name="default")
	public boolean isDefault()
	{
		return _default;
	}

	@Column(name="default")
	public void setDefault(boolean value)
	{
		_default = value;
	}

	@XmlAttribute
	public int getRoleCount()
	{
		return roleCount;
	}

	public void setRoleCount(final int roleCount)
	{
		this.roleCount = roleCount;
	}

	@XmlElement
	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}
}
