/*
 * A tab panel that lists custom code templates one page at a time from the dynamic code service
 * and opens an edit panel to add or change one. jbInit builds the table on
 * CustomTemplateTableModel, puts a pager row above it and stacks the table panel and the edit
 * panel in the same grid cell. The "refresh" action asks the service for the pager's current page,
 * loads the rows into the model and writes the returned paging and record count back to the pager
 * and the label. Any pager property change runs refresh again. New, edit and delete read the
 * model's selected row and go to the edit panel or the service.
 */
package ru.seltevo.bgbilling.kernel.dynamic.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.client.table.Column;
import ru.seltevo.common.model.SearchResult;

public class DynamicCodeTemplatePanel extends BGUTabPanel {
    private BGUTable templateTable;
    protected CustomTemplateTableModel model;
    private JLabel recordCountLabel = new JLabel();
    /**
     * Paging control whose page is sent with each template list request and then replaced by the
     * page the service returns.
     */
    private BGControlPanelPages page = new BGControlPanelPages();
    protected DynamicCodeTemplateEditPanel templateEditPanel;
    
    protected JPanel tablePanel;

    protected DynamicCodeService dynCodeService;

    public DynamicCodeTemplatePanel(ClientContext context) {
        super(context);
        this.dynCodeService = context.getPort(DynamicCodeService.class);
        // The pager key comes from the runtime class name, so a subclass gets its own key rather
        // than this class's.
        this.page.setKey(getClass().getName());
    }

    @Override
    protected void jbInit() {
        model = new DynamicCodeTemplatePanel.CustomTemplateTableModel();
        templateTable = new BGUTable(model);
        templateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        templateTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left double-click counts, and it runs the same "edit" action, so the row
                // it hits must already be selected.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    performAction("edit");
                }
            }
        });

        tablePanel = new JPanel();
        tablePanel.setLayout(new GridBagLayout());
        // A RELATIVE gridy stacks the pager row above the table. Weighty 0.0 here and 1.0 on the
        // table gives all extra height to the table.
        tablePanel.add(getFilterPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        tablePanel.add(new JScrollPane(templateTable), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

        templateEditPanel = new DynamicCodeTemplateEditPanel(this);
        // The edit panel shares cell (0,0) with the table panel, so visibility decides which one
        // shows. It starts hidden so the table is seen first.
        templateEditPanel.setVisible(false);

        setLayout(new GridBagLayout());
        add(tablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(templateEditPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        performAction("refresh");
    }

    private JPanel getFilterPanel() {
        page.init();
        // Any property change on the pager reloads the list for the page it now holds.
        page.addPropertyChangeListener(e -> performAction("refresh"));

        JPanel pagePanel = new JPanel(new GridBagLayout());

        pagePanel.add(recordCountLabel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0,3, 0, 3), 0, 0));
        pagePanel.add(page, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 10, 0, 3), 0, 0));

        return pagePanel;
    }

    class CustomTemplateTableModel extends BGTableModel<CustomTemplate> {
        private Directory<UserInfo> userDirectory;

        private boolean userDirectoryFailed;

        public CustomTemplateTableModel() {
            super(CustomTemplateTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            // The id column takes index 0, so the user column added last is index 6, the index
            // getValue handles by hand. Adding or moving a column before it means changing that
            // case.
            addColumnId();
            addColumn("Название", 100, 200, -1, "title", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Комментарий", 100, 200, -1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Расширение", 100, 100, 100, "extension", false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Дата создания", Column.DateTime.class, 170, 170, 170, "createDate", true);
            addColumn("Дата изменения", Column.DateTime.class, 170, 170, 170, "lastModificationDate", true);
            addColumn("Пользователь", 120, 150, 200, "user", false, HorizontalAlignmentTableCellRenderer.CENTER());
        }

        @Override
        public Object getValue(CustomTemplate m, int columnIndex) throws BGException {
            Object result;
            switch (columnIndex) {
                // The user column shows a name looked up by user id in the cached directory. When
                // the directory could not be loaded or has no such id, a placeholder text is shown
                // instead.
                case 6: {
                    Directory<UserInfo> directory = getUserDirectory();
                    UserInfo user = directory != null ? directory.get(m.getUserId()) : null;
                    result = user != null ? user.getName() : "<Пользователь неизвестен>";
                    break;
                }

                default: {
                    // Every column except the user one is left to the base model.
                    result = super.getValue(m, columnIndex);
                    break;
                }
            }

            return result;
        }
        
        /**
         * Loads the user directory lazily and caches it. On failure an error dialog is shown once
         * and null is returned, without another try for each rendered row.
         */
        private Directory<UserInfo> getUserDirectory() {
            if (userDirectory == null && !userDirectoryFailed) {
                try {
                    userDirectory = getContext().getDirectory(UserInfo.class, 0);
                } catch (BGException ex) {
                    userDirectoryFailed = true;
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
            
            return userDirectory;
        }
    }

    protected JPanel getTablePanel() {
        return this.tablePanel;
    }

    @Override
    protected void initActions() {
        new BGActionRefresh(e -> {
            // The service gets the pager's current page and returns the list together with the
            // page it actually served.
            SearchResult<CustomTemplate> customTemplateResult = dynCodeService.getTemplateList(page.getPage());
            model.setData(customTemplateResult.getList());

            // The page from the result is written back so the pager and the record count label
            // match what the service returned.
            page.setPage(customTemplateResult.getPage());
            recordCountLabel.setText("Всего записей: " + customTemplateResult.getPage().getRecordCount());
        });

        new BGActionNew(e -> {
            // Passing null to the edit panel means a new template is being made.
            templateEditPanel.fillPanelEditor(null);
        });

        new BGActionEdit(e -> {
            CustomTemplate template = model.getSelectedRow();
            if(template == null) {
                ClientUtils.showErrorMessageDialog("Выберите шаблон в таблице");
                return;   
            }
            // The selection is read a second time here; it is the same row already checked for
            // null above.
            templateEditPanel.fillPanelEditor(model.getSelectedRow());
        });

        new BGActionDelete(e -> {
            CustomTemplate template = model.getSelectedRow();
            if (template == null) {
                ClientUtils.showErrorMessageDialog("Выберите шаблон в таблице");
                return;
            }
            if (ClientUtils.confirm("Удалить выбранный шаблон?", "Удаление шаблона")) {
                // The template is deleted by id and the current page is reloaded, so the removed
                // row disappears.
                dynCodeService.deleteTepmlate(template.getId());
                performAction("refresh");
            }
        });
    }
}
