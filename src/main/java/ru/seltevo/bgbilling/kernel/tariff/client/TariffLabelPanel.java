/*
 * Shows the tariff label tree in one of two modes, filter or editor, chosen by two toggle buttons.
 * In filter mode the popup menu marks labels as selected and fires a "changeSelected" property,
 * and the listener on it makes the owning TariffPanel rebuild its pages and reload its data. In
 * editor mode the tree is editable, and the popup menu adds, renames and deletes labels, sending
 * each change to TariffLabelService. Dragging a leaf onto another node moves that label under the
 * new parent. The single tree, the mode string and the two popup menus are shared by the inner
 * classes and the anonymous actions.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import jakarta.xml.ws.soap.SOAPFaultException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelTreeCellRenderer;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffLabelService;
import ru.seltevo.common.client.BGUAction;

public class TariffLabelPanel extends BGUPanel {
    /**
     * Owner panel; its initPages and setData run each time the tree fires "changeSelected".
     */
    private TariffPanel tariffPanel;
    /**
     * The one tree used in both modes; the drag source, drop target, cell editor and popup menus
     * are all attached to it.
     */
    TariffLabelTree filterLabelTree = new TariffLabelTree();

    /**
     * Режим набора меток <filter - фильтр, editor - редактор>
     */
    private String mode = "filter";

    /**
     * Holds the caption and the two mode buttons; its setEnabled override passes the state on to
     * each child.
     */
    private JPanel labelModePanel = null;
    /**
     * Installed by initFilterLabelTree and again on a switch back to filter mode; its actions find
     * the tree through the popup's invoker, not through this field.
     */
    JPopupMenu popupFilterMenu = new JPopupMenu();

    /**
     * Installed only by switchLabelMode in editor mode.
     */
    private JPopupMenu popupEditorMenu = new JPopupMenu();

    /**
     * Returns the selected path, or null after showing the given message, so every caller must
     * check for null before using the result.
     */
    private TreePath getSelectionPath(TariffLabelTree targetTree, String message) {
        TreePath treePath = targetTree.getSelectionPath();
        if (treePath == null) {
            ClientUtils.showErrorMessageDialog(message);
        }
        return treePath;
    }

    /**
     * The layout is set to GridBagLayout before build(), because jbInit adds components with
     * GridBagConstraints.
     */
    public TariffLabelPanel(TariffPanel tariffPlanPanel) {
        super(tariffPlanPanel.getContext());
        this.setLayout(new GridBagLayout());
        this.tariffPanel = tariffPlanPanel;
        build();
    }

    @Override
    protected void jbInit() throws Exception {
        // Both helpers register themselves with the tree, through a DragGestureRecognizer and a
        // DropTarget, so no reference is kept here; only move is offered as a drag action.
        new TreeDragSource(filterLabelTree, DnDConstants.ACTION_MOVE);
        new TreeDropTarget(filterLabelTree);

        initFilterLabelTree();
        ButtonGroup modeButtonGroup = new ButtonGroup();
        // Each ModeButton carries "filter" or "editor" as its action command, so a click stores
        // that word in mode and reconfigures the tree to match.
        ActionListener bgListener = event -> {
            mode = event.getActionCommand();
            switchLabelMode(mode);
        };

        labelModePanel = new JPanel(new GridBagLayout()) {
            /* Переопределил setEnabled(boolean enabled) для дочерних элементов */
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                for (int i = 0; i < getComponentCount(); i++) {
                    getComponent(i).setEnabled(enabled);
                }
            }
        };
        labelModePanel.add(new JLabel("Метки:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        labelModePanel.add(new ModeButton("filter", modeButtonGroup, bgListener, "Фильтр"), new GridBagConstraints(1,
                0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        labelModePanel.add(new ModeButton("editor", modeButtonGroup, bgListener, "Редактор"), new GridBagConstraints(2,
                0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Selects the first button added to the group, which is the filter button, matching the
        // initial value of mode; selecting a model from code raises no ActionEvent, so
        // switchLabelMode is not called and the tree keeps the setup from initFilterLabelTree.
        modeButtonGroup.setSelected(modeButtonGroup.getElements().nextElement().getModel(), true);

        // Row 0 holds the mode panel and row 1 the scrolled tree, both spanning two columns; only
        // the tree has weight, so it takes all extra space.
        int rows = 0;
        this.add(labelModePanel, new GridBagConstraints(0, rows++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(new JScrollPane(filterLabelTree), new GridBagConstraints(0, rows++, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Adds a child under the selected node: the node is inserted into the model first and
        // saved afterwards, and the id returned by the service replaces the -1 placeholder.
        popupEditorMenu.add(
                new JMenuItem(new BGUAction("addTarifLabel", "Добавить метку") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        TreePath treePath = getSelectionPath(filterLabelTree, "Выберите родительскую метку.");
                        if (treePath != null) {
                            Object leave = treePath.getLastPathComponent();
                            if (leave instanceof DefaultMutableTreeNode) {
                                DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) leave;
                                Object userObject = targetNode.getUserObject();

                                if (userObject instanceof TariffLabelItem) {
                                    /* Создание новой метки */
                                    TariffLabelItem newLabelItem = new TariffLabelItem();
                                    newLabelItem.setId(-1);
                                    newLabelItem.setParentId(((TariffLabelItem) userObject).getId());
                                    newLabelItem.setTitle("Новая метка");

                                    DefaultMutableTreeNode node = new DefaultMutableTreeNode();
                                    node.setUserObject(newLabelItem);
                                    DefaultTreeModel filterLabelTreeModel = (DefaultTreeModel) filterLabelTree.getModel();
                                    filterLabelTreeModel.insertNodeInto(node, targetNode, targetNode.getChildCount());
                                    // Expands the parent and scrolls to it so the new child is
                                    // visible at once.
                                    filterLabelTree.expandPath(new TreePath(targetNode.getPath()));
                                    filterLabelTree.scrollPathToVisible(new TreePath(targetNode.getPath()));

                                    try {
                                        newLabelItem.setId(getContext().getPort(TariffLabelService.class).updateTariffLabelTreeItem(newLabelItem));
                                    } catch (BGException ex) {
                                        ClientUtils.showErrorMessageDialog(ex);
                                    }
                                }
                            }
                        }
                    }
                }));

        // Only starts editing; the new title is written and saved by the Enter handler in the cell
        // editor's text field.
        popupEditorMenu.add(
                new JMenuItem(new BGUAction("renameTarifLabel", "Переименовать метку") {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // Переименование метки
                        TreePath treePath = getSelectionPath(filterLabelTree, "Выберите метку.");
                        if (treePath != null)
                            filterLabelTree.startEditingAtPath(treePath);
                    }
                }));

        // Only a non-root leaf can be removed, so the parent never loses a subtree. When
        // getTariffLinkCount is above zero, for example 3, the user is asked to confirm a label
        // used in "(3)" tariffs.
        popupEditorMenu.add(
                new JMenuItem(new BGUAction("dropTarifLabel", "Удалить метку") {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // Удаление метки
                        TreePath treePath = getSelectionPath(filterLabelTree, "Выберите метку.");
                        if (treePath != null) {
                            Object leave = treePath.getLastPathComponent();
                            if (leave instanceof DefaultMutableTreeNode) {
                                DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) leave;
                                if (targetNode.isRoot()) {
                                    ClientUtils.showErrorMessageDialog("Корневой элемент удалить нельзя.");
                                } else if (!targetNode.isLeaf()) {
                                    ClientUtils.showErrorMessageDialog("Удалить нельзя, т.к. метка содержит дочерние метки, удалите сначала их.");
                                } else {
                                    Object userObject = targetNode.getUserObject();
                                    if (userObject instanceof TariffLabelItem) {
                                        boolean remove = true;
                                        TariffLabelItem item = ((TariffLabelItem) userObject);
                                        /* Проверка на использование данной метки в тарифах */
                                        int count = item.getTariffLinkCount();
                                        if (count > 0) {
                                            // OK_OPTION and YES_OPTION have the same value, so
                                            // choosing Yes in the YES_NO dialog sets remove to
                                            // true.
                                            remove = JOptionPane.showConfirmDialog(JOptionPane
                                                    .getRootFrame(), "Метка используется в тарифах (" + count
                                                    + ").\nПодтвердите удаление.", "Запрос подтверждения",
                                                    JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION;
                                        }
                                        if (remove) {
                                            DefaultTreeModel filterLabelTreeModel = (DefaultTreeModel) filterLabelTree.getModel();
                                            // The node leaves the model before the service call,
                                            // so a BGException is only reported and the node stays
                                            // removed from the view.
                                            filterLabelTreeModel.removeNodeFromParent(targetNode);
                                            try {
                                                getContext().getPort(TariffLabelService.class)
                                                        .removeTariffLabelTreeItem(item.getId());
                                            } catch (BGException ex) {
                                                ClientUtils.showErrorMessageDialog(ex);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }));

        // Walks from the selected node up through each parent to the root, marking every label
        // selected and repainting its node.
        popupFilterMenu.add(
                new JMenuItem(new BGUAction("selectParent", "Выбрать всех родителей") {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        JMenuItem item = (JMenuItem) event.getSource();
                        // The invoker of the popup that owns this menu item is the tree the menu
                        // was opened on.
                        TariffLabelTree tree = (TariffLabelTree) (((JPopupMenu) item.getParent()).getInvoker());
                        Object selected = tree.getLastSelectedPathComponent();
                        if (selected instanceof DefaultMutableTreeNode) {
                            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selected;
                            while (selectedNode != null) {
                                Object userObject = selectedNode.getUserObject();
                                if (userObject instanceof TariffLabelItem) {
                                    TariffLabelItem item1 = (TariffLabelItem) userObject;
                                    item1.setSelected(true);
                                    DefaultTreeModel filterLabelTreeModel = (DefaultTreeModel) tree.getModel();
                                    filterLabelTreeModel.nodeChanged(selectedNode);
                                }
                                selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
                            }
                        }
                        // Fired even when nothing was selected; the listener from
                        // initFilterLabelTree turns it into a TariffPanel reload.
                        tree.firePropertyChange("changeSelected", false, true);
                    }
                }));

        // Marks the selected node and its whole subtree, using preorder traversal through
        // getNextNode.
        popupFilterMenu.add(
                new JMenuItem(new BGUAction("selectChildren", "Выбрать всех детей") {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        JMenuItem item = (JMenuItem) event.getSource();
                        TariffLabelTree tree = (TariffLabelTree) (((JPopupMenu) item.getParent()).getInvoker());
                        Object selected = tree.getLastSelectedPathComponent();
                        if (selected instanceof DefaultMutableTreeNode) {
                            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selected;
                            // The traversal stops at the first node whose level is not deeper than
                            // the start. For example, starting at a level-1 node, its level-2 and
                            // deeper descendants are marked, and the walk ends at the next level-1
                            // sibling.
                            int selectNodeLevel = selectedNode.getLevel();
                            while (selectedNode != null) {
                                Object userObject = selectedNode.getUserObject();
                                if (userObject instanceof TariffLabelItem) {
                                    TariffLabelItem item1 = (TariffLabelItem) userObject;
                                    item1.setSelected(true);
                                    DefaultTreeModel filterLabelTreeModel = (DefaultTreeModel) tree.getModel();
                                    filterLabelTreeModel.nodeChanged(selectedNode);
                                }
                                selectedNode = selectedNode.getNextNode();
                                if (selectedNode != null && selectedNode.getLevel() <= selectNodeLevel)
                                    break;
                            }
                        }
                        tree.firePropertyChange("changeSelected", false, true);
                    }
                }));

        popupFilterMenu.add(
                new JMenuItem(new BGUAction("selectReset",
                        "Сброс выделения") {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        JMenuItem item = (JMenuItem) event.getSource();
                        TariffLabelTree tree = (TariffLabelTree) (((JPopupMenu) item.getParent()).getInvoker());
                        // Starting at the node after the root skips the root, then every remaining
                        // node in preorder has its label deselected.
                        DefaultMutableTreeNode selectedNode = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getNextNode();
                        while (selectedNode != null) {
                            Object userObject = selectedNode.getUserObject();
                            if (userObject instanceof TariffLabelItem) {
                                TariffLabelItem item1 = (TariffLabelItem) userObject;
                                item1.setSelected(false);
                                DefaultTreeModel filterLabelTreeModel = (DefaultTreeModel) tree.getModel();
                                filterLabelTreeModel.nodeChanged(selectedNode);
                            }
                            selectedNode = selectedNode.getNextNode();
                        }
                        tree.firePropertyChange("changeSelected", false, true);
                    }
                }));
    }

    /**
     * Loads the full label tree by passing -1 as the plan id.
     */
    public void setLabelTreeData() {
        setLabelTreeData(filterLabelTree, -1);
    }

    /**
     * If the service throws BGException or SOAPFaultException, the error is shown and the tree
     * receives the empty list created beforehand, so it is cleared rather than left stale.
     */
    private void setLabelTreeData(TariffLabelTree tree, int planId) {
        List<TariffLabelItem> data = new ArrayList<>();
        try {
            data = getContext().getPort(TariffLabelService.class).getTariffLabelTreeItemList(planId);
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        } catch (SOAPFaultException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
        tree.setData(data);
    }

    /**
     * For each incoming item, searches the tree in preorder from the root for a node with the same
     * id, copies the title and tariff link count into it, and stops at the first match. Ids that
     * are not found are ignored, and the cost is items times nodes.
     */
    public void updateFilterLabelTreeData(List<TariffLabelItem> labelItemsData) {
        DefaultTreeModel filterLabelTreeModel = (DefaultTreeModel) filterLabelTree.getModel();
        for (TariffLabelItem item : labelItemsData) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) filterLabelTreeModel.getRoot();
            while (currentNode != null) {
                Object userObject = currentNode.getUserObject();
                if (userObject instanceof TariffLabelItem) {
                    TariffLabelItem currentLabelItem = (TariffLabelItem) userObject;
                    if (currentLabelItem.getId() == item.getId()) {
                        currentLabelItem.setTitle(item.getTitle());
                        currentLabelItem.setTariffLinkCount(item.getTariffLinkCount());
                        filterLabelTreeModel.nodeChanged(currentNode);
                        break;
                    }
                }
                currentNode = currentNode.getNextNode();
            }
        }
    }

    private void initFilterLabelTree() {
        filterLabelTree.addPropertyChangeListener(
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent event) {
                        // Only the "changeSelected" property, fired by the three filter actions,
                        // triggers the reload; other property changes on the tree pass through.
                        if ("changeSelected".equals(event.getPropertyName())) {
                            tariffPanel.initPages();
                            tariffPanel.setData();
                        }
                    }
                });

        // A minimal editor: listeners are ignored, stopping and cancelling do nothing, and the
        // edited value is the node's user object. The only save path is the Enter handler built in
        // getTreeCellEditorComponent.
        final TreeCellEditor treeCellEditor = new TreeCellEditor() {

            private Object editValue;

            @Override
            public boolean stopCellEditing() {
                // Always agrees to stop and writes nothing, so ending an edit in any way other
                // than Enter leaves the label's title unchanged.
                return true;
            }

            @Override
            public boolean shouldSelectCell(EventObject anEvent) {
                // Returning false keeps the tree selection unchanged by the event that starts
                // editing.
                return false;
            }

            @Override
            public void removeCellEditorListener(CellEditorListener l) {
            }

            @Override
            public boolean isCellEditable(EventObject anEvent) {
                // Only a null event, as passed by startEditingAtPath from the rename action, makes
                // result true. For any other event it starts false, and the checks below can only
                // keep it false, so mouse clicks never begin editing.
                boolean result = (anEvent == null);
                if (!result) {
                    TariffLabelTree tree = (TariffLabelTree) anEvent.getSource();
                    if (anEvent instanceof MouseEvent) {
                        MouseEvent mouseEvent = (MouseEvent) anEvent;
                        TreePath treePath = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
                        // щелчок мимо узлов дерева
                        if (treePath != null) {
                            Object leave = treePath.getLastPathComponent();
                            if (leave instanceof DefaultMutableTreeNode) {
                                DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) leave;
                                if (targetNode.isRoot()) {
                                    result = false;
                                }
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            public Object getCellEditorValue() {
                return editValue;
            }

            @Override
            public void cancelCellEditing() {
            }

            @Override
            public void addCellEditorListener(CellEditorListener l) {
            }

            @Override
            public Component getTreeCellEditorComponent(final JTree tree, Object value, boolean isSelected,
                    boolean expanded, boolean leaf, int row) {
                final JTextField comp = new JTextField();
                comp.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent keyEvent) {
                        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                            TariffLabelItem item = (TariffLabelItem) editValue;
                            item.setTitle(comp.getText());
                            try {
                                getContext().getPort(TariffLabelService.class).updateTariffLabelTreeItem(item);
                            } catch (BGException ex) {
                                ClientUtils.showErrorMessageDialog(ex);
                            }
                            // Editing is stopped before the reload so the editor is not left over
                            // a node that setData replaces.
                            tree.stopEditing();
                            // Reloads the whole tree from the service so the view shows the stored
                            // state, including any change the server made.
                            setLabelTreeData(filterLabelTree, -1);
                        }
                    }
                });

                if (value instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) value;
                    editValue = targetNode.getUserObject();
                    comp.setText(((TariffLabelItem) editValue).getGuiTitle());
                    comp.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
                }

                comp.repaint();
                // No editor component is given for row 0, the first visible row.
                return row > 0 ? comp : null;
            }
        };
        // DefaultTreeCellEditor wraps the custom editor; its renderer supplies the node and leaf
        // icons shown beside the field while editing.
        DefaultTreeCellEditor e = new DefaultTreeCellEditor(filterLabelTree, new DefaultTreeCellRenderer() {
            {
                setOpenIcon(ClientUtils.getIcon("node.png"));
                setClosedIcon(ClientUtils.getIcon("node.png"));
                setLeafIcon(ClientUtils.getIcon("leaf.png"));
            }
        }, treeCellEditor);
        filterLabelTree.setCellEditor(e);

        // The tree starts with the filter menu, matching the initial mode.
        filterLabelTree.setPopupMenu(popupFilterMenu);
    }

    /**
     * Переключение режима работы дерева:
     *
     * {@code filter} - фильтр, {@code editor} - редактор.
     */
    private void switchLabelMode(String mode) {
        /* Если установлен режим редактор <editor> */
        if ("editor".equals(mode)) {
            // Editor mode makes the tree editable, switches off the tree's node selection
            // listener, shows ids in the labels and installs the editor popup. Being editable is
            // also what TreeDragSource requires before a drag can start.
            filterLabelTree.setEditable(true);
            filterLabelTree.offNodeSelectionListener();
            filterLabelTree.setCellRenderer(new ModeEditorTreeCellRenderer());

            filterLabelTree.setPopupMenu(popupEditorMenu);

        } else {/* 'filter', установлен режим фильтр */
            // Filter mode undoes each of these four settings in the same order.
            filterLabelTree.setEditable(false);
            filterLabelTree.onNodeSelectionListener();
            filterLabelTree.setCellRenderer(new TariffLabelTreeCellRenderer());
            filterLabelTree.setPopupMenu(popupFilterMenu);
        }
    }

    /**
     * A compact toggle button showing the first letter of its tooltip, for example "Ф" for
     * "Фильтр". It joins the given group and listener, and its action command carries the mode
     * name.
     */
    class ModeButton extends JToggleButton {
        ModeButton(String actionCommand, ButtonGroup group, ActionListener listener, String toolTipText) {
            super();
            this.setMargin(new Insets(0, 0, 0, 0));
            this.setPreferredSize(new Dimension(20, 16));
            this.setToolTipText(toolTipText);
            group.add(this);
            this.addActionListener(listener);
            this.setActionCommand(actionCommand);
            // charAt(0) needs a non-empty tooltip text, or StringIndexOutOfBoundsException is
            // thrown.
            this.setText(String.valueOf(toolTipText.charAt(0)));
        }
    }

    /**
     * Отображает название пункта метки с идентификатором.
     */
    class ModeEditorTreeCellRenderer extends DefaultTreeCellRenderer {
        /**
         * Uses the same node and leaf icons as the editor's renderer.
         */
        public ModeEditorTreeCellRenderer() {
            super();
            this.setOpenIcon(ClientUtils.getIcon("node.png"));
            this.setClosedIcon(ClientUtils.getIcon("node.png"));
            this.setLeafIcon(ClientUtils.getIcon("leaf.png"));
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            // The superclass sets up colours, icons and default text first, and only the text is
            // replaced below.
            Component defaultTreeCellRendererComponent = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                    row, hasFocus);

            if (defaultTreeCellRendererComponent instanceof JLabel) {
                // Assumes every tree value is a DefaultMutableTreeNode. A label titled "Новая
                // метка" with id 12 is shown as "Новая метка [#12]".
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) value;
                Object userObject = selectedNode.getUserObject();
                if (userObject instanceof TariffLabelItem) {
                    TariffLabelItem selectedLabel = (TariffLabelItem) userObject;
                    ((JLabel) defaultTreeCellRendererComponent).setText(selectedLabel.getTitle() + " ["
                            + "#" + selectedLabel.getId() + "]");
                }
            }
            return defaultTreeCellRendererComponent;
        }

    }

    /*
     * Перетаскивание одного тега в другой для переноса в под категорию
     */
    class TreeDropTarget implements DropTargetListener {
        /**
         * Keeps the DropTarget created in the constructor, which registers this listener on the
         * tree.
         */
        DropTarget target;
        JTree targetTree;

        public TreeDropTarget(JTree tree) {
            targetTree = tree;
            target = new DropTarget(targetTree, this);
        }

        @Override
        public void dragEnter(DropTargetDragEvent event) {
            // Accepts whatever drop action the user is performing.
            event.acceptDrag(event.getDropAction());
        }

        @Override
        public void dragOver(DropTargetDragEvent event) {}

        @Override
        public void dragExit(DropTargetEvent event) {}

        @Override
        public void dropActionChanged(DropTargetDragEvent event) {}

        @Override
        public void drop(DropTargetDropEvent event) {
            Point location = event.getLocation();
            JTree tree = (JTree) event.getDropTargetContext().getComponent();
            TreePath targetTreePath = tree.getClosestPathForLocation(location.x, location.y);

            if (targetTreePath != null) {
                try {
                    Transferable transferable = event.getTransferable();
                    DataFlavor[] flavors = transferable.getTransferDataFlavors();
                    for (DataFlavor flavor : flavors) {
                        // Only the first supported flavor is used: a drop on the same label
                        // reaches the break and is rejected, while any other drop returns after
                        // completing.
                        if (transferable.isDataFlavorSupported(flavor)) {
                            // Both casts assume TariffLabelItem user objects; a ClassCastException
                            // falls into the catch below and the drop is rejected.
                            DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) targetTreePath.getLastPathComponent();
                            TariffLabelItem targetLabelItem = (TariffLabelItem) targetNode.getUserObject();
                            TariffLabelItem sourceLabelItem = (TariffLabelItem) transferable.getTransferData(flavor);

                            if (targetLabelItem.getId() != sourceLabelItem.getId()) {

                                // The transferable hands over the same item object held by the
                                // source node, so this new parent id is written into that shared
                                // item.
                                sourceLabelItem.setParentId(targetLabelItem.getId());
                                event.acceptDrop(event.getDropAction());
                                DefaultMutableTreeNode node = new DefaultMutableTreeNode();
                                node.setUserObject(sourceLabelItem);
                                DefaultTreeModel filterLabelTreeModel = (DefaultTreeModel) tree.getModel();
                                // A fresh childless node is enough because TreeDragSource only
                                // lets leaves be dragged; the old node is removed afterwards by
                                // dragDropEnd.
                                filterLabelTreeModel.insertNodeInto(node, targetNode, targetNode.getChildCount());

                                try {
                                    getContext().getPort(TariffLabelService.class)
                                            .updateTariffLabelTreeItem(sourceLabelItem);
                                } catch (BGException ex) {
                                    ClientUtils.showErrorMessageDialog(ex);
                                }

                                tree.expandPath(new TreePath(targetNode.getPath()));
                                tree.scrollPathToVisible(new TreePath(targetNode.getPath()));

                                // A successful drop is what lets TreeDragSource.dragDropEnd remove
                                // the original node.
                                event.dropComplete(true);
                                return;
                            }
                            break;
                        }
                    }
                    event.rejectDrop();
                } catch (Exception e) {
                    e.printStackTrace();
                    event.rejectDrop();
                }
            } else
                event.rejectDrop();
        }
    }

    class TransferableTariffLabelItem implements Transferable {
        /**
         * The only flavor offered, with TariffLabelItem as its representation class.
         */
        DataFlavor TARIFF_LABEL_ITEM_FLAVOR = new DataFlavor(TariffLabelItem.class, "TariffLabelItem");

        DataFlavor[] flavors = {
                TARIFF_LABEL_ITEM_FLAVOR
        };

        Object object;

        public TransferableTariffLabelItem(Object o) {
            object = o;
        }

        @Override
        public synchronized DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Any flavor whose representation class is TariffLabelItem counts as supported, not
            // only the instance held in flavors.
            return flavor.getRepresentationClass() == TariffLabelItem.class;
        }

        @Override
        public synchronized Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            if (isDataFlavorSupported(flavor)) {
                // Returns the stored object itself, so the drop side modifies the item still
                // attached to the source node.
                return object;
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }

    /**
     * Starts a move drag for the selected label and, after a successful move, removes the original
     * node. oldNode is overwritten at each gesture and read in dragDropEnd.
     */
    class TreeDragSource implements DragSourceListener, DragGestureListener {
        DragSource source;
        DragGestureRecognizer recognizer;
        TransferableTariffLabelItem transferable;
        DefaultMutableTreeNode oldNode;
        JTree sourceTree;

        public TreeDragSource(JTree tree, int actions) {
            sourceTree = tree;
            source = new DragSource();
            recognizer = source.createDefaultDragGestureRecognizer(
                    sourceTree, actions, this);
        }

        @Override
        public void dragGestureRecognized(DragGestureEvent event) {
            TreePath path = sourceTree.getSelectionPath();
            // A path of length 1 is the root, which cannot be dragged.
            if ((path == null) || (path.getPathCount() <= 1))
                return;
            oldNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            // Only leaves and only an editable tree, meaning editor mode, may start a drag, so no
            // subtree is ever moved.
            if (!oldNode.isLeaf())
                return;
            if (!sourceTree.isEditable())
                return;
            transferable = new TransferableTariffLabelItem(oldNode.getUserObject());
            event.startDrag(DragSource.DefaultMoveDrop, transferable, this);
        }

        @Override
        public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {}

        @Override
        public void dragExit(DragSourceEvent dragSourceEvent) {}

        @Override
        public void dragOver(DragSourceDragEvent dragSourceDragEvent) {}

        @Override
        public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {}

        @Override
        public void dragDropEnd(DragSourceDropEvent event) {
            // The old node is removed only after a successful move; a rejected or failed drop
            // leaves the tree as it was.
            if (event.getDropSuccess()) {
                if (event.getDropAction() == DnDConstants.ACTION_MOVE) {
                    DefaultTreeModel model = (DefaultTreeModel) sourceTree.getModel();
                    model.removeNodeFromParent(oldNode);
                }
            }
        }
    }

}
