/*
 * Implemented by a control that receives its tool data as a DOM node.
 */
package seltevo.billing.module.common;

import org.w3c.dom.Node;

public interface ToolBarControlInterface {

    public abstract void setToolData(Node toolNode);
}
