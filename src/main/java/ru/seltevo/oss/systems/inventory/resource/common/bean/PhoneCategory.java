/*
 * Adds no members to AbstractTreeNode; it only fixes the node type to itself.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import ru.seltevo.common.model.AbstractTreeNode;

public class PhoneCategory extends AbstractTreeNode<PhoneCategory> {

}
