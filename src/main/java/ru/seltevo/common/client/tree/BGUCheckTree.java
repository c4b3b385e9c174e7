/*
 * Shows a BGCheckTreeModel as a JTree with a checkbox on each row and toggles a node's check on a
 * left-button release or on Space or Enter. The constructor links the model back to this tree
 * before anything can render, and the delegating methods cast getModel() to the check model, so
 * installing a model of another type through setModel makes them fail with ClassCastException.
 * expand opens every branch that has at least one leaf among its direct children.
 */
package ru.seltevo.common.client.tree;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.TreeNode;

public class BGUCheckTree<N extends Id&TreeNode<N>> extends JTree
{
    public BGUCheckTree( final BGCheckTreeModel<N> model )
    {
        super();
        // The model uses this field to read the selection and to repaint, so it must be set before
        // any of those calls.
        model.tree = this;

        // The renderer keeps the model so it can ask it for the icon and checked state of each
        // row.
        setCellRenderer(new CheckTreeCellRenderer<>(model));
        setModel( model );

        // One listener instance serves both mouse and keyboard toggling.
        NodeSelectionListener listener = new NodeSelectionListener();
        addKeyListener(listener);

        addMouseListener(listener);
    }

    public BGUCheckTree(final Class<N> clazz)
    {
        this(new BGCheckTreeModel<N>(clazz.getName(), clazz));
    }

    public BGUCheckTree(final Class<N> clazz, final boolean firstFullState)
    {
        // firstFullState becomes the model's dependChildren flag, so a branch shows as checked
        // only when all its children are.
        this(new BGCheckTreeModel<N>(clazz.getName(), clazz, firstFullState));
    }

    /**
     * Возвращает ID отмеченных (checked) узлов дерева.
     */
    public Set<Integer> getChecked()
    {
        return ((BGCheckTreeModel<N>)getModel()).getChecked();
    }
    
    /**
     * Возвращает выбранные (selected) узлы дерева.
     */
    public List<N> getSelectedItems()
    {
        return ((BGCheckTreeModel<N>)getModel()).getSelectedItems();
    }

    /**
     * Установливает значение отмеченности.
     */
    public void setChecked( final int id, final boolean value )
    {
        ((BGCheckTreeModel<N>)getModel()).setChecked(id, value);
    }
    
    /**
     * Устанавливает отмеченность узла.
     */
    public void setChecked( final N node, final boolean value )
    {
        ((BGCheckTreeModel<N>)getModel()).setChecked(node, value);
    }

    /**
     * Устанавливает отмеченные узлы по их ID.
     */
    public void setChecked( final Set<Integer> checked )
    {
        ((BGCheckTreeModel<N>)getModel()).setChecked(checked);
    }

    /**
     * Возвращает отмечен ли данный узел.
     */
    public boolean isChecked( final N node )
    {
        return ((BGCheckTreeModel<N>)getModel()).isChecked(node);
    }

    /**
     * Устанавливает корень дерева.
     */
    public void setData( N root )
    {
        ((BGTreeModel<N>)getModel()).setData(root);
    }

    /**
     * Устанавливает корень дерева и ID отмеченных узлов.
     */
    public void setData( N root, Set<Integer> checked )
    {
        ((BGCheckTreeModel<N>)getModel()).setData(root, checked);
    }

    /**
     * Clearing repaints the tree only if some IDs were checked.
     */
    public void clearChecked()
    {
        ((BGCheckTreeModel<N>)getModel()).clearChecked();
    }

    /**
     * Раскрывает дерево до узлов, содержащих листья.
     */
    public void expand()
    {
        TreeModel model = getModel();
        // The path buffer has 20 slots, so the tree must be at most 20 levels deep, root included.
        expand(model.getRoot(), new Object[20], 0);
    }

    /**
     * Depth-first; recursive calls reuse the same buffer, so path[0..level] always holds the route
     * from root to node. Example: root, then branch A, then leaf x: expand(root) recurses into A
     * at level 1 with path [root, A], sees x, and expands the first two entries.
     */
    private void expand(Object node, Object[] path, int level) {
        TreeModel model = getModel();
        path[level] = node;

        boolean newBranch = false;
        for(int i=0, count = model.getChildCount(node); i < count; i++){
          Object child = model.getChild(node, i);

          if(model.isLeaf(child)) {
            // newBranch makes a node's path expand once, on its first leaf child, however many
            // leaves follow.
            if (!newBranch) {
              newBranch = true;
              // конструктор TreePath(Object[], int) защищённый, поэтому анонимный подкласс
              expandPath(new TreePath(path, level + 1) {});
            }
          } else {
            expand(child, path, level + 1);
          }
        }
      }

    private final class NodeSelectionListener extends MouseAdapter implements KeyListener
    {
        @Override
        public void mouseReleased(MouseEvent mouseevent)
        {
            int x = mouseevent.getX();
            int y = mouseevent.getY();
            // A release outside any row gives row -1 and no path, so nothing is toggled.
            int row = getRowForLocation(x, y);
            TreePath treepath = getPathForRow(row);
            if(treepath != null && SwingUtilities.isLeftMouseButton(mouseevent))
            {
                // The whole row toggles, label included, not just the checkbox area.
                N selectedNode = (N) treepath.getLastPathComponent();
                boolean isChecked = isChecked(selectedNode);
                setChecked(selectedNode, !isChecked);
            }
        }
        
        @Override
        public final void keyReleased(KeyEvent keyevent)
        {
            int keyCode = keyevent.getKeyCode();
            
            if (keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER)
            {
                // Toggles the lead selected node; with nothing selected there is no node and the
                // key is ignored.
                N node = (N)getLastSelectedPathComponent();
                if (node != null)
                {
                    setChecked(node, !isChecked(node));
                }
            }
        }

        @Override
        public void keyPressed(KeyEvent e)
        {
        }

        @Override
        public void keyTyped(KeyEvent e)
        {
        }
    }
}
