/*
 * A Script subclass that adds the function's owning script id, a type value and the ids of the
 * event types it is bound to. Each of those ids has the moduleId_eventId form that FunctionManager
 * builds and splits.
 */
package seltevo.billing.server.script.bean;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.script.common.bean.Script;

public class Function
	extends Script
{
	/**
	 * Starts as an empty list rather than null, so a new Function can be iterated before any ids
	 * are set. The setter stores the given list object itself.
	 */
	private List<String> eventTypeIdList = new ArrayList<>();
	private int type;
	private int scriptId;

	public Function()
	{}

	public void setScriptId(int scriptId)
	{
		this.scriptId = scriptId;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setEventTypeIdList(List<String> eventTypeIdList)
	{
		this.eventTypeIdList = eventTypeIdList;
	}

	public int getScriptId()
	{
		return scriptId;
	}

	public int getType()
	{
		return type;
	}

	public List<String> getEventTypeIdList()
	{
		return eventTypeIdList;
	}

	@Override
	public String toString()
	{
		// The result reads, for example, "Function [id:7; title:Name]".
		StringBuffer sb = new StringBuffer(20);
		sb.append("Function [id:");
		sb.append(getId());
		sb.append("; title:");
		sb.append(getTitle());
		sb.append("]");
		return sb.toString();
	}
}
