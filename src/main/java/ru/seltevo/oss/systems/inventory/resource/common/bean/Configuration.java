/*
 * Describes one saved version of a device configuration. IdTitle supplies the id and title, and
 * this class adds when the version was modified and by which user, both as an id and as a display
 * name. All three extra properties are written as XML attributes, not elements.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

/**
 * Версия конфигурации устройства.
 *
 */
public class Configuration
	extends IdTitle
{
	private Date modifyTime;
	private int userId;
	private String userTitle;

	/**
	 * Время модификации конфигурации.
	 */
	@XmlAttribute
	public Date getModifyTime()
	{
		return modifyTime;
	}

	public void setModifyTime(Date changeTime)
	{
		this.modifyTime = changeTime;
	}

	/**
	 * Пользователь изменивший конфигурацию.
	 */
	@XmlAttribute
	public int getUserId()
	{
		return userId;
	}
	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	/**
	 * Наименование пользователя.
	 */
	@XmlAttribute
	public String getUserTitle()
	{
		return userTitle;
	}
	public void setUserTitle(String userTitle)
	{
		this.userTitle = userTitle;
	}
}
