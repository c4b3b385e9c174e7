/*
 * Represents a user role as a tree node: the id and title from IdTitle, a list of child roles and
 * a menu title. Children start as an empty list and the menu title as an empty string, so neither
 * is null unless a setter passes null.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

/**
 * Роль пользователя
 */
public class RoleItem extends IdTitle implements TreeNode<RoleItem>
{
	private List<RoleItem> children = new ArrayList<RoleItem>();
	private String menuTitle = "";

	public RoleItem()
	{	
	}

	public RoleItem(final int id, final String title)
	{
		this.id = id;
		this.title = title;
	}

	@Override
	public List<RoleItem> getChildren()
	{
		return children;
	}

	public void setChildren(final List<RoleItem> children)
	{
		this.children = children;
	}

	public String getMenuTitle()
	{
		return menuTitle;
	}

	public void setMenuTitle(final String menuTitle)
	{
		this.menuTitle = menuTitle;
	}

}
