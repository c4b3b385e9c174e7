/*
 * Builds trees from flat lists of nodes linked by parent id, and finds a node by id with a
 * depth-first search.
 */
package ru.seltevo.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Idable;
import ru.seltevo.common.model.Node;

public class TreeUtils
{
	public static <N extends Node<N> & Idable> N find( final N root, final int id )
	{
		// Pre-order depth-first search: the node itself first, then each child subtree in list
		// order; the first match is returned, or null.
		if( root.getId() == id )
			return root;

		final List<N> children = root.getChildren();
		if( children != null ){
			if( children instanceof RandomAccess ){
				for( int i = 0, size = children.size(); i < size; i++ ){
					N child = children.get( i );
					N result = find( child, id );
					if( result != null )
						return result;
				}

			}
			else{
				for( N child : children ){
					N result = find( child, id );
					if( result != null )
						return result;
				}
			}
		}

		return null;
	}

	public static <N extends Node<N> & Idable> N tree( final List<N> list, final N root )
	throws BGException
	{
		Map<Integer, N> map = new HashMap<Integer, N>();
		map.put( root.getId(), root );
		for( N d : list )
			map.put( d.getId(), d );

		for( N d : list ){
			// A node whose parent id is not found goes under root. When ids repeat, a later node
			// replaces an earlier one in the map, and children are appended to any existing lists.
			N parent = map.get( d.getParentId() );
			if( parent != null ){
				if( parent.getChildren() == null )
					parent.setChildren( new ArrayList<N>() );
				parent.getChildren().add( d );
			}
			else{
				if( root.getChildren() == null )
					root.setChildren( new ArrayList<N>() );
				root.getChildren().add( d );
			}
		}
		return root;
	}

	public static <N extends Node<N> & Idable> N tree( final List<N> list, final int id )
	{
		assert id > 0;

		final Map<Integer, N> map = new HashMap<Integer, N>();

		N root = null;
		for( N n : list ){
			map.put( n.getId(), n );
			// Every node's children are reset first, so old links are dropped. Nodes whose parent
			// is not in the list stay unattached, and null is returned when no node has the given
			// id.
			n.setChildren( new ArrayList<N>() );
		}

		for( N n : list ){
			if( n.getId() == id )
				root = n;
			final N parent = map.get( n.getParentId() );
			if( parent != null )
				parent.getChildren().add( n );
		}

		return root;
	}
}
