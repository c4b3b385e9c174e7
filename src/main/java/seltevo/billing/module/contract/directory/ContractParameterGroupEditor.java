/*
 * A Swing panel that lists contract parameter groups in a table and edits them through a dialog.
 * setData fetches a JSON array from ContractParameterService, wraps each object in RowData and
 * hands the list to GroupTableModel, which reads cells by JSON key. newItem and editItem (editItem
 * also fires on a double-click) open GroupParameterEditor, which splits all group attributes into
 * selected and available lists and, on apply, saves the title and then the parameter links before
 * reloading the table. deleteItem removes the selected group and clears its links after the user
 * confirms. The service port is looked up from the panel context on first use and cached.
 */
package seltevo.billing.module.contract.directory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.RowData;

public class ContractParameterGroupEditor extends BGPanel
{

    /**
     * Created in jbInit over groupTableModel; it stays null if jbInit throws before that point.
     */
    private BGUTable groupTable = null;
    private GroupTableModel groupTableModel = new GroupTableModel();
    /**
     * Cache for the service port, filled by getContractParameterService on its first call.
     */
    private ContractParameterService contractParameterService = null;

    public ContractParameterGroupEditor()
    {
        // An exception from jbInit is printed and swallowed, so construction still succeeds with
        // whatever layout was built before the failure.
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        groupTable = new BGUTable(groupTableModel);
        // With single selection, the model's selected row that deleteItem and editItem read always
        // refers to one group.
        groupTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        groupTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Only a double-click opens the editor; a single click just selects the row.
                if (e.getClickCount() == 2)
                    editItem();
            }
        });
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Группы параметров "));
        panel.add(new JScrollPane(groupTable),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 5, 5, 5), 0, 0));
        setLayout(new GridBagLayout());
        setVisible(true);
        add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    private ContractParameterService getContractParameterService()
    {
        // The port is fetched from the panel's context only once and reused for every later call.
        if (contractParameterService == null)
        {
            contractParameterService = getContext().getPort(ContractParameterService.class);
        }
        return contractParameterService;
    }

    @Override
    public void setData()
    {
        try
        {
            // A fresh list is built on each call, so the table's rows are replaced rather than
            // merged.
            List<RowData> data = new ArrayList<>();
            JSONArray array = new JSONArray(getContractParameterService().contractParameterGroupJson());
            // Each array element is cast to JSONObject. A non-object element throws, the catch
            // below shows the error, and the table keeps its old rows because setData is never
            // reached.
            array.forEach(a -> data.add(new RowData((JSONObject) a)));
            groupTableModel.setData(data);
        }
        catch (Exception e)
        {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    @Override
    public void deleteItem()
    {

        // With no row selected this is null and the method does nothing, with no message.
        RowData rowData = groupTableModel.getSelectedRow();
        if (rowData != null)
        {
            if (JOptionPane.showConfirmDialog(
                    JOptionPane.getRootFrame(),
                    "Вы уверены, что хотите удалить группу параметров?",
                    "Подтверждение",
                    JOptionPane.OK_CANCEL_OPTION
            ) == JOptionPane.OK_OPTION)
            {
                try
                {
                    // optInt yields 0 if the row has no id field.
                    int id = rowData.getJson().optInt("id");
                    getContractParameterService().contractParameterGroupDelete(id);
                    // After the group is deleted, its links are updated with an empty set. If the
                    // delete throws, this call and the refresh are both skipped.
                    getContractParameterService().contractParameterGroupUpdateLink(id, new HashSet<>());
                    // Reloads the table so the deleted group's row disappears.
                    setData();
                }
                catch (Exception e)
                {
                    ClientUtils.showErrorMessageDialog(e);
                }
            }
        }
    }

    @Override
    public void newItem()
    {
        // The new row carries only a title and no id, so doApply reads the id as 0 and relies on
        // the id the service returns.
        new GroupParameterEditor("Новая группа параметров", new RowData("{title: 'Новая группа'}")).open();
    }

    @Override
    public void editItem()
    {
        // If no row is selected, the user is asked to pick a group instead of an editor opening.
        groupTableModel.optSelectedRow().ifPresentOrElse(
                rowData -> new GroupParameterEditor("Редактор группы параметров", rowData).open(),
                () -> ClientUtils.showErrorMessageDialog("Выберите группу параметров")
        );
    }

    /**
     * Edits one group's title and member parameters. selectedIds holds the membership, and both
     * visible lists are always rebuilt from it rather than edited directly.
     */
    class GroupParameterEditor extends BGEditorDialog<RowData>
    {
        private BGTextField title = new BGTextField();
        private BGUList<IdTitle> selected = new BGUList<>();
        private BGUList<IdTitle> available = new BGUList<>();
        /**
         * Every attribute that can belong to a group. It is loaded in doDialogPanel, and setLists
         * needs it to be loaded.
         */
        private List<ContractParameterGroupAttr> list = null;
        /**
         * Ids of the parameters in the group. The arrow buttons change it, and doApply sends it to
         * the service.
         */
        private Set<Integer> selectedIds = new HashSet<>();

        public GroupParameterEditor(String title, RowData data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            // gridy++ stacks the title row at 0 and the selector row at 1.
            int gridy = 0;
            panel.add(getTitlePanel(), new GridBagConstraints(0, gridy++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            panel.add(getSelectPanel(), new GridBagConstraints(0, gridy++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            try
            {
                list = getContractParameterService().contractParameterGroupAttrList();
                JSONObject json = data.getJson();
                this.title.setText(json.optString("title"));
                // The group's current members come from the parameterIds field of the row JSON,
                // converted to a set of integers.
                selectedIds = Utils.toIntegerSet(json.optString("parameterIds"));
                // Must run after both list and selectedIds are set, because it filters one by the
                // other.
                setLists();
            }
            catch (Exception e)
            {
                ClientUtils.showErrorMessageDialog(e);
            }
        }

        private void setLists()
        {
            // Splits list by membership, so each attribute appears in exactly one of the two
            // lists, in the service's order. Example: for ids 1, 2, 3 and selectedIds {2},
            // selected shows 2 and available shows 1 and 3.
            selected.setData(
                    list.stream()
                            .filter(a -> selectedIds.contains(a.getId()))
                            .map(a -> new IdTitle(a.getId(), a.getTitle()))
                            .toList()
            );
            available.setData(
                    list.stream()
                            .filter(a -> !selectedIds.contains(a.getId()))
                            .map(a -> new IdTitle(a.getId(), a.getTitle()))
                            .toList()
            );
        }

        private JPanel getTitlePanel()
        {
            int gridx = 0;
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Название группы:"),
                    new GridBagConstraints(gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
            panel.add(this.title, new GridBagConstraints(gridx++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            return panel;
        }

        private JPanel getSelectPanel()
        {
            // Both panes get the same minimum and preferred size so the two lists line up and do
            // not collapse.
            Dimension dimension = new Dimension(400, 300);
            JScrollPane selectedPane = new JScrollPane(selected);
            selectedPane.setMinimumSize(dimension);
            selectedPane.setPreferredSize(dimension);
            JScrollPane availablePane = new JScrollPane(available);
            availablePane.setMinimumSize(dimension);
            availablePane.setPreferredSize(dimension);

            // Traced, the labels sit in row 0 at columns 0 and 2, the selected pane at column 0
            // and the buttons at column 1 of row 1, and the available pane at column 2. The label
            // calls do not increment gridx, so each label shares its pane's column.
            int gridx = 0;
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Выбранные параметры:"),
                    new GridBagConstraints(gridx, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 5), 0, 0));
            panel.add(selectedPane, new GridBagConstraints(gridx++, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            panel.add(getButtonPanel(), new GridBagConstraints(gridx++, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            panel.add(new JLabel("Доступные параметры:"),
                    new GridBagConstraints(gridx, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 5), 0, 0));
            panel.add(availablePane, new GridBagConstraints(gridx++, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            return panel;
        }

        private JPanel getButtonPanel()
        {

            BGButton add = new BGButton("<<<");
            // Adds the highlighted available entries to selectedIds and then rebuilds both lists.
            // selectedIds is a set, so an id that is already present is not added twice.
            add.addActionListener(e -> {
                available.getSelectedValuesList().forEach(a -> selectedIds.add(a.getId()));
                setLists();
            });

            BGButton del = new BGButton(">>>");
            // Removes the highlighted selected entries from selectedIds, which moves them back to
            // the available list.
            del.addActionListener(e -> {
                selected.getSelectedValuesList().forEach(a -> selectedIds.remove(a.getId()));
                setLists();
            });
            int gridy = 0;
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(add, new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            panel.add(del, new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            // The glue takes all the vertical weight, which keeps the two buttons at the top of
            // their column.
            panel.add(Box.createGlue(), new GridBagConstraints(0, gridy++, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            return panel;
        }

        @Override
        public boolean doApply() throws Exception
        {
            // A blank title returns false before any service call is made.
            if (Utils.isBlankString(title.getText()))
            {
                ClientUtils.showErrorMessageDialog("Введите название.");
                return false;
            }
            try
            {

                // The id comes from the row JSON and is 0 for a group created by newItem.
                ContractParameterGroup contractParameterGroup = ContractParameterGroup.builder()
                        .setId(data.getJson().optInt("id"))
                        .setTitle(title.getText())
                        .build();
                // The id the service returns is written back so the link update targets the saved
                // group, which matters when the row had no id.
                int id = getContractParameterService().contractParameterGroupUpdate(contractParameterGroup);
                contractParameterGroup.setId(id);
                getContractParameterService().contractParameterGroupUpdateLink(contractParameterGroup.getId(), selectedIds);
                // Refreshes the outer panel's table through its enclosing instance.
                ContractParameterGroupEditor.this.setData();
            }
            catch (Exception e)
            {
                // A failure returns false. If the link update is what failed, the title may
                // already have been saved.
                ClientUtils.showErrorMessageDialog(e);
                return false;
            }
            return true;
        }
    }

    /**
     * Maps each column to a JSON key of the row. The FIELD constants serve both as column
     * identifiers and as JSON keys.
     */
    class GroupTableModel extends BGTableModel<RowData>
    {
        private static final String FIELD_ID = "id";
        private static final String FIELD_TITLE = "title";
        private static final String FIELD_PATTERNS = "patterns";
        private static final String FIELD_CONTRACTS = "contracts";

        public GroupTableModel()
        {
            super("contractParameterGroupEditorGroup");
        }

        @Override
        protected void initColumns()
        {
            // The identifier passed here is what getIdentifier returns in getValue, so it must
            // match a case there.
            addColumn("Код", 80, 80, 80, FIELD_ID, true, DecimalTableCellRenderer.INTEGER());
            addColumn("Название", 150, -1, -1, FIELD_TITLE, true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Кол-во шаблонов договоров", 200, 200, 200, FIELD_PATTERNS, true, DecimalTableCellRenderer.INTEGER());
            addColumn("Кол-во договоров", 150, 150, 150, FIELD_CONTRACTS, true, DecimalTableCellRenderer.INTEGER());
        }

        @Override
        public Object getValue(RowData rowData, int column) throws BGException
        {
            String identifier = getIdentifier(column);
            JSONObject json = rowData.getJson();
            return switch (identifier) {
                // The count and id columns use optInt, so a missing key shows as 0. The default
                // branch throws for any identifier that initColumns did not register.
                case FIELD_ID, FIELD_PATTERNS, FIELD_CONTRACTS -> json.optInt(identifier);
                case FIELD_TITLE -> json.optString(identifier);
                default -> throw new IllegalArgumentException("Unexpected value: " + identifier);
            };
        }
    }
}
