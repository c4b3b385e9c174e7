/*
 * Swing panel for configuring search modules, split into a list of searchable entities on the left
 * and a table of modules on the right. Choosing an entity calls the remote SearchService with that
 * entity's key and fills the shared table model with the returned modules. The "new" and "edit"
 * actions open a SearchFinderEditor dialog, either on a blank module or on the row selected in
 * that table. The service port is fetched lazily on first use and then reused for the life of the
 * panel.
 */
package ru.seltevo.bgbilling.kernel.search.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.dynamic.client.DynamicClassChooser;
import ru.seltevo.bgbilling.kernel.search.common.bean.SearchModule;
import ru.seltevo.bgbilling.kernel.search.common.service.SearchService;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.RowData;
import ru.seltevo.common.model.SearchResult;

public class SearchConfigPanel
    extends BGUPanel
{

    /**
     * Null until the first getSearchService call, then holds the same port for every later query.
     */
    private SearchService searchService;

    /**
     * Each item's key is what gets sent to the service; its value is only the text shown in the
     * list.
     */
    private BGUList<KeyValue> searchEntityList = new BGUList<>();

    /**
     * Shared state: the list listener replaces its rows, the right-hand table displays it, and the
     * edit action reads its selected row.
     */
    private SearchFinderTableModel finderTableModel = new SearchFinderTableModel();


    @Override
    protected void jbInit()
        throws Exception
    {
        // Building the left half here is also what installs the list selection listener, so jbInit
        // must run before any selection can trigger a query.
        BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getSearchEntityListPanel(), getSearchFinderTablePanel(), 300L);

        setLayout(new GridBagLayout());
        // Weights of 1 and fill BOTH make the split pane take all of this panel's space when it is
        // resized.
        add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private JPanel getSearchEntityListPanel()
    {
        // Single selection keeps getSelectedValue unambiguous, so one entity key drives each
        // query.
        searchEntityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        searchEntityList.setData(Arrays.asList(new KeyValue("customer", "Клиент"), new KeyValue("contract", "Договор")));
        // Runs on every selection change; when the selection is cleared the item is null and the
        // table keeps its previous rows.
        searchEntityList.addListSelectionListener( e -> {
            KeyValue listItem = searchEntityList.getSelectedValue();
            if (listItem != null) {
                try
                {
                    // The page argument is null, so no paging is requested and the whole list from
                    // the result is shown.
                    SearchResult<SearchModule> searchResult = getSearchService().searchModules(listItem.getKey(), null);
                    finderTableModel.setData(searchResult.getList());
                }
                catch (BGException ex)
                {
                    // On failure the error is shown in a dialog and the table is left unchanged.
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        });


        JPanel panel = new JPanel(new GridBagLayout());

        // The label row has zero weight, so any extra height goes to the list below it.
        panel.add(new JLabel("Искать:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 5, 0, 5), 0, 0));
        panel.add(new JScrollPane(searchEntityList), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getSearchFinderTablePanel()
    {
        BGUTable table = new BGUTable(finderTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The name "edit" has to match the id of the BGDefaultAction registered in initActions, or
        // the table has no action to invoke.
        BGSwingUtilites.handleEdit(table, this, "edit");

        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(new JLabel("Поисковые модули:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 5, 0, 5), 0, 0));
        panel.add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 5, 5), 0, 0));

        return panel;
    }

    private SearchService getSearchService()
    {
        // Only the first call asks the context for a port; a failure here surfaces in the list
        // listener's catch only if it is a BGException.
        if(searchService == null)
            searchService = getContext().getPort(SearchService.class, 0);

        return searchService;
    }

    @Override
    protected void initActions()
    {
        // Opens the editor on a freshly constructed SearchModule, so the dialog starts from that
        // object's defaults.
        new AbstractBGUPanel.BGActionNew(e -> new SearchFinderEditor("Добавить модуль поиска", new SearchModule()).open());

        // Reads the selected row of the shared model; with nothing selected it shows a message
        // instead of opening an editor.
        new AbstractBGUPanel.BGDefaultAction("edit", "Редактирование", e -> finderTableModel.optSelectedRow()
            .ifPresentOrElse(
                searchModule -> new SearchFinderEditor("Редактор модуля поиска", searchModule).open(),
                () -> ClientUtils.showMessageDialog("Выберите модуль")));
    }


    /**
     * Columns are bound by property name to title, classImpl and on, with an id column appended
     * after the three.
     */
    class SearchFinderTableModel
        extends BGTableModel<SearchModule>
    {
        public SearchFinderTableModel()
        {
            super(SearchFinderTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            addColumn("Название", 100, 300, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Класс", 100, 300, -1, "classImpl", true, HorizontalAlignmentTableCellRenderer.LEFT());

            // Fixed width of 100 in all three size slots, unlike the two text columns, which can
            // grow up to 300.
            addColumn("Включен", Boolean.class, 100, 100, 100, "on", true);

            addColumnId();
        }
    }


    /**
     * Dialog that lays out the edit form for one SearchModule: a title field, on/off toggles, a
     * class chooser and a parameter table.
     */
    class SearchFinderEditor
        extends BGEditorDialog<SearchModule>
    {
        private JTextField titleField = new JTextField(50);
        /**
         * Starts selected, so a new dialog shows the module as switched on until the user presses
         * the other toggle.
         */
        private JToggleButton onButton = new JToggleButton("ВКЛ.", true);
        private JToggleButton offButton = new JToggleButton("ВЫКЛ.", false);
        private ParamTableModel paramTableModel = new ParamTableModel();
        private DynamicClassChooser chooser = new DynamicClassChooser(false, 1);

        public SearchFinderEditor(String title, SearchModule data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            // The top row has zero weight; the class and parameter area gets weight 1 and takes
            // all extra space when the dialog grows.
            panel.add(getTopPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(getClassParamPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
        }

        private JPanel getTopPanel()
        {
            titleField.setHorizontalAlignment(JTextField.CENTER);

            // The group makes the two toggles mutually exclusive, so exactly one of on/off stays
            // pressed.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(onButton);
            buttonGroup.add(offButton);

            JPanel panel = new JPanel(new GridBagLayout());

            // RELATIVE gridx in row 0 places the four components left to right; only the title
            // field has weightx 1 and stretches.
            panel.add(new JLabel("Название:"), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(titleField, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

            // The 20-pixel left inset separates the toggle pair from the title field.
            panel.add(onButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
            panel.add(offButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getClassParamPanel() {
            // One row, two equal-width cells with a 10-pixel gap: chooser on the left, parameters
            // on the right.
            JPanel panel = new JPanel(new GridLayout(1, 2, 10, 5));

            panel.add(getSearchModuleClassPanel());
            panel.add(getSearchModuleParamPanel());

            return panel;
        }

        private JPanel getSearchModuleClassPanel() {
            // This preferred size largely sets the dialog's initial size, since the GridLayout
            // makes the parameter cell match the chooser's width.
            chooser.setPreferredSize(new Dimension(500, 400));
            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(new JLabel("Класс модуля:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
            panel.add(chooser, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getSearchModuleParamPanel() {
            BGUTable table = new BGUTable(paramTableModel);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(new JLabel("Параметры модуля:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
            panel.add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));

            return panel;
        }

        /**
         * Two-column table of parameter name and value rows, shown read from RowData by the
         * property names title and value.
         */
        class ParamTableModel
            extends BGTableModel<RowData>
        {
            public ParamTableModel()
            {
                super(ParamTableModel.class.getName());
            }

            @Override
            protected void initColumns()
            {
                // Name column is capped at 200 wide, while the value column has no preferred or
                // maximum width and takes the remaining space.
                addColumn("Параметр", 50, 100, 200, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
                addColumn("Значение", 100, -1, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT());
            }
        }
    }
}
