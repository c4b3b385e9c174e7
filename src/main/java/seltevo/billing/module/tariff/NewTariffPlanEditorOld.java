/*
 * Swing tab for browsing, filtering, creating, copying, deleting, editing and exporting tariff
 * plans, and for editing the tree of labels that tag them. The left side holds filters: title,
 * used flag, modules and a label tree. Changing a filter resets paging and calls setData, which
 * requests the plan list from the server and always switches the right side back to the table
 * card. Opening a plan sets tariffPlanId and shows the editor card; setTariffPlanData fills that
 * card from server XML and updateTariff sends it back, while plan labels go through
 * TariffLabelService. A mode toggle turns the filter label tree into an editor where labels are
 * added, renamed, deleted and moved by drag and drop.
 */
package seltevo.billing.module.tariff;

import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.BGFileFilter;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGFileChooser;
import ru.seltevo.bgbilling.client.common.BGSplitPane;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffLabelTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelTreeCellRenderer;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanData;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffLabelService;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Редактор тарифных планов - старая версия.
 */
@Deprecated
public class NewTariffPlanEditorOld extends BGTabPanel
{
    /**
     * Card names under which jbInit registers the editor panel and the plan table panel in
     * rightPanel. showTariffTable and showTariffEditor switch between them through cardLayout1.
     */
    private static final String TARIFF_LIST   = "list";
    private static final String TARIFF_EDITOR = "editor";

    public static final String TAB_ID = "newTariffPlanEditor";

    private int currentFace = 0;//текущий тип(FACE) лица, 1 - физическое лицо, 2 - юридическое(организация), 0 - любое
    /**
     * Id of the plan the editor works on; it is zero until a plan is opened. initTariffPlanId,
     * newItem, copyItem and setTariffPlanData write it, and updateTariff, exportTariff, fillTable
     * and setTariffPlanData read it. It must be set before the editor card is shown, because every
     * editor request takes its id from here.
     */
    private int tariffPlanId = 0;

    //режим для вкладки "Метки", либо "Фильтр", либо "Редактор"
    private String mode = "filter";

    /**
     * Main plan title, sent as "title". RepeatDocumentListener copies every change into
     * tariffPlanTitleInWEB while isWebCheckBox is checked.
     */
    private JTextField tariffPlanTitleInGUI = new JTextField();
    private JTextField tariffPlanTitleInWEB = new JTextField();

    private JCheckBox isUsedCheckBox = new JCheckBox("используется");
    /**
     * When checked, the web title field is disabled and follows the main title. updateTariff sends
     * the state as use_title_in_web, 1 or 0.
     */
    private JCheckBox isWebCheckBox = new JCheckBox("использовать основное название тарифного плана");

    /**
     * jbInit replaces this instance with a combo that holds the three "used" filter choices. Only
     * the replacement has the reload listener and is placed in the filter panel.
     */
    private JComboBox<ComboBoxItem> usedFilterComboBox = new JComboBox<>();

    private JButton copyTariff = new JButton( ClientUtils.getIcon( "copy" ) );

    /**
     * jbInit replaces these three instances. The replacements get listeners that set currentFace
     * and shade the chosen button GRAY and the other two lightGray.
     */
    private JButton physButton = new JButton( "Физическое" );
    private JButton urButton = new JButton( "Юридическое" );
    private JButton allFaceButton = new JButton( "Любое" );

    /**
     * Contract mask edited in the plan editor and sent as "mask" by updateTariff. jbInit replaces
     * this instance before it is laid out.
     */
    private BGTextField maskText = new BGTextField();

    //фильтр по названию тарифного плана
    private BGTextField titleText = new BGTextField();

    /**
     * Paging control for the plan list. Filter changes call init() before setData, so the new
     * query starts from the first page. setData passes the control into the ListTariffPlans
     * request and updates it from the reply.
     */
    private BGControlPanelPages pages = new BGControlPanelPages();
    /**
     * Module filter. setData fills it from TariffModulesList the first time it finds the list
     * empty, and its checked values go into the "moduleId" attribute.
     */
    private BGControlPanelListSelect tariffModuleList = new BGControlPanelListSelect();
    /**
     * Contract groups of the edited plan. fillTable loads the full group list and then checks the
     * groups of tariffPlanId, and updateTariff sends the checked values.
     */
    private BGControlPanelListSelect contractGroupList = new BGControlPanelListSelect();

    private CardLayout cardLayout1 = new CardLayout();
    /**
     * Switches treePanelContainer between "tree", which holds the plan's tariff tree, and
     * "nothing", an empty panel. The choice depends on whether the plan's reply has a positive
     * tree_id.
     */
    private CardLayout cardLayout2 = new CardLayout();
    
    /**
     * Built in getFilterPanel. Its setEnabled override passes the state on to the "Метки:" label
     * and both mode buttons, so setFilterTariffEnabled can lock mode switching while the editor
     * card is open.
     */
    private JPanel labelModePanel = null;
    private JPanel treePanel = new JPanel( new GridBagLayout() );
    private JPanel rightPanel = new JPanel( cardLayout1 );
    private JPanel treePanelContainer = new JPanel( cardLayout2 );

    /**
     * Label tree of the left filter, loaded with the full label list for id -1. setData sends its
     * selected ids as "labelIds". In editor mode it is also where labels are added, renamed, moved
     * and deleted.
     */
    private TariffLabelTree filterLabelTree = new TariffLabelTree();
    /**
     * Label tree in the editor tab, loaded for the open plan. updateTariff saves its selected
     * items as that plan's labels.
     */
    private TariffLabelTree tariffLabelTree = new TariffLabelTree();
    /**
     * Both trees start with popupFilterMenu. Its actions find their tree through the popup's
     * invoker, so one menu serves both. popupEditorMenu replaces it, on filterLabelTree only,
     * while editor mode is on.
     */
    private JPopupMenu popupFilterMenu = new JPopupMenu();
    private JPopupMenu popupEditorMenu = new JPopupMenu();

    /**
     * Shows the server's recordCount for the current filter, not the number of rows on the current
     * page.
     */
    private JLabel countLabel = new JLabel();
    /**
     * Rows of the plan table. getSelectedRow returns the TariffPlanData whose id editing, copying
     * and deleting use.
     */
    private TariffPlanModel tariffModel = new TariffPlanModel();
    private BGUTable tariffTable = new BGUTable( tariffModel );

    public NewTariffPlanEditorOld()
    {
        super( TAB_ID, "Редактор тарифных планов" );
        this.module = "tariff";

        try
        {
            // jbInit must finish before setData runs. It creates the usedFilterComboBox that
            // setData reads, and labelModePanel, which showTariffTable enables. An exception is
            // only printed, so construction continues with whatever was built.
            jbInit();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        // Drag and drop is wired only on filterLabelTree, and drags start only while that tree is
        // editable, which is editor mode. Both helper objects register themselves with the tree in
        // their constructors, so no reference to them is kept.
        new TreeDragSource( filterLabelTree, DnDConstants.ACTION_MOVE );
        new TreeDropTarget( filterLabelTree );

        // First load of the plan list. The combo already has value 2 ("не учитывать") selected,
        // because the first item added to a JComboBox becomes the selection.
        setData();

        copyTariff.setMargin( new Insets( 2, 2, 2, 2 ) );
        copyTariff.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                copyItem();
            }
        } );

        // The label selection actions fire "changeSelected" on the tree they act on. Only
        // filterLabelTree has this listener, so only its selection resets paging and reloads the
        // plan list.
        filterLabelTree.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent event )
            {
                if( "changeSelected".equals( event.getPropertyName() ) )
                {
                    pages.init();
                    setData();
                }
            }
        } );
        // DefaultTreeCellEditor draws the node and label icons and wraps the custom TreeCellEditor
        // below, which supplies the text field and the editability check.
        filterLabelTree.setCellEditor( new DefaultTreeCellEditor( filterLabelTree, new DefaultTreeCellRenderer()
        {
            {
                setOpenIcon( ClientUtils.getIcon( "node.png" ) );
                setClosedIcon( ClientUtils.getIcon( "node.png" ) );
                setLeafIcon( ClientUtils.getIcon( "leaf.png" ) );
            }
        }, new TreeCellEditor()
        {
            // User object of the node being edited. getTreeCellEditorComponent sets it; the Enter
            // handler and getCellEditorValue read it.
            private Object editValue;

            @Override
            public void addCellEditorListener( CellEditorListener l ) {}

            @Override
            public void removeCellEditorListener( CellEditorListener l ) {}

            @Override
            public boolean stopCellEditing()
            {
                // Reports success without saving. The new title is stored only by the Enter key
                // handler in the editor field.
                return true;
            }

            @Override
            public void cancelCellEditing() {}

            @Override
            public boolean shouldSelectCell( EventObject e )
            {
                return false;
            }

            @Override
            public Object getCellEditorValue()
            {
                return editValue;
            }

            @Override
            public boolean isCellEditable( EventObject anEvent )
            {
                // Only a null event allows editing. For any non-null event result starts false,
                // and the branch below can only set it false again, so clicks never open the
                // editor. Renaming is reached through startEditingAtPath in the rename menu
                // action, which starts editing without a mouse event.
                boolean result = anEvent == null;
                if( !result )
                {
                    TariffLabelTree tree = (TariffLabelTree)anEvent.getSource();
                    if( anEvent instanceof MouseEvent )
                    {
                        MouseEvent mouseEvent = (MouseEvent)anEvent;
                        TreePath treePath = tree.getPathForLocation( mouseEvent.getX(), mouseEvent.getY() );
                        if( treePath != null )
                        {
                            Object selectedObject = treePath.getLastPathComponent();
                            if( selectedObject instanceof DefaultMutableTreeNode )
                            {
                                DefaultMutableTreeNode tariffLabelTreeNode = (DefaultMutableTreeNode)selectedObject;
                                if( tariffLabelTreeNode.isRoot() )
                                {
                                    result = false;
                                }
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            public Component getTreeCellEditorComponent( final JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row )
            {
                // A new field is created for each edit. Its Enter handler, not stopCellEditing,
                // writes the new title.
                final JTextField comp = new JTextField();
                comp.addKeyListener( new KeyAdapter()
                {
                    @Override
                    public void keyReleased( KeyEvent keyEvent )
                    {
                        // On Enter the title is set on the edited TariffLabelItem in place and
                        // sent with updateTariffLabelTreeItem. Editing then ends and
                        // filterLabelTree is reloaded for id -1. A failed update still ends
                        // editing and reloads, so the tree then shows what the server holds.
                        if( keyEvent.getKeyCode() == KeyEvent.VK_ENTER )
                        {
                            TariffLabelItem tariffLabelItem = (TariffLabelItem)editValue;
                            tariffLabelItem.setTitle( comp.getText() );

                            try
                            {
                                getContext().getPort( TariffLabelService.class ).updateTariffLabelTreeItem( tariffLabelItem );
                            }
                            catch( BGException ex )
                            {
                                ClientUtils.showErrorMessageDialog( ex );
                            }

                            tree.stopEditing();
                            setLabelTreeData( filterLabelTree, -1 );
                        }
                    }
                } );

                // Any value that is not a DefaultMutableTreeNode leaves the field empty and keeps
                // editValue from the previous edit.
                if( value instanceof DefaultMutableTreeNode )
                {
                    DefaultMutableTreeNode tariffLabelTreeNode = (DefaultMutableTreeNode)value;
                    editValue = tariffLabelTreeNode.getUserObject();
                    comp.setText( editValue.toString() );
                    comp.setBorder( BorderFactory.createLineBorder( Color.gray, 1 ) );
                }
                comp.repaint();

                // Row 0 is the root, and it gets no editor component.
                return (row > 0) ? comp : null;
            }

        } ) );

        filterLabelTree.setPopupMenu( popupFilterMenu );
        tariffLabelTree.setPopupMenu( popupFilterMenu );
    }

    private void jbInit() throws Exception
    {
        // init is inherited. Setting it false makes fillTable load the full contract group list
        // below.
        this.init = false;

        // The filter tree shows every label, requested with plan id -1.
        setLabelTreeData( filterLabelTree, -1 );

        // Items are added before the listener is attached, so filling the combo does not reload
        // the list. The value of the selected item, 2, 1 or 0, reaches setData as the showUsed
        // attribute through getObject().
        usedFilterComboBox = new JComboBox<ComboBoxItem>()
        {
            {
                addItem( new ComboBoxItem( 2, "не учитывать" ) );
                addItem( new ComboBoxItem( 1, "установлен" ) );
                addItem( new ComboBoxItem( 0, "не установлен" ) );

                addActionListener( new ActionListener()
                {
                    @Override
                    public void actionPerformed( ActionEvent event )
                    {
                        pages.init();
                        setData();
                    }
                } );
            }
        };

        BGButton buttonExport = new BGButton( "Сохранить тариф" );
        buttonExport.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                exportTariff();
            }
        } );

        isWebCheckBox.addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent event )
            {
                // A checked box means the web title mirrors the main one, so the web field is
                // locked.
                tariffPlanTitleInWEB.setEnabled( !isWebCheckBox.getModel().isSelected() );
            }
        } );

        //панель отображения полей "Название тарифного плана"

        JPanel titlePanelGUI = new JPanel( new GridBagLayout() );
        titlePanelGUI.setBorder( new BGTitleBorder( " Название тарифного плана " ) );
        titlePanelGUI.add( tariffPlanTitleInGUI, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 3, 5, 3 ), 0, 0 ) );
        titlePanelGUI.add( isUsedCheckBox, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets( 0, 3, 3, 3 ), 0, 0 ) );

        JPanel titlePanelWEB = new JPanel( new GridBagLayout() );
        titlePanelWEB.setBorder( new BGTitleBorder( " Название тарифного плана в Личном кабинете" ) );
        titlePanelWEB.add( tariffPlanTitleInWEB, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 3, 5, 3 ), 0, 0 ) );
        titlePanelWEB.add( isWebCheckBox, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets( 0, 3, 3, 3 ), 0, 0 ) );

        JPanel titlePanel = new JPanel( new GridLayout( 1, 2 ) );
        titlePanel.add( titlePanelGUI );
        titlePanel.add( titlePanelWEB );

        // Copies each edit of the main title into the web title while isWebCheckBox is checked.
        tariffPlanTitleInGUI.getDocument().addDocumentListener( new RepeatDocumentListener() );

        //кнопки - Применить\Закрыть

        JButton commitButton = new JButton( "Применить" );
        commitButton.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Saves the plan but leaves the editor card open.
                updateTariff();
            }
        } );

        JButton cancelButton = new JButton( "Закрыть" );
        cancelButton.addActionListener( new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // setData reloads the list and ends in showTariffTable, which leaves the editor
                // and re-enables the filters. Edits not applied are not sent.
                setData();
            }
        } );

        JPanel commitPanel = new JPanel( new GridBagLayout() );
        commitPanel.add( buttonExport, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        commitPanel.add( Box.createHorizontalGlue(), new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 5, 0, 5, 5 ), 0, 0 ) );
        commitPanel.add( commitButton, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        commitPanel.add( cancelButton, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        //кнопки типа Лица

        physButton = new JButton( "Физическое" );
        // New instances replace the field initializers. Only these receive listeners and are
        // placed in fizYurPanel.
        urButton = new JButton( "Юридическое" );
        allFaceButton = new JButton( "Любое" );

        physButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The value updateTariff sends as "face". The shading matches what
                // setTariffPlanData applies for the same value on load.
                currentFace = 1;

                physButton.setBackground( Color.GRAY );
                urButton.setBackground( Color.lightGray );
                allFaceButton.setBackground( Color.lightGray );
            }
        } );

        urButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                currentFace = 2;

                physButton.setBackground( Color.lightGray );
                urButton.setBackground( Color.GRAY );
                allFaceButton.setBackground( Color.lightGray );
            }
        } );

        allFaceButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                currentFace = 0;

                physButton.setBackground( Color.lightGray );
                urButton.setBackground( Color.lightGray );
                allFaceButton.setBackground( Color.GRAY );
            }
        } );

        JPanel fizYurPanel = new JPanel();
        fizYurPanel.setLayout( new GridBagLayout() );
        fizYurPanel.setBorder( new BGTitleBorder( " Лицо " ) );

        fizYurPanel.add( allFaceButton,
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 3, 0 ), 0, 0 ) );
        fizYurPanel.add( physButton,
                new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 3, 0 ), 0, 0 ) );
        fizYurPanel.add( urButton,
                new GridBagConstraints( 2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 3, 3 ), 0, 0 ) );

        //выбор группы договора

        contractGroupList.setOpaque( true );
        contractGroupList.setBorder( new BGTitleBorder( " Группы договоров " ) );

        // tariffPlanId is still 0 at this point. fillTable loads the group list and then asks for
        // the groups of plan 0.
        fillTable();

        //ввод маски
        maskText = new BGTextField();
        maskText.setEditable( true );
        maskText.setOpaque( true );

        JPanel textPanel = new JPanel( new GridBagLayout() );
        textPanel.setBorder( new BGTitleBorder( " Маска " ) );
        textPanel.add( maskText, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 3, 3 ), 0, 0 ) );

        JPanel filterPanel = new JPanel( new GridBagLayout() );
        filterPanel.setBorder( new BGTitleBorder( " Фильтр по договору " ) );
        filterPanel.add( fizYurPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 3, 3, 3 ), 0, 0 ) );
        // Added with gridy 2 so the group list sits below the mask panel (gridy 1) even though it
        // is added first. It is the only row that takes extra vertical space.
        filterPanel.add( contractGroupList, new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 3, 3 ), 0, 0 ) );
        filterPanel.add( textPanel, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 3, 3, 3 ), 0, 0 ) );

        JPanel labelPanel = new JPanel( new GridBagLayout() );
        labelPanel.setBorder( new BGTitleBorder( " Метки " ) );
        labelPanel.add( new JScrollPane( tariffLabelTree ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 3, 3 ), 0, 0 ) );

        JPanel preferencesPanel = new JPanel( new GridBagLayout() );
        preferencesPanel.add( titlePanel, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 3, 3 ), 0, 0 ) );
        preferencesPanel.add( filterPanel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 3, 3 ), 0, 0 ) );
        preferencesPanel.add( labelPanel, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 2, 3, 3 ), 0, 0 ) );

        //компонент для отображения дерева
        treePanelContainer.add( treePanel, "tree" );
        // Shown when the plan has no tariff tree.
        treePanelContainer.add( new JPanel(), "nothing" );

        JPanel treeParamsPanel = new JPanel( new GridBagLayout() );
        treeParamsPanel.add( treePanelContainer, new GridBagConstraints( 0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        JTabbedPane mainTab = new JTabbedPane();
        mainTab.add( preferencesPanel, "Основные настройки" );
        mainTab.add( treeParamsPanel, "Дерево" );

        JPanel editorPanel = new JPanel( new GridBagLayout() );
        editorPanel.add( mainTab, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        editorPanel.add( commitPanel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // The editor card is added first. A CardLayout shows its first card until show() is
        // called, but setData in the constructor switches to the list card.
        rightPanel.add( editorPanel, TARIFF_EDITOR );
        rightPanel.add( getTariffListPanel(), TARIFF_LIST );

        setLayout( new GridBagLayout() );
        // Filters go on the left of the split and the list or editor cards on the right.
        add( new BGSplitPane( JSplitPane.HORIZONTAL_SPLIT, getFilterPanel(), rightPanel ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    private JPanel getTariffListPanel()
    {
        // Single selection, because editing, copying and deleting act on one selected row.
        tariffTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        tariffTable.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent event )
            {
                // tariffTable is disabled in label editor mode, so double clicks do nothing there.
                if( SwingUtilities.isLeftMouseButton( event ) && event.getClickCount() == 2 && tariffTable.isEnabled() )
                {
                    initTariffPlanId();
                    showTariffEditor();
                }
            }
        } );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( new BGTitleBorder( " Тарифные планы " ) );
        panel.add( copyTariff, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( countLabel, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 15 ), 0, 0 ) );
        panel.add( pages, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( new JScrollPane( tariffTable ), new GridBagConstraints( 0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        return panel;
    }

    private JPanel getFilterPanel()
    {
        popupEditorMenu.add( new JMenuItem( new BGUAction( "addTarifLabel", "Добавить метку" )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Adds a child under the selected label. The node is inserted and made visible
                // first, and then the label is saved.
                TreePath treePath = getSelectionPath( filterLabelTree, "Выберите родительскую метку." );
                if( treePath != null )
                {
                    Object selectedObject = treePath.getLastPathComponent();
                    if( selectedObject instanceof DefaultMutableTreeNode )
                    {
                        DefaultMutableTreeNode tariffLabelTreeNode = (DefaultMutableTreeNode)selectedObject;
                        Object userObject = tariffLabelTreeNode.getUserObject();
                        if( userObject instanceof TariffLabelItem )
                        {
                            TariffLabelItem newTariffLabelItem = new TariffLabelItem();
                            // Placeholder id, replaced by the value updateTariffLabelTreeItem
                            // returns. If saving fails, the node stays in the tree with id -1
                            // until the next reload.
                            newTariffLabelItem.setId( -1 );
                            newTariffLabelItem.setParentId( ((TariffLabelItem)userObject).getId() );
                            newTariffLabelItem.setTitle( "Новая метка" );

                            DefaultMutableTreeNode newTariffLabelTreeNode = new DefaultMutableTreeNode();
                            newTariffLabelTreeNode.setUserObject( newTariffLabelItem );
                            DefaultTreeModel defaultTreeModel = (DefaultTreeModel)filterLabelTree.getModel();
                            defaultTreeModel.insertNodeInto( newTariffLabelTreeNode, tariffLabelTreeNode, tariffLabelTreeNode.getChildCount() );
                            filterLabelTree.expandPath( new TreePath( tariffLabelTreeNode.getPath() ) );
                            // Expands and scrolls to the parent so the new child can be seen.
                            filterLabelTree.scrollPathToVisible( new TreePath( tariffLabelTreeNode.getPath() ) );

                            try
                            {
                                newTariffLabelItem.setId( getContext().getPort( TariffLabelService.class ).updateTariffLabelTreeItem( newTariffLabelItem ) );
                            }
                            catch( BGException ex )
                            {
                                ClientUtils.showErrorMessageDialog( ex );
                            }
                        }
                    }
                }
            }
        } ) );
        popupEditorMenu.add( new JMenuItem( new BGUAction( "renameTarifLabel", "Переименовать метку" )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                TreePath treePath = getSelectionPath( filterLabelTree, "Выберите метку." );
                if( treePath != null )
                {
                    // Goes through the custom editor; see isCellEditable above.
                    filterLabelTree.startEditingAtPath( treePath );
                }
            }
        } ) );
        popupEditorMenu.add( new JMenuItem( new BGUAction( "dropTarifLabel", "Удалить метку" )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                TreePath treePath = getSelectionPath( filterLabelTree, "Выберите метку." );
                if( treePath != null )
                {
                    Object selectedObject = treePath.getLastPathComponent();
                    if( selectedObject instanceof DefaultMutableTreeNode )
                    {
                        DefaultMutableTreeNode tariffLabelTreeNode = (DefaultMutableTreeNode)selectedObject;
                        // The root cannot be deleted, and neither can a label with children. A
                        // label linked to plans needs confirmation, with its link count in the
                        // message, for example "(3)" for three plans.
                        if( tariffLabelTreeNode.isRoot() )
                        {
                            ClientUtils.showErrorMessageDialog( "Корневой элемент удалить нельзя." );
                        }
                        else if( !tariffLabelTreeNode.isLeaf() )
                        {
                            ClientUtils.showErrorMessageDialog( "Удалить нельзя, т.к. метка содержит дочерние метки, удалите сначала их." );
                        }
                        else
                        {
                            Object userObject = tariffLabelTreeNode.getUserObject();
                            if( userObject instanceof TariffLabelItem )
                            {
                                boolean removeFlag = true;
                                TariffLabelItem tariffLabelItem = (TariffLabelItem)userObject;

                                int tariffCount = tariffLabelItem.getTariffLinkCount();
                                if( tariffCount > 0 )
                                {
                                    removeFlag = JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
                                            "Метка используется в тарифах (" + tariffCount + ").\nПодтвердите удаление.", "Запрос подтверждения", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION;
                                }

                                if( removeFlag )
                                {
                                    ((DefaultTreeModel)filterLabelTree.getModel()).removeNodeFromParent( tariffLabelTreeNode );
                                    try
                                    {
                                        getContext().getPort( TariffLabelService.class ).removeTariffLabelTreeItem( tariffLabelItem.getId() );
                                    }
                                    catch( BGException ex )
                                    {
                                        ClientUtils.showErrorMessageDialog( ex );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } ) );

        popupFilterMenu.add( new JMenuItem( new BGUAction( "selectParent", "Выбрать всех родителей" )
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                final JMenuItem menuItem = (JMenuItem)event.getSource();
                // The invoker is the tree the popup was opened on, so the same action serves
                // filterLabelTree and tariffLabelTree.
                final TariffLabelTree tree = (TariffLabelTree)((JPopupMenu)menuItem.getParent()).getInvoker();

                Object selectedObject = tree.getLastSelectedPathComponent();
                if( selectedObject instanceof DefaultMutableTreeNode )
                {
                    DefaultMutableTreeNode tariffLabelTreeNode = (DefaultMutableTreeNode)selectedObject;
                    // Walks from the chosen node through every ancestor up to the root, marking
                    // each label selected and repainting its node.
                    while( tariffLabelTreeNode != null )
                    {
                        Object userObject = tariffLabelTreeNode.getUserObject();
                        if( userObject instanceof TariffLabelItem )
                        {
                            ((TariffLabelItem)userObject).setSelected( true );
                            ((DefaultTreeModel)tree.getModel()).nodeChanged( tariffLabelTreeNode );
                        }

                        tariffLabelTreeNode = (DefaultMutableTreeNode)tariffLabelTreeNode.getParent();
                    }
                }
                // Fired even when no node was selected. On filterLabelTree this reloads the plan
                // list.
                tree.firePropertyChange( "changeSelected", false, true );
            }
        } ) );
        popupFilterMenu.add( new JMenuItem( new BGUAction( "selectChildren", "Выбрать всех детей" )
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                final JMenuItem menuItem = (JMenuItem)event.getSource();
                final TariffLabelTree tree = (TariffLabelTree)((JPopupMenu)menuItem.getParent()).getInvoker();

                Object selectedObject = tree.getLastSelectedPathComponent();
                if( selectedObject instanceof DefaultMutableTreeNode )
                {
                    DefaultMutableTreeNode tariffLabelTreeNode = (DefaultMutableTreeNode)selectedObject;
                    // getNextNode walks in preorder, so the nodes under the start node come right
                    // after it. The loop runs while the level stays deeper than the start.
                    // Example: start at level-1 label A with children A1 and A2 at level 2 and
                    // sibling B; it visits A, A1, A2, then B has level 1 and ends the loop.
                    // Running off the end of the tree gives null and exits through the break.
                    int selectNodeLevel = tariffLabelTreeNode.getLevel();
                    do
                    {
                        if( tariffLabelTreeNode == null )
                            break;

                        Object userObject = tariffLabelTreeNode.getUserObject();
                        if( userObject instanceof TariffLabelItem )
                        {
                            ((TariffLabelItem)userObject).setSelected( true );
                            ((DefaultTreeModel)tree.getModel()).nodeChanged( tariffLabelTreeNode );
                        }
                        tariffLabelTreeNode = tariffLabelTreeNode.getNextNode();
                    }
                    while( tariffLabelTreeNode == null || tariffLabelTreeNode.getLevel() > selectNodeLevel );
                }
                tree.firePropertyChange( "changeSelected", false, true );
            }
        } ) );
        popupFilterMenu.add( new JMenuItem( new BGUAction( "selectReset", "Сброс выделения" )
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                final JMenuItem menuItem = (JMenuItem)event.getSource();
                final TariffLabelTree tree = (TariffLabelTree)((JPopupMenu)menuItem.getParent()).getInvoker();

                // Starts at the node after the root, so the root's user object is not touched.
                // Every other node is cleared.
                DefaultMutableTreeNode tariffLabelTreeNode = ((DefaultMutableTreeNode)tree.getModel().getRoot()).getNextNode();
                while( tariffLabelTreeNode != null )
                {
                    Object userObject = tariffLabelTreeNode.getUserObject();
                    if( userObject instanceof TariffLabelItem )
                    {
                        ((TariffLabelItem)userObject).setSelected( false );
                        ((DefaultTreeModel)tree.getModel()).nodeChanged( tariffLabelTreeNode );
                    }
                    tariffLabelTreeNode = tariffLabelTreeNode.getNextNode();
                }
                tree.firePropertyChange( "changeSelected", false, true );
            }
        } ) );

        // Enter applies the title mask from the first page.
        titleText.addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent event )
            {
                if( event.getKeyCode() == KeyEvent.VK_ENTER )
                {
                    pages.init();
                    setData();
                }
                else
                {
                    super.keyTyped( event );
                }
            }
        } );

        pages.init();
        // Reloads on any property name starting with "to". Paging is not reset here because the
        // paging control itself made the change.
        pages.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent e )
            {
                String propertyName = e.getPropertyName();
                if( propertyName != null && propertyName.startsWith( "to" ) )
                {
                    setData();
                }
            }
        } );

        ButtonGroup modeButtonGroup = new ButtonGroup();
        ActionListener modeActionListener = new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                // The action command is "filter" or "editor", set by ModeButton.
                mode = event.getActionCommand();
                switchLabelMode( mode );
            }
        };

        Dimension dimension = new Dimension( 100, 200 );
        tariffModuleList.setMinimumSize( dimension );
        tariffModuleList.setPreferredSize( dimension );
        tariffModuleList.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent event )
            {
                // Ignored while the list is disabled, which is in label editor mode and while the
                // editor card is open.
                if( "itemChange".equals( event.getPropertyName() ) && tariffModuleList.isEnabled() )
                {
                    pages.init();
                    setData();
                }
            }
        } );

        // Passes the enabled state to every child, so both mode buttons lock together.
        labelModePanel = new JPanel( new GridBagLayout() )
        {
            @Override
            public void setEnabled( boolean enabled )
            {
                super.setEnabled( enabled );
                for( int index = 0; index < this.getComponentCount(); index++ )
                {
                    this.getComponent( index ).setEnabled( enabled );
                }
            }
        };
        labelModePanel.add( new JLabel( "Метки:" ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
        labelModePanel.add( new ModeButton( "filter", modeButtonGroup, modeActionListener, "Фильтр" ),
                new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        labelModePanel.add( new ModeButton( "editor", modeButtonGroup, modeActionListener, "Редактор" ),
                new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // The first element is the "filter" button, added first. ButtonGroup.setSelected marks it
        // without firing an ActionEvent, so switchLabelMode is not called here and the tree keeps
        // the filter setup from the constructor.
        modeButtonGroup.setSelected( modeButtonGroup.getElements().nextElement().getModel(), true );

        // Row counter. The used flag label and its combo share one row, so only the combo advances
        // y.
        int y = 0;

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( new BGTitleBorder( " Фильтр " ) );
        panel.add( new JLabel( "Название тарифа:" ),
                new GridBagConstraints( 0, y++, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
        panel.add( titleText, new GridBagConstraints( 0, y++, 2, 1, 1.0, 0.0, java.awt.GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( new JLabel( "Флаг \"используется\":" ),
                new GridBagConstraints( 0, y, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( usedFilterComboBox, new GridBagConstraints( 1, y++, 1, 1, 1.0, 0.0, java.awt.GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( new JLabel( "Модули:" ),
                new GridBagConstraints( 0, y++, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
        panel.add( tariffModuleList, new GridBagConstraints( 0, y++, 2, 1, 1.0, 0.0, java.awt.GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        panel.add( labelModePanel, new GridBagConstraints( 0, y++, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        panel.add( new JScrollPane( filterLabelTree ),
                new GridBagConstraints( 0, y++, 2, 1, 1.0, 1.0, java.awt.GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        return panel;
    }

    /**
     * Shows the message and returns null when the tree has no selection. Every caller skips its
     * work on null.
     */
    private TreePath getSelectionPath( TariffLabelTree filterLabelTree, String message )
    {
        TreePath treePath = filterLabelTree.getSelectionPath();
        if( treePath == null )
        {
            ClientUtils.showErrorMessageDialog( message );
        }
        return treePath;
    }

    /**
     * Editor mode disables the copy button, plan table, module list and used filter. It makes the
     * tree editable, calls offNodeSelectionListener, uses plain node and leaf icons and attaches
     * the editor menu. Any other mode reverses each of these steps.
     */
    private void switchLabelMode( String mode )
    {
        if( "editor".equals( mode ) )
        {
            copyTariff.setEnabled( false );
            tariffTable.setEnabled( false );
            tariffModuleList.setEnabled( false );
            usedFilterComboBox.setEnabled( false );
            filterLabelTree.setEditable( true );
            filterLabelTree.offNodeSelectionListener();
            filterLabelTree.setCellRenderer( new ModeEditorTreeCellRenderer() );
            filterLabelTree.setPopupMenu( popupEditorMenu );
        }
        else
        {
            copyTariff.setEnabled( true );
            tariffTable.setEnabled( true );
            tariffModuleList.setEnabled( true );
            usedFilterComboBox.setEnabled( true );
            filterLabelTree.setEditable( false );
            filterLabelTree.onNodeSelectionListener();
            filterLabelTree.setCellRenderer( new TariffLabelTreeCellRenderer() );
            filterLabelTree.setPopupMenu( popupFilterMenu );
        }
    }

    private void initTariffPlanId()
    {
        // Reads the id of the selected table row. The double click and editItem both reach this
        // only with a row selected.
        tariffPlanId = tariffModel.getSelectedRow().getId();
    }

    //устанавливается список тарифных планов для отображения
    @Override
    public void setData()
    {
        // Sends ListTariffPlans for the current page, filtered by the showUsed value (2, 1 or 0),
        // the checked modules, the selected filter labels and the title mask, with contract counts
        // requested. On success the table, paging and record count are refreshed. The call always
        // ends in showTariffTable, so every reload returns to the list card.
        Request request = new Request();
        request.setModule( module );
        request.setAction( "ListTariffPlans" );
        request.setPage( pages );
        request.setAttribute( "showUsed", ((ComboBoxItem)usedFilterComboBox.getSelectedItem()).getObject().toString() );
        request.setAttribute( "moduleId", tariffModuleList.getListValues() );
        request.setAttribute( "labelIds", Utils.toString( filterLabelTree.getSelectedIds() ) );
        request.setAttribute( "titleMask", titleText.getText() );

        request.setAttribute( "contractCount", "true" );

        Document doc = getDocument( request );
        if( ClientUtils.checkStatus( doc ) )
        {
            // As an XPath expression, "//item" is absolute, so every item element in the reply is
            // taken, not only those under tariffPlans.
            Element tariffPlans = XMLUtils.selectElement( doc, "//tariffPlans" );

            tariffModel.setData( XMLUtils.selectElements( tariffPlans, "//item" ) );

            pages.setPageInfo( tariffPlans );
            countLabel.setText( "Всего записей: " + tariffPlans.getAttribute( "recordCount" ) );
        }

        // Modules are fetched only while the list is empty, so later reloads keep the existing
        // entries and their checks.
        if( tariffModuleList.getList().getModel().getSize() == 0 )
        {
            request = new Request();
            request.setModule( module );
            request.setAction( "TariffModulesList" );

            doc = getDocument( request );
            if( ClientUtils.checkStatus( doc ) )
            {
                ClientUtils.buildList( tariffModuleList.getList(), tariffModuleList.getListModel(), XMLUtils.selectNode( doc, "//list" ) );
            }
        }
        showTariffTable();
    }

    public void setTariffPlanData()
    {
        // Ids below 1 load nothing: 0 before any plan is opened, -1 after an id attribute was
        // missing. The editor card then stays open with whatever it showed before.
        if( tariffPlanId < 1 )
            return;

        Request request = new Request();
        request.setModule( module );
        request.setAction( "TariffPlanInfo" );
        request.setAttribute( "tpid", tariffPlanId );
        Document doc = getDocument( request );
        if( !ClientUtils.checkStatus( doc ) )
            return;

        Element plan = XMLUtils.selectElement( doc, "//tariffPlan" );

        // No plan in the reply sends the view back to the list card.
        if( plan == null )
        {
            showTariffTable();
            return;
        }

        // The id is read back from the reply, and an absent attribute gives -1.
        tariffPlanId = Utils.parseInt( XMLUtils.getAttribute( plan, "id", "-1" ) );

        // used defaults to false and useTitleInWeb to true. Setting isWebCheckBox here runs its
        // change listener, which locks or unlocks the web field.
        isUsedCheckBox.setSelected( Utils.parseBoolean( plan.getAttribute( "used" ), false ) );
        isWebCheckBox.setSelected( Utils.parseBoolean( plan.getAttribute( "useTitleInWeb" ), true ) );
        currentFace = Utils.parseInt( plan.getAttribute( "face" ) );

        // 0 means any face and 1 means individual. Any other value, including 2, shades the legal
        // entity button.
        if( currentFace == 0 )
        {
            physButton.setBackground( Color.lightGray );
            urButton.setBackground( Color.lightGray );
            allFaceButton.setBackground( Color.GRAY );
        }
        else if( currentFace == 1 )
        {
            physButton.setBackground( Color.GRAY );
            urButton.setBackground( Color.lightGray );
            allFaceButton.setBackground( Color.lightGray );
        }
        else
        {
            physButton.setBackground( Color.lightGray );
            urButton.setBackground( Color.GRAY );
            allFaceButton.setBackground( Color.lightGray );
        }

        maskText.setText( plan.getAttribute( "mask" ) );
        // Setting the main title runs RepeatDocumentListener, which queues a copy to the web
        // field. That copy runs after this method returns, so with isWebCheckBox checked the web
        // field ends up with the main title instead of titleWeb.
        tariffPlanTitleInGUI.setText( XMLUtils.getAttribute( plan, "title", "Без названия ;-((" ) );
        // When titleWeb is absent, the main title just set is used.
        tariffPlanTitleInWEB.setText( XMLUtils.getAttribute( plan, "titleWeb", tariffPlanTitleInGUI.getText() ) );

        int treeId = Utils.parseInt( plan.getAttribute( "tree_id" ), -1 );

        // A TariffTree is built anew on each open and replaces whatever treePanel held before.
        // Without a positive tree_id, the empty card is shown.
        if( treeId > 0 )
        {
            TariffTree tree = new TariffTree();
            tree.init( this, treeId );

            treePanel.removeAll();
            treePanel.add( tree.getViewable(),
                    new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

            cardLayout2.show( treePanelContainer, "tree" );
        }
        else
        {
            cardLayout2.show( treePanelContainer, "nothing" );
        }

        // Now runs with the real plan id, so the checked contract groups belong to this plan.
        fillTable();

        // Loads labels for this plan, so tariffLabelTree's selection shows the plan's own labels.
        setLabelTreeData( tariffLabelTree, tariffPlanId );
    }

    @Override
    public void newItem()
    {
        // Creates a plan titled "Tariff plan (new)" through TariffService; the returned id becomes
        // tariffPlanId.
        TariffPlan tariffPlan = TariffPlan.builder().setTitle( "Tariff plan (new)" ).build();
        try
        {
            tariffPlanId = getContext().getPort( TariffService.class ).tariffPlanUpdate( tariffPlan );
        }
        catch( BGException e )
        {
            // On failure tariffPlanId keeps its previous value, and the steps below still run with
            // it.
            ClientUtils.showErrorMessageDialog( e );
        }

        setData();
        // Selects the new row by id after the reload. showTariffEditor works from tariffPlanId,
        // not from the selection.
        tariffModel.setSelectedRows( new HashSet<Integer>()
        {
            {
                add( tariffPlanId );
            }
        } );
        showTariffEditor();
    }

    @Override
    public void copyItem()
    {
        if( tariffTable.getSelectedRow() < 0 )
        {
            ClientUtils.showErrorMessageDialog( "Выберите план для копирования!" );
            return;
        }

        // Copying needs a selected row and a yes answer.
        int ans = JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "Скопировать тариф?", "Подтверждение", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
        if( ans != JOptionPane.YES_OPTION )
            return;
        int sourceTariffPlanId = tariffModel.getSelectedRow().getId();
        Request request = new Request();
        request.setModule( module );
        request.setAction( "CopyTariffPlan" );
        request.setAttribute( "tpid", sourceTariffPlanId );
        setup.putObject( "data", request );
        Document doc = getDocument( request );
        if( !ClientUtils.checkStatus( doc ) )
            return;
        Element tariffPlan = XMLUtils.selectElement( doc, "//tariffPlan" );
        // Id of the copy, or -1 when absent. With -1, setTariffPlanData stops at its guard and the
        // editor loads nothing.
        tariffPlanId = Utils.parseInt( XMLUtils.getAttribute( tariffPlan, "id", "-1" ) );
        try
        {
            TariffLabelService tariffLabelService = getContext().getPort( TariffLabelService.class );

            // Copies only the labels selected for the source plan onto the new plan, then
            // refreshes link counts in the filter tree.
            List<TariffLabelItem> items = tariffLabelService.getTariffLabelTreeItemList( sourceTariffPlanId );
            List<TariffLabelItem> selectedItems = new ArrayList<>();
            for( TariffLabelItem tariffLabelItem : items )
            {
                if( tariffLabelItem.isSelected() )
                {
                    selectedItems.add( tariffLabelItem );
                }
            }
            tariffLabelService.setTariffLabelTreeItemList( tariffPlanId, selectedItems );
            updateFilterLabelTreeData( tariffLabelService.getTariffLabelTreeItemList( -1 ) );
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
        // Reloads the list, selects the copy and opens it in the editor.
        setData();
        tariffModel.setSelectedRows( new HashSet<Integer>()
        {
            {
                add( tariffPlanId );
            }
        } );
        showTariffEditor();
    }

    @Override
    public void editItem()
    {
        if( tariffTable.getSelectedRow() < 0 )
        {
            ClientUtils.showErrorMessageDialog( "Выберите план для редактирования!" );
            return;
        }

        initTariffPlanId();
        showTariffEditor();
    }

    @Override
    public void deleteItem()
    {
        if( tariffTable.getSelectedRow() < 0 )
        {
            ClientUtils.showErrorMessageDialog( "Выберите план для удаления!" );
            return;
        }

        // The confirmation shows the selected plan's title.
        if( !ClientUtils.confirmDelete( tariffModel.getSelectedRow().getTitle() ) )
            return;

        int sourceTariffPlanId = tariffModel.getSelectedRow().getId();
        Request request = new Request();
        request.setModule( module );
        request.setAction( "DeleteTariffPlan" );
        request.setAttribute( "tpid", sourceTariffPlanId );
        if( !ClientUtils.checkStatus( getDocument( request ) ) )
            return;

        // Runs only after the server confirmed the delete. It passes a null list for the deleted
        // plan and then refreshes link counts in filterLabelTree from the full id -1 list.
        try
        {
            TariffLabelService tariffLabelService = getContext().getPort( TariffLabelService.class );
            tariffLabelService.setTariffLabelTreeItemList( sourceTariffPlanId, null );
            updateFilterLabelTreeData( tariffLabelService.getTariffLabelTreeItemList( -1 ) );
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }

        // Reloads the list, which also leaves the editor if it was open.
        setData();
    }

    private void updateFilterLabelTreeData( List<TariffLabelItem> items )
    {
        // For each item from the server, searches filterLabelTree in preorder from the root for a
        // node with the same id. It copies the title and link count into that node's item,
        // repaints the node and stops at the first match. Items without a node are skipped and no
        // nodes are added, so the search costs up to items × nodes visits, for example 400 for 20
        // labels.
        DefaultTreeModel model = (DefaultTreeModel)filterLabelTree.getModel();
        for( TariffLabelItem tariffLabelItem : items )
        {
            DefaultMutableTreeNode tariffLabelTreeNode = (DefaultMutableTreeNode)model.getRoot();
            while( tariffLabelTreeNode != null )
            {
                Object object = tariffLabelTreeNode.getUserObject();
                if( object instanceof TariffLabelItem )
                {
                    TariffLabelItem item = (TariffLabelItem)object;
                    if( item.getId() == tariffLabelItem.getId() )
                    {
                        item.setTitle( tariffLabelItem.getTitle() );
                        item.setTariffLinkCount( tariffLabelItem.getTariffLinkCount() );
                        model.nodeChanged( tariffLabelTreeNode );
                        break;
                    }
                }
                tariffLabelTreeNode = tariffLabelTreeNode.getNextNode();
            }
        }
    }

    private void updateTariff()
    {
        Request request = new Request();

        request.setModule( module );
        request.setAction( "UpdateTariffPlan" );
        request.setAttribute( "tpid", tariffPlanId );
        // Check boxes are sent as 1 or 0.
        request.setAttribute( "tpused", isUsedCheckBox.getModel().isSelected() ? 1 : 0 );
        request.setAttribute( "title", tariffPlanTitleInGUI.getText().trim() );
        request.setAttribute( "title_web", tariffPlanTitleInWEB.getText().trim() );
        request.setAttribute( "use_title_in_web", isWebCheckBox.getModel().isSelected() ? 1 : 0 );
        request.setAttribute( "values", contractGroupList.getListValues() );
        request.setAttribute( "face", currentFace );
        request.setAttribute( "mask", maskText.getText() );
        // The status result does not gate the label save below. Labels are saved whether or not
        // the plan update succeeded.
        ClientUtils.checkStatus( getDocument( request ) );

        try
        {
            TariffLabelService tariffLabelService = getContext().getPort( TariffLabelService.class );
            // Saves the labels selected in tariffLabelTree as the plan's labels, then refreshes
            // link counts in the filter tree.
            tariffLabelService.setTariffLabelTreeItemList( tariffPlanId, tariffLabelTree.getSelectedItems() );
            updateFilterLabelTreeData( tariffLabelService.getTariffLabelTreeItemList( -1 ) );
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    private void exportTariff()
    {
        // выбираем имя в диалоге
        BGFileChooser fc = new BGFileChooser( this );
        fc.setFileFilter( new BGFileFilter( "xml", "XML файлы" ) );

        if( fc.showSaveDialog( this ) == BGFileChooser.APPROVE_OPTION )
        {
            String path = fc.getSelectedFile().getAbsolutePath();
            // Appends ".xml" unless the name ends in ".xml" or ".XML". For example "plan" becomes
            // "plan.xml" and "plan.Xml" becomes "plan.Xml.xml".
            if( !path.endsWith( ".xml" ) && !path.endsWith( ".XML" ) )
                path += ".xml";

            // скачиваем файл
            Request request = new Request();
            request.setModule( module );
            request.setAction( "ExportTariffPlan" );
            // Exports the plan open in the editor, not the row selected in the table.
            request.setAttribute( "tpid", tariffPlanId );

            try
            {
                FileOutputStream fos = new FileOutputStream( path );
                InputStream is = getInputStream( request );

                // The result of flush is not checked. A reply with no bytes leaves an empty file.
                flush( is, fos );

                is.close();

                fos.flush();
                fos.close();
            }
            catch( FileNotFoundException e )
            {
                e.printStackTrace();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }
    }

    private void showTariffEditor()
    {
        // The filters are locked and the editor card is shown before the data loads.
        // setTariffPlanData can still switch back to the list when the server returns no plan.
        setFilterTariffEnabled( false );
        cardLayout1.show( rightPanel, TARIFF_EDITOR );
        setTariffPlanData();
    }

    private void showTariffTable()
    {
        setFilterTariffEnabled( true );
        cardLayout1.show( rightPanel, TARIFF_LIST );
    }

    private void setFilterTariffEnabled( boolean enabled )
    {
        // Locks the filter tree, used filter, module list, mode buttons and title field. The copy
        // button and paging control are left as they are.
        filterLabelTree.setEnabled( enabled );
        usedFilterComboBox.setEnabled( enabled );
        tariffModuleList.setEnabled( enabled );
        labelModePanel.setEnabled( enabled );
        titleText.setEnabled( enabled );
    }

    private void fillTable()
    {
        // список групп договоров
        if( !this.init )
        {
            // The full contract group list is loaded only while the inherited init flag is false.
            Request request = new Request();
            request.setModule( module );
            request.setAction( "GetTariffContractGroupList" );

            Document doc = getDocument( request );
            if( ClientUtils.checkStatus( doc ) )
                ClientUtils.buildList( contractGroupList.getList(), contractGroupList.getListModel(), XMLUtils.selectNode( doc, "//groups" ) );
        }

        // выбранные группы договоров тарифного плана
        Request request = new Request();
        request.setModule( module );
        request.setAction( "GetTariffContractGroups" );
        // Asks which groups the current tariffPlanId uses.
        request.setAttribute( "tpid", tariffPlanId );

        Document doc = getDocument( request );
        if( ClientUtils.checkStatus( doc ) )
            contractGroupList.setListValues( XMLUtils.selectText( doc, "//active/@values", "" ) );
    }

    private boolean flush( InputStream is, OutputStream os )
    {
        // Copies the input to the output in reads of up to 1024 bytes, and returns true once any
        // read wrote bytes. For example, a 2500-byte stream takes at least three reads. Exceptions
        // are printed and end the copy. The input is closed in finally, and the output is left to
        // the caller.
        boolean wasFlush = false;

        try
        {
            byte[] buf = new byte[1024];
            int len;

            while( (len = is.read( buf, 0, buf.length )) != -1 )
            {
                os.write( buf, 0, len );
                wasFlush = true;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch( Exception ex )
            {
                ;
            }
        }

        return wasFlush;
    }

    private void setLabelTreeData( TariffLabelTree labelTree, int tariffPlanId )
    {
        try
        {
            // Plan id -1 returns the full label list for the filter tree. A real plan id returns
            // the list whose selected flags mark that plan's labels.
            labelTree.setData( getContext().getPort( TariffLabelService.class ).getTariffLabelTreeItemList( tariffPlanId ) );
        }
        catch( BGException ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * Table model of the plan list: an id column, a left-aligned title and three integer count
     * columns, 150 wide each.
     */
    class TariffPlanModel extends BGTableModel<TariffPlanData>
    {
        private static final String FIELD_ID = "id";
        private static final String FIELD_TITLE = "title";
        private static final String FIELD_COUNT_CHILD = "countChild";
        private static final String FIELD_COUNT_ACTIVE = "countActive";
        private static final String FIELD_COUNT_ALL = "countAll";

        public TariffPlanModel()
        {
            super( "tariffPlan" );
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Название", -1, -1, -1, FIELD_TITLE, true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Наследовано ТП", 150, 150, 150, FIELD_COUNT_CHILD, true, DecimalTableCellRenderer.INTEGER() );
            addColumn( "Договоров (активных)", 150, 150, 150, FIELD_COUNT_ACTIVE, true, DecimalTableCellRenderer.INTEGER() );
            addColumn( "Договоров (всего)", 150, 150, 150, FIELD_COUNT_ALL, true, DecimalTableCellRenderer.INTEGER() );
        }

        public void setData( Iterable<Element> rowsElement )
        {
            // Rebuilds all rows from the reply's item elements. A missing or unparsable id becomes
            // -1, and missing counts become 0.
            List<TariffPlanData> data = new ArrayList<>();
            for( Element item : rowsElement )
            {
                TariffPlanData tariffPlan = new TariffPlanData();
                tariffPlan.setId( Utils.parseInt( item.getAttribute( "id" ), -1 ) );
                tariffPlan.setTitle( item.getAttribute( "title" ) );
                tariffPlan.setCountChild( Utils.parseInt( item.getAttribute( "countChild" ), 0 ) );
                tariffPlan.setCountActive( Utils.parseInt( item.getAttribute( "countActive" ), 0 ) );
                tariffPlan.setCountAll( Utils.parseInt( item.getAttribute( "countAll" ), 0 ) );

                data.add( tariffPlan );
            }
            setData( data, true );
        }
    }

    /**
     * Small toggle button for the label mode. Its action command is what modeActionListener stores
     * in mode.
     */
    class ModeButton extends JToggleButton
    {
        ModeButton( String actionCommand, ButtonGroup buttonGroup, ActionListener actionListener, String toolTipText )
        {
            this.setMargin( new Insets( 0, 0, 0, 0 ) );
            this.setPreferredSize( new Dimension( 20, 16 ) );
            this.setToolTipText( toolTipText );
            buttonGroup.add( this );
            addActionListener( actionListener );
            setActionCommand( actionCommand );
            // The caption is the first letter of the tooltip: "Ф" for "Фильтр" and "Р" for
            // "Редактор".
            setText( String.valueOf( toolTipText.charAt( 0 ) ) );
        }
    }

    /**
     * Renderer used in editor mode, with plain node and leaf icons.
     */
    class ModeEditorTreeCellRenderer extends DefaultTreeCellRenderer
    {
        public ModeEditorTreeCellRenderer()
        {
            setOpenIcon( ClientUtils.getIcon( "node.png" ) );
            setClosedIcon( ClientUtils.getIcon( "node.png" ) );
            setLeafIcon( ClientUtils.getIcon( "leaf.png" ) );
        }
    }

    /**
     * Drop handling for filterLabelTree. A dragged label becomes the last child of the node
     * nearest the drop point, and its new parent is saved on the server.
     */
    class TreeDropTarget implements DropTargetListener
    {
        DropTarget target;
        JTree targetTree;

        public TreeDropTarget( JTree tree )
        {
            targetTree = tree;
            target = new DropTarget( targetTree, this );
        }

        @Override
        public void dragEnter( DropTargetDragEvent event )
        {
            // Every drag is accepted on entry; the checks happen in drop().
            event.acceptDrag( event.getDropAction() );
        }

        @Override
        public void dragOver( DropTargetDragEvent event) {}

        @Override
        public void dragExit( DropTargetEvent event) {}

        @Override
        public void dropActionChanged( DropTargetDragEvent event) {}

        @Override
        public void drop( DropTargetDropEvent event )
        {
            Point point = event.getLocation();
            JTree tree = (JTree)event.getDropTargetContext().getComponent();
            // The closest row is used, so a drop below the last row lands on that row.
            TreePath parentPath = tree.getClosestPathForLocation( point.x, point.y );

            if( parentPath != null )
            {
                try
                {
                    Transferable transferable = event.getTransferable();
                    DataFlavor[] flavors = transferable.getTransferDataFlavors();
                    for( int i = 0; i < flavors.length; i++ )
                    {
                        // The first supported flavor decides the outcome. A matching flavor either
                        // completes the drop or breaks out to the reject below.
                        if( transferable.isDataFlavorSupported( flavors[i] ) )
                        {
                            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
                            TariffLabelItem parentTariffLabelItem = (TariffLabelItem)parent.getUserObject();

                            TariffLabelItem tariffLabelItem = (TariffLabelItem)transferable.getTransferData( flavors[i] );
                            // Dropping a label onto itself breaks out and is rejected.
                            if( parentTariffLabelItem.getId() != tariffLabelItem.getId() )
                            {
                                // The dragged item is changed in place, and the new node reuses
                                // that same object.
                                tariffLabelItem.setParentId( parentTariffLabelItem.getId() );

                                event.acceptDrop( event.getDropAction() );

                                DefaultMutableTreeNode newTariffLabelTreeNode = new DefaultMutableTreeNode();
                                newTariffLabelTreeNode.setUserObject( tariffLabelItem );
                                DefaultTreeModel defaultTreeModel = (DefaultTreeModel)tree.getModel();
                                defaultTreeModel.insertNodeInto( newTariffLabelTreeNode, parent, parent.getChildCount() );

                                try
                                {
                                    getContext().getPort( TariffLabelService.class ).updateTariffLabelTreeItem( tariffLabelItem );
                                }
                                catch( BGException ex )
                                {
                                    ClientUtils.showErrorMessageDialog( ex );
                                }

                                tree.expandPath( new TreePath( parent.getPath() ) );
                                tree.scrollPathToVisible( new TreePath( parent.getPath() ) );

                                // Reporting success lets TreeDragSource.dragDropEnd remove the old
                                // node, which finishes the move.
                                event.dropComplete( true );
                                return;
                            }
                            break;
                        }
                    }
                    event.rejectDrop();
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                    event.rejectDrop();
                }
            }
            else
            {
                event.rejectDrop();
            }
        }
    }

    class TransferableTariffLabelItem implements Transferable
    {
        /**
         * Flavor whose representation class is TariffLabelItem. isDataFlavorSupported compares
         * flavors only by that class.
         */
        DataFlavor TARIFF_LABEL_ITEM_FLAVOR = new DataFlavor( TariffLabelItem.class, "TariffLabelItem" );

        DataFlavor[] flavors = { TARIFF_LABEL_ITEM_FLAVOR };

        Object object;

        public TransferableTariffLabelItem( Object object )
        {
            this.object = object;
        }

        @Override
        public synchronized DataFlavor[] getTransferDataFlavors()
        {
            return flavors;
        }

        @Override
        public boolean isDataFlavorSupported( DataFlavor flavor )
        {
            return flavor.getRepresentationClass() == TariffLabelItem.class;
        }

        @Override
        public synchronized Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
        {
            // Returns the wrapped object for a supported flavor and throws for any other flavor.
            if( isDataFlavorSupported( flavor ) )
                return object;

            throw new UnsupportedFlavorException( flavor );
        }
    }

    /**
     * Starts drags from filterLabelTree and removes the original node after a successful move.
     */
    class TreeDragSource implements DragSourceListener, DragGestureListener
    {
        DragSource source;
        DragGestureRecognizer recognizer;
        TransferableTariffLabelItem transferable;
        DefaultMutableTreeNode oldNode;
        JTree sourceTree;

        public TreeDragSource( JTree tree, int actions )
        {
            sourceTree = tree;
            source = new DragSource();
            recognizer = source.createDefaultDragGestureRecognizer( sourceTree, actions, this );
        }

        @Override
        public void dragGestureRecognized( DragGestureEvent event )
        {
            TreePath path = sourceTree.getSelectionPath();
            // No selection, or the root selected, starts no drag.
            if( (path == null) || (path.getPathCount() <= 1) )
            {
                 return;
            }
            oldNode = (DefaultMutableTreeNode)path.getLastPathComponent();
            // Only leaf labels can be dragged, and only while the tree is editable, which is
            // editor mode.
            if( !oldNode.isLeaf() || !sourceTree.isEditable() )
            {
                 return;
            }
            transferable = new TransferableTariffLabelItem( oldNode.getUserObject() );
            event.startDrag( DragSource.DefaultMoveDrop, transferable, this );
        }

        @Override
        public void dragEnter( DragSourceDragEvent dragSourceDragEvent )
        {
        }

        @Override
        public void dragExit( DragSourceEvent dragSourceEvent )
        {
        }

        @Override
        public void dragOver( DragSourceDragEvent dragSourceDragEvent )
        {
        }

        @Override
        public void dropActionChanged( DragSourceDragEvent dragSourceDragEvent )
        {
        }

        @Override
        public void dragDropEnd( DragSourceDropEvent event )
        {
            // The drop inserts a new node that shares the item, so both nodes exist until this
            // removal. A failed drop or a copy action keeps the old node.
            if( event.getDropSuccess() && (event.getDropAction() == DnDConstants.ACTION_MOVE) )
            {
                ((DefaultTreeModel)sourceTree.getModel()).removeNodeFromParent( oldNode );
            }
        }
    }

    /**
     * Keeps the web title equal to the main title while isWebCheckBox is checked.
     */
    private class RepeatDocumentListener implements DocumentListener
    {
        @Override
        public void insertUpdate( DocumentEvent e)
        {
            processText( e );
        }

        @Override
        public void removeUpdate( DocumentEvent e)
        {
            processText( e );
        }

        @Override
        public void changedUpdate( DocumentEvent e)
        {
            processText( e );
        }

        private void processText(final DocumentEvent e)
        {
            // Deferred to a later event. The checkbox state and the whole text are read when it
            // runs, not when the edit happened.
            SwingUtilities.invokeLater(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if( isWebCheckBox.isSelected() )
                            {
                                javax.swing.text.Document doc = e.getDocument();
                                try
                                {
                                    String text = doc.getText( 0, doc.getLength() );
                                    tariffPlanTitleInWEB.setText( text );
                                }
                                catch( BadLocationException ex )
                                {
                                    ClientUtils.showErrorMessageDialog( ex );
                                }
                            }
                        }
                    } );
        }
    }
}
