/*
 * Records one request by a user for a contract, identified by module, action, service and
 * operation, together with a last-time timestamp. The getters carry the XML attribute mappings,
 * while the setters carry the persistence column names. An instance comes either from the setters
 * or from the nested Builder, which writes the fields directly and hands out its single instance
 * once.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import javax.persistence.Column;

import ru.seltevo.common.xml.XmlAdapters;

public class UnregRequestRecord
{
	private LocalDateTime lastTime;
	private int userId;
	private int contractId;
	private String action;
	private String moduleId;
	private String moduleName;
	private String service;
	private String operation;

	/**
	 * JAXB has no built-in mapping for java.time types, so the LocalDateTime value is converted
	 * through XmlAdapters.LocalDateTimeAdapter.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
	public LocalDateTime getLastTime()
	{
		return lastTime;
	}

	@XmlAttribute
	public int getUserId()
	{
		return userId;
	}

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	@XmlAttribute
	public String getModuleId()
	{
		return moduleId;
	}

	@XmlAttribute
	public String getModuleName()
	{
		return moduleName;
	}

	@XmlAttribute
	public String getAction()
	{
		return action;
	}

	@XmlAttribute
	public String getService()
	{
		return service;
	}

	@XmlAttribute
	public String getOperation()
	{
		return operation;
	}

	@Column(name = "last_time")
	public void setLastTime(LocalDateTime lastTime)
	{
		this.lastTime = lastTime;
	}

	@Column(name = "user_id")
	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	/**
	 * Column names are the snake_case forms of the property names, for example contract_id for
	 * contractId.
	 */
	@Column(name = "contract_id")
	public void setContractId(int contractId)
	{
		this.contractId = contractId;
	}

	@Column(name = "module_id")
	public void setModuleId(String moduleId)
	{
		this.moduleId = moduleId;
	}

	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}

	@Column(name = "action")
	public void setAction(String action)
	{
		this.action = action;
	}

	@Column(name = "service")
	public void setService(String service)
	{
		this.service = service;
	}

	@Column(name = "operation")
	public void setOperation(String operation)
	{
		this.operation = operation;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{

		/**
		 * The single instance this builder fills. build() hands it out and then drops the
		 * reference.
		 */
		private UnregRequestRecord record = new UnregRequestRecord();

		private Builder()
		{}

		public Builder setLastTime(LocalDateTime lastTime)
		{
			record.lastTime = lastTime;

			return this;
		}

		public Builder setUserId(int userId)
		{
			record.userId = userId;

			return this;
		}

		public Builder setContractId(int contractId)
		{
			record.contractId = contractId;

			return this;
		}

		public Builder setModuleId(String moduleId)
		{
			record.moduleId = moduleId;

			return this;
		}

		public Builder setModuleName(String moduleName)
		{
			record.moduleName = moduleName;

			return this;
		}

		public Builder setAction(String action)
		{
			record.action = action;

			return this;
		}

		public Builder setService(String service)
		{
			record.service = service;

			return this;
		}

		public Builder setOperation(String operation)
		{
			record.operation = operation;

			return this;
		}

		/**
		 * After the return, the finally block nulls the record. Calling build() twice gives null
		 * the second time, and a setter called after build() throws NullPointerException.
		 */
		public UnregRequestRecord build()
		{
			try
			{
				return record;
			}
			finally
			{
				record = null;
			}
		}
	}
}
