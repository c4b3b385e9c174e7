/*
 * Generic tree node entity bound to JAXB, so children serialize as child elements inside a
 * children wrapper and the parent id as an attribute. toList flattens a subtree depth-first in
 * pre-order, starting with the node itself.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.oss.kernel.entity.common.bean.Entity;

public abstract class AbstractTreeNode<N extends AbstractTreeNode<N>>
        extends Entity
        implements Node<N>
{
    /**
     * Both fields are transient so that JAXB maps them only through the annotated getters, not a
     * second time through the fields.
     */
    @XmlTransient
    protected int parentId;

    @XmlTransient
    protected List<N> children;

    @Override
    @XmlElementWrapper(name = "children")
    @XmlElements(
            { @XmlElement(name = "child") }
    )
    public List<N> getChildren()
    {
        return children;
    }

    @Override
    public void setChildren( List<N> children )
    {
        this.children = children;
    }

    @Override
    @XmlAttribute()
    public int getParentId()
    {
        return parentId;
    }

    public void setParentId( int parentId )
    {
        this.parentId = parentId;
    }

    public List<N> toList()
    {
        List<N> resultList = new ArrayList<N>();
        getInternalItems(this, resultList);
        return resultList;
    }

    /**
     * In pre-order, root A with children B (which holds C) and D gives A, B, C, D. A null or empty
     * child list ends a branch. The unchecked cast relies on N being the node's own type.
     */
    private void getInternalItems( AbstractTreeNode<N> item, List<N> resultList )
    {
        resultList.add((N) item);
        List<N> children = item.getChildren();
        if (children != null && !children.isEmpty())
        {
            for (N child : children)
            {
                getInternalItems(child, resultList);
            }
        }
    }
}
