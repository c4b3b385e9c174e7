package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.AbstractTreeNode;

/**
 * A group of devices, a node of the group tree.
 */
public class DeviceGroup extends AbstractTreeNode<DeviceGroup> {

	private String comment;

	/**
	 * Marshalled as a child element of the group rather than as an attribute.
	 */
	@XmlElement
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
