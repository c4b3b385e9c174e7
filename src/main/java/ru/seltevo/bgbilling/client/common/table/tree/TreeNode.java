/*
 * A generic tree node that keeps its child list and parent links in step and builds the path from
 * the root by climbing parent links. The child list is created on the first add, so a null list
 * and an empty one both mean a leaf.
 */
package ru.seltevo.bgbilling.client.common.table.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class TreeNode<N extends TreeNode>
{
	public int id;
	private N parent;
	public List<N> child = null;
	public boolean loaded = false, folder = false;

	public TreeNode(){
	}

	public Object getValueAt( int column ){
		return null;
	}

	public Icon getIcon(){
		return null;
	}

	public N getChild( int index ){
		return child != null && index < child.size() ? child.get( index ) : null;
	}

	public void setParent( N newParent ){
		parent = newParent;
	}

	public N getParent(){
		return parent;
	}

	public void addChild( N value ){
		if( value != null ){
			if( child == null ){
				child = new ArrayList<N>();
			}
			value.setParent( (N)this );
			child.add( value );
		}
	}

	public void insertChilds( int pos, List<N> childs ){
		if( childs != null ){
			if( child == null ){
				child = new ArrayList<N>();
			}
			// pos must lie between 0 and the current size, or List.addAll throws
			// IndexOutOfBoundsException.
			child.addAll( pos, childs );
			for( N n : childs ){
				n.setParent( (N)this );
			}
		}
	}

	public int removeChild( N value ){
		// The parent link is cleared even when value is not a child. The method returns the former
		// index, or 0 when value is absent, which the caller cannot tell apart from index 0.
		value.setParent( null );
		int i = 0;
		if( child != null ){
			for( Iterator<N> iter = child.iterator(); iter.hasNext(); i++ ){
                N c = iter.next();
				if( value == c ){
					iter.remove();
					return i;
				}
			}
		}
		return 0;
	}

	public void removeChilds(){
		if( child != null ){
			for( N n : child ){
				n.removeChilds();
				n.setParent( null );
			}
			child.clear();
		}
	}

	public int getChildCount(){
		// An unloaded node reports 1 when it has any children, so 5 children give 1. The real
		// count shows only after loaded is set.
		if( loaded ){
			return child != null ? child.size() : 0;
		}else{
			return child != null && child.size() > 0 ? 1 : 0;
		}
	}

	public boolean isLeaf(){
		return child == null || child.size() == 0;
	}

	public TreeNode[] getPath(){
		return getPathToRoot( (N)this, 0 );
	}

    protected TreeNode[] getPathToRoot( TreeNode aNode, int depth )
    {
		TreeNode[] retNodes;
        /* Check for null, in case someone passed in a null node, or
        	they passed in an element that isn't rooted at root. */
        if( aNode == null ) {
            if( depth == 0 )
                return null;
            else
				retNodes = new TreeNode[depth];
        }else {
            // depth counts the nodes climbed so far, and the array is sized once the climb passes
            // the root. For C under B under A, the null above A gives an array of 3; A goes to
            // 3-3=0, B to 1 and C to 2.
            depth++;
            retNodes = getPathToRoot( aNode.getParent(), depth );
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }

    public void clear()
    {
		if( child != null ){
			for( N c : child ){
				c.setParent( null );
				c.clear();
			}
			child.clear();
			// Unlike removeChilds, which leaves an empty list, this drops the list and puts the
			// node back in its initial state.
			child = null;
		}
	}
}
