/*
 * Holds one node of a tree of service actions: a service id, title, service name and operation,
 * with further nodes nested in the children list. The scalar getters are XML attributes, while
 * children has no annotation and so follows JAXB's default mapping.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.List;

public class ActionData
{
	private int serviceId;
	private String title;
	private String serviceName;
	private String serviceOperation;

	/**
	 * Stays null until setChildren is called, and the list passed in is stored as it is, so later
	 * changes to that list show up in this node.
	 */
	private List<ActionData> children;

	@XmlAttribute
	public int getServiceId()
	{
		return serviceId;
	}

	@XmlAttribute
	public String getTitle()
	{
		return title;
	}

	@XmlAttribute
	public String getServiceName()
	{
		return serviceName;
	}

	@XmlAttribute
	public String getServiceOperation()
	{
		return serviceOperation;
	}

	public List<ActionData> getChildren()
	{
		return children;
	}

	public void setServiceId(int serviceId)
	{
		this.serviceId = serviceId;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public void setServiceOperation(String serviceOperation)
	{
		this.serviceOperation = serviceOperation;
	}

	public void setChildren(List<ActionData> children)
	{
		this.children = children;
	}
}
