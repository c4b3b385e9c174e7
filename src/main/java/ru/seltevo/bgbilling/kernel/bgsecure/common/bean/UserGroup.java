/*
 * Describes a user group: the id and title from IdTitle plus the number of users in it, marshalled
 * as an XML attribute. The class can also serve as an XML root element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;

/**
 * Группа пользователей
 */
@XmlRootElement
public class UserGroup extends IdTitle implements ListItem
{

	/**
	 * Количество пользователей, включенных в группу
	 */
	private int users = 0;

	public UserGroup()
	{}

	public UserGroup(final int id, final String title)
	{
		super(id, title);
	}
	
	@XmlAttribute
	public int getUsers()
	{
		return users;
	}

	public void setUsers(final int users)
	{
		this.users = users;
	}
}
