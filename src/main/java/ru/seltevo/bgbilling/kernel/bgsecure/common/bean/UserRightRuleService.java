package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Rule of a right on a web service operation, stored as JSON in the user right rule.
 */
@JsonRootName("service")
public class UserRightRuleService
{
	/**
	 * Both fields default to null and stay null when the JSON lacks the key "name" or "operation".
	 */
	@JsonProperty("name")
	private String name = null;

	@JsonProperty("operation")
	private String operation = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getOperation()
	{
		return operation;
	}

	public void setOperation(String operation)
	{
		this.operation = operation;
	}
}
