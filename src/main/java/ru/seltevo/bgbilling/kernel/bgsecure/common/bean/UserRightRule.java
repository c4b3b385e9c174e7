/*
 * Describes one access rule of a user: module and right group ids, a rule string, an active flag
 * and a right type, on top of IdTitle. By default the module and group are 0, there is no rule,
 * active is true and the type is SYSTEM. A rule built without setting those fields is therefore
 * active and of system type. The nested Builder fills one instance and hands it out from build().
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Доступ пользователя
 */
public class UserRightRule extends IdTitle
{
	private int moduleId = 0;
	private int rightGroupId = 0;
	private String rule = null;
	private boolean active = true;
	/**
	 * Unlike the other fields, the right type has no XML attribute annotation, so its getter and
	 * setter pair follows JAXB's default mapping.
	 */
	private RightType rightType = RightType.SYSTEM;

	@XmlAttribute
	public int getModuleId()
	{
		return moduleId;
	}

	@XmlAttribute
	public int getRightGroupId()
	{
		return rightGroupId;
	}

	@XmlAttribute
	public String getRule()
	{
		return rule;
	}

	@XmlAttribute
	public boolean isActive()
	{
		return active;
	}

	public RightType getRightType()
	{
		return rightType;
	}

	public void setModuleId(int moduleId)
	{
		this.moduleId = moduleId;
	}

	public void setRightGroupId(int rightGroupId)
	{
		this.rightGroupId = rightGroupId;
	}

	public void setRule(String rule)
	{
		this.rule = rule;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setRightType(RightType rightType)
	{
		this.rightType = rightType;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{

		private UserRightRule userRightRule = new UserRightRule();

		private Builder()
		{}

		public Builder setId(int id)
		{
			userRightRule.id = id;

			return this;
		}

		public Builder setTitle(String title)
		{
			userRightRule.title = title;

			return this;
		}

		public Builder setModuleId(int moduleId)
		{
			userRightRule.moduleId = moduleId;

			return this;
		}

		public Builder setRightGroupId(int rightGroupId)
		{
			userRightRule.rightGroupId = rightGroupId;

			return this;
		}

		public Builder setRule(String rule)
		{
			userRightRule.rule = rule;

			return this;
		}

		public Builder setActive(boolean active)
		{
			userRightRule.active = active;

			return this;
		}

		public Builder setRightType(RightType rightType)
		{
			userRightRule.rightType = rightType;

			return this;
		}

		/**
		 * The finally block nulls the reference after the value is returned. Only the first
		 * build() returns the rule; later calls return null, and setters called afterwards throw
		 * NullPointerException.
		 */
		public UserRightRule build()
		{
			try
			{
				return userRightRule;
			}
			finally
			{
				userRightRule = null;
			}
		}
	}
}
