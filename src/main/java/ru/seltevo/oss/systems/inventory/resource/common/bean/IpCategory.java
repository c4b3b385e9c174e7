package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.AbstractTreeNode;

/**
 * A category of IP resources, a node of the category tree.
 */
public class IpCategory extends AbstractTreeNode<IpCategory> {

	private String comment;

	/**
	 * Marshalled as a child element of the category rather than as an attribute.
	 */
	@XmlElement
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
