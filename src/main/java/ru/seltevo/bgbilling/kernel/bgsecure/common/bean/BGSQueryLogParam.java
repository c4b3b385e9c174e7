/*
 * Groups the values of one log query: a user id, lists of contract ids and action names, and a
 * single parameter name and value with a flag saying whether the value is a regular expression.
 * Every setter returns this, so a query can be built in one chained expression. The root element
 * annotation lets the object be marshalled on its own.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement
public class BGSQueryLogParam
{
	private int userId;
	/**
	 * Stored by reference, like actionList. The lists are written as repeated XML elements, not
	 * attributes.
	 */
	private List<Integer> contractIds;
	private List<String> actionList;
	private String paramName;
	private String paramValue;
	private boolean isRegexp;

	@XmlAttribute
	public int getUserId()
	{
		return userId;
	}

	@XmlElement
	public List<Integer> getContractIds()
	{
		return contractIds;
	}

	@XmlElement
	public List<String> getActionList()
	{
		return actionList;
	}

	@XmlAttribute
	public String getParamName()
	{
		return paramName;
	}

	@XmlAttribute
	public String getParamValue()
	{
		return paramValue;
	}

	/**
	 * Because the boolean getter is named isRegexp, JavaBeans introspection sees a property called
	 * regexp, which matches setRegexp.
	 */
	@XmlAttribute
	public boolean isRegexp()
	{
		return isRegexp;
	}

	public BGSQueryLogParam setUserId(int userId)
	{
		this.userId = userId;

		return this;
	}

	public BGSQueryLogParam setContractIds(List<Integer> contractIds)
	{
		this.contractIds = contractIds;

		return this;
	}

	public BGSQueryLogParam setActionList(List<String> actionList)
	{
		this.actionList = actionList;

		return this;
	}

	public BGSQueryLogParam setParamName(String paramName)
	{
		this.paramName = paramName;

		return this;
	}

	public BGSQueryLogParam setParamValue(String paramValue)
	{
		this.paramValue = paramValue;

		return this;
	}

	public BGSQueryLogParam setRegexp(boolean isRegexp)
	{
		this.isRegexp = isRegexp;

		return this;
	}
}
