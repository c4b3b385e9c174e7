/*
 * Models one node of the contract label tree, its kind given by ContractLabelType, with each
 * property getter marked @XmlAttribute for the web service binding. Children live in a list that
 * stays null until addChild or setChildren supplies one, so isEmpty is the null-safe test for
 * children, and compareTo orders siblings by sortPosition alone.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

/**
 * Сущность для представления данных элементов дерева меток или групп.
 */
public class ContractLabelItem
	extends IdTitle
	implements TreeNode<ContractLabelItem>, Comparable<ContractLabelItem>
{
	/**
	 * Defaults to -1 until setParentId is called.
	 */
	private int parentId = -1;
	private int contractLinkCount = 0;
	private boolean selected = false;
	private ContractLabelType contractLabelType = null;
	private List<ContractLabelItem> children;
	private int sortPosition;
	private String comment;
	private boolean forbiddenEdit;

	@XmlAttribute
	public int getParentId()
	{
		return parentId;
	}

	/**
	 * Needs children to be non-null: on a node that never got a list through addChild or
	 * setChildren, this call throws NullPointerException.
	 */
	public void removeChild(ContractLabelItem item)
	{
		children.remove(item);
	}

	public boolean isEmpty()
	{
		return (children == null || children.isEmpty());
	}

	/**
	 * Creates the list lazily on the first add, so a leaf keeps children null.
	 */
	public void addChild(ContractLabelItem item)
	{
		if (children ==null)
			children = new ArrayList<>();
		children.add(item);
	}

	/**
	 * Stores the given list itself, so later addChild and removeChild calls change the caller's
	 * list.
	 */
	public void setChildren(List<ContractLabelItem> children)
	{
		this.children = children;
	}

	public void setParentId(int parentId)
	{
		this.parentId = parentId;
	}

	@XmlAttribute
	public int getContractLinkCount()
	{
		return contractLinkCount;
	}

	public void setContractLinkCount(int linkCount)
	{
		this.contractLinkCount = linkCount;
	}

	@XmlAttribute
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	@XmlAttribute
	public ContractLabelType getContractLabelType()
	{
		return contractLabelType;
	}

	public void setContractLabelType(ContractLabelType contractLabelType)
	{
		this.contractLabelType = contractLabelType;
	}

	@Override
	public List<ContractLabelItem> getChildren()
	{
		return children;
	}


	@XmlAttribute
	public int getSortPosition()
	{
		return sortPosition;
	}

	public void setSortPosition(int sortPosition)
	{
		this.sortPosition = sortPosition;
	}

	@XmlAttribute
	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}


	@XmlAttribute
	public boolean isForbiddenEdit()
	{
		return forbiddenEdit;
	}

	/**
	 * Запрет редактирования группы
	 * @param forbidenDelete
	 */
	public void setForbiddenEdit(boolean forbidenDelete)
	{
		this.forbiddenEdit = forbidenDelete;
	}

	/**
	 * Compares with < and > instead of subtracting, so no overflow is possible; positions 3 and 7
	 * give -1, and equal positions give 0 whatever the ids.
	 */
	@Override
	public int compareTo(ContractLabelItem o)
	{
		if (getSortPosition() > o.getSortPosition())
		{
			return 1;
		}
		else if (getSortPosition() < o.getSortPosition())
		{
			return -1;
		}
		return 0;
	}
}
