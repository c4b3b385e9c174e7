/*
 * Edits the settings of a contract limit handler in two panes. The left pane has a combo box of
 * handler classes and that handler's general parameters. The right pane has a list of group keys
 * and the parameters of the selected group. The refresh action loads the handler list through the
 * owning WebMenuEditor's web service and puts a "disabled" entry with an empty key first. Choosing
 * a handler fetches its general parameters. Clicking a group row fetches that group's parameters
 * for the handler selected in the combo. The combo's selected key is shared state: the group click
 * handler and both toolbar actions read it.
 */
package ru.seltevo.bgbilling.kernel.admin.web.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleEditorDialog;
import ru.seltevo.bgbilling.client.common.BGToolBar;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.BGHandlerParameter;
import ru.seltevo.common.model.IdTitle;

public class WebLimitManageConfig extends BGUPanel
{
    /**
     * Owner panel; every server call here goes through its getWebService().
     */
    private WebMenuEditor webMenuEditor;
    /**
     * Each item's key is the handler class name sent to the service; the entry with an empty key
     * stands for "disabled".
     */
    private BGUComboBox<KeyValue> limitHandlers;
    /**
     * Backs the left table; its rows are replaced every time a handler is selected.
     */
    private ParamTableModel generalParamTableModel;
    /**
     * Rows are bare group-key strings; new keys are only appended locally by the add dialog.
     */
    private GroupTableModel groupTableModel;
    private ParamTableModel groupParamTableModel;

    /**
     * The models are created here so the tables built later in jbInit and the listeners all use
     * the same instances.
     */
    public WebLimitManageConfig(WebMenuEditor webMenuEditor)
    {
        this.limitHandlers = new BGUComboBox<KeyValue>();
        this.generalParamTableModel = new ParamTableModel();
        this.groupTableModel = new GroupTableModel();
        this.groupParamTableModel = new ParamTableModel();

        this.webMenuEditor = webMenuEditor;
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getGeneralPanel(), getGroupPanel(), 800L);

        setLayout(new GridBagLayout());

        // Weights of 1 and BOTH fill make the split pane take all space in this panel.
        add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 3, 3, 3), 0, 0));
    }

    private JPanel getGeneralPanel()
    {
        // Only SELECTED events are handled, so a change of handler loads parameters once and not
        // again for the DESELECTED event of the old item.
        this.limitHandlers.addItemListener( e -> {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                //сменился обработчик - запросить его общие параметры
                loadHandlerData(limitHandlers.getSelectedItem().getKey());
            }
        } );

        // The value column of this table can be edited through ParamTableModel.isCellEditable.
        BGUTable table = new BGUTable(generalParamTableModel);

        JPanel panel = new JPanel(new GridBagLayout());
        {
            panel.add(new JLabel("Класс обработчик"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 0, 3), 0, 0));
            panel.add(limitHandlers, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 3, 3), 0, 0));

            panel.add(new JLabel("Общие параметры"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 0, 3), 0, 0));
            // Only this row has a vertical weight, so all extra height goes to the parameter
            // table.
            panel.add(new JScrollPane( table ), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 3, 3, 3), 0, 0));
        }

        return panel;
    }

    private JPanel getGroupPanel()
    {
        BGUTable table = new BGUTable(groupParamTableModel);
        // Single selection, so the models' selected row gives at most one item.
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION  );

        BGUTable groupTable = new BGUTable(groupTableModel);
        groupTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        // Parameters are fetched again on every click, even a repeated click on the same row. The
        // request pairs the chosen handler class with the clicked group key.
        groupTable.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                try
                {
                    String groupKey = groupTableModel.getSelectedRow();
                    String className = limitHandlers.getSelectedItem().getKey();
                    // Replaces the table contents with the server reply. On any exception an error
                    // dialog is shown and the table keeps its old rows.
                    groupParamTableModel.setData(webMenuEditor.getWebService().webLimitHandlerGroupParameters(className, groupKey));
                }
                catch (Exception ex)
                {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        } );

        JPanel panel = new JPanel(new GridBagLayout());
        {
            // WEST anchor with no fill keeps the label and toolbar at their preferred size,
            // aligned left.
            panel.add(getGroupLabelPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 3, 0, 3), 0, 0));
            // Vertical weight 0 keeps the group list from growing; the parameter table below takes
            // the spare height.
            panel.add(BGSwingUtilites.wrapScrollPane( groupTable, 300, 200 ), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 3, 3, 3), 0, 0));

            panel.add(new JLabel("Групповые параметры"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 0, 3), 0, 0));
            panel.add(new JScrollPane( table ), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 3, 3, 3), 0, 0));
        }

        return panel;
    }

    private JPanel getGroupLabelPanel()
    {
        BGToolBar toolBar = new BGToolBar();
         {
            // Does nothing while the disabled entry (empty key) is selected. Otherwise it asks for
            // a key, and on confirm adds the typed title as a new row of the group list only; the
            // server is not called.
            toolBar.add( new BGUAction("addGroup", "Список", ClientUtils.getIcon("add"))
                {
                    public void actionPerformed(ActionEvent e)
                    {
                      if ( limitHandlers.getSelectedItem().getKey().isEmpty())
                      {
                          return;
                      }

                      BGTitleEditorDialog<IdTitle> bgTitleEditorDialog = new BGTitleEditorDialog<IdTitle>( "Ключ новой группы", new IdTitle() )
                      {
                          @Override
                          protected void doUpdate()
                              throws Exception
                          {
                              // The dialog edits the IdTitle passed in, so its title holds the key
                              // the user typed.
                              groupTableModel.addRow(data.getTitle());
                          }
                      } ;
                     bgTitleEditorDialog.open();
                    }
                } );
            // Applies the same empty-key guard, then requires a selected group and shows an error
            // dialog when none is selected.
            toolBar.add( new BGUAction("delGroup", "Список", ClientUtils.getIcon("delete"))
            {
                public void actionPerformed( ActionEvent e )
                {
                    if ( limitHandlers.getSelectedItem().getKey().isEmpty() )
                    {
                        return;
                    }

                    String groupKey = groupTableModel.getSelectedRow();
                    if ( groupKey == null )
                    {
                        ClientUtils.showErrorMessageDialog( "Выберите группу" );
                        return;
                    }
                }
            } );
        }

        JPanel panel = new JPanel( new GridBagLayout() );
        {
            // gridx RELATIVE with gridy 0 puts the label and the toolbar on one row; the toolbar
            // is indented 20 pixels.
            panel.add( new JLabel( "Группировка договоров" ), new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
            panel.add( toolBar, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 20, 0, 0 ), 0, 0 ) );
        }
        return panel;
    }

    /**
     * Replaces the general parameters with those of the given class. Failures are shown in a
     * dialog and leave the table unchanged.
     */
    private void loadHandlerData(String className)
    {
        try
        {
            generalParamTableModel.setData(webMenuEditor.getWebService().webLimitHandlerGeneralParameters(className));
        }
        catch (Exception ex)
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    @Override
    protected void initActions()
    {
        // The server list is changed in place: a placeholder is put at index 0. For example, a
        // server list [A, B] becomes [disabled, A, B], so the first choice is always the empty key
        // that the toolbar actions check for.
        new BGActionRefresh( e -> {
            List<KeyValue> list = webMenuEditor.getWebService().webLimitHandlers();
            list.add(0, new KeyValue("", "=== отключен ==="));
            limitHandlers.setData( list );
        } );
    }

    /**
     * Two columns are bound to the title and value properties of BGHandlerParameter. Both the
     * general and the group tables use this model.
     */
    class ParamTableModel
        extends BGTableModel<BGHandlerParameter>
    {
        public ParamTableModel()
        {
            super(ParamTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            addColumn( "Название", 300, 400, 500, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Значение", 100, 200, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT() );
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Editability depends on the column identifier, not its position, so only the "value"
            // column can be edited even if columns are moved.
            return "value".equals(getIdentifier(columnIndex));
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            // Casts the edited value to String and stores it on the parameter of the selected row;
            // rowIndex is not used to pick the row.
            getSelectedRow().setValue((String)value);
        }
    }

    /**
     * One column showing the group key strings held as rows.
     */
    class GroupTableModel
        extends BGTableModel<String>
    {
        public GroupTableModel()
        {
            super(GroupTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            addColumn( "Ключ группы параметров", 100, 200, -1, "groupKey", true, HorizontalAlignmentTableCellRenderer.LEFT() );
        }

        @Override
        public Object getValue( String val, int column )
            throws BGException
        {
            // Each row is itself the cell value, so the column argument is not needed.
            return val;
        }
    }
}
