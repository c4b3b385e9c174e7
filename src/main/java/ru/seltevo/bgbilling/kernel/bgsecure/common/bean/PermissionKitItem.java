/*
 * Describes a permission kit: the id and title from IdTitle, a description, and counts of included
 * actions, included groups and referring roles, all exposed as XML attributes. The nested Builder
 * fills one instance and hands it out from build(). The builder does not set the role count, so a
 * built item keeps 0 there until setRoleCount is called.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Набор прав
 */
public class PermissionKitItem extends IdTitle
{
	/**
	 * Описание набора прав
	 */
	private String description = null;

	/**
	 * Количество включенных действий
	 */
	private int actionCount = 0;

	/**
	 * Количество включенных групп
	 */
	private int actionGroupCount = 0;


	/**
	 * Количество ссылающихся ролей
	 */
	private int roleCount = 0;

	@XmlAttribute
	public int getActionCount()
	{
		return actionCount;
	}

	@XmlAttribute
	public int getActionGroupCount()
	{
		return actionGroupCount;
	}

	@XmlAttribute
	public int getRoleCount()
	{
		return roleCount;
	}

	public void setActionCount(final int actionCount)
	{
		this.actionCount = actionCount;
	}

	public void setActionGroupCount(final int actionGroupCount)
	{
		this.actionGroupCount = actionGroupCount;
	}

	public void setRoleCount(final int roleCount)
	{
		this.roleCount = roleCount;
	}

	@XmlAttribute
	public String getDescription()
	{
		return description;
	}

	public void setDescription(final String description)
	{
		this.description = description;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{

		/**
		 * Created together with the builder, so each builder fills exactly one item.
		 */
		private PermissionKitItem item = new PermissionKitItem();

		private Builder()
		{}

		/**
		 * Writes the inherited id directly. The title setter below does the same.
		 */
		public Builder setId(final int id)
		{
			item.id = id;

			return this;
		}

		public Builder setTitle(final String title)
		{
			item.title = title;

			return this;
		}

		public Builder setActionCount(final int actionCount)
		{
			item.actionCount = actionCount;

			return this;
		}

		public Builder setActionGroupCount(final int actionGroupCount)
		{
			item.actionGroupCount = actionGroupCount;

			return this;
		}

		public Builder setDescription(final String description)
		{
			item.description = description;

			return this;
		}

		/**
		 * The finally block nulls the item after it is returned. A repeated build() yields null,
		 * and a setter called after build() throws NullPointerException.
		 */
		public PermissionKitItem build()
		{
			try
			{
				return item;
			}
			finally
			{
				item = null;
			}
		}
	}
}
