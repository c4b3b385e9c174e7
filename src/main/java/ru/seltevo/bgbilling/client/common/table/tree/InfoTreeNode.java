/*
 * A node whose column 0 shows the title and column 1 the id, the id only for leaves. Type 0 gets
 * the leaf icon and every other type the folder icon.
 */
package ru.seltevo.bgbilling.client.common.table.tree;

import javax.swing.Icon;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class InfoTreeNode extends TreeNode<InfoTreeNode>
{
	protected static final Icon
		folderIcon = ClientUtils.getIcon( "node.png" ),
		leafIcon    = ClientUtils.getIcon( "leaf.png" );

	public String title;
	public int edit;
	public int type;

	@Override
    public Object getValueAt( int column ){
		switch( column ){
			case 0:
				return title;
			case 1:
				if( isLeaf() ){
					return id;
				}
				break;
		}
		return null;
	}

	@Override
    public Icon getIcon(){
		if( type == 0 ){
			return leafIcon;
		}else{
			return folderIcon;
		}
	}
}
