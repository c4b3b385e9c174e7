/*
 * Id/title node whose plain instances act as leaves, because getChildren returns null. The nested
 * Root holds a real child list and id 0, so it can sit at the top of a tree.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlTransient;

import java.util.List;

/**
 * Тривиальное дерево...
 */
public abstract class DefaultTreeNode
        extends IdTitle
        implements TreeNode<DefaultTreeNode>
{
    public DefaultTreeNode()
    {
    }

    public DefaultTreeNode( int id, String title )
    {
        super(id, title);
    }

    @Override
    @XmlTransient
    public List<DefaultTreeNode> getChildren()
    {
        // Null marks a leaf here; Root overrides this.
        return null;
    }

    /**
     * Можно использовать как корень дерева...
     */
    public static final class Root
            extends DefaultTreeNode
    {
        private List<DefaultTreeNode> children;

        @SuppressWarnings("unchecked")
        public Root( String title, List<? extends DefaultTreeNode> children )
        {
            super( 0, title );

            // The list is stored as given and not copied, so later changes to the caller's list
            // show through. The cast lets lists of subtypes be passed in.
            this.children = (List<DefaultTreeNode>) children;
        }

        @Override
        @XmlTransient
        public List<DefaultTreeNode> getChildren()
        {
            return children;
        }
    }
}
