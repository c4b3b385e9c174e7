/*
 * Tree node whose children can be set and which reports its parent's id.
 */
package ru.seltevo.common.model;

import java.util.List;

public interface Node<N> extends TreeNode<N>
{

	void setChildren(List<N> children);

	int getParentId();
}
