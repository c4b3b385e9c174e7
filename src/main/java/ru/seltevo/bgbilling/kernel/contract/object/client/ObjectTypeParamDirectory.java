/*
 * Swing panel for choosing which parameters are linked to each contract object type. The object
 * types are loaded into the upper list. Selecting one loads its linked parameters into the lower
 * table. The toolbar commands reach actionPerformed, which can open an inline editor to link a new
 * parameter, unlink the selected row after confirmation, or move the selected row up or down. Each
 * change goes through the contract object service and then reloads the table with showParams.
 * Visibility of the editor is shared state: startParamAdd shows it, while OK, Cancel and every
 * successful reload hide it.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectTypeParameter;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

/**
 * The panel is its own toolbar listener, so every toolbar command arrives in actionPerformed
 * below.
 */
public class ObjectTypeParamDirectory extends BGPanel
                        implements ActionListener {
    /**
     * The selected item of this list supplies the type id for every service call that reads or
     * changes links.
     */
    private BGUList<BGUListItem> typeList;
    private BGUComboBox<IdTitle> paramSelectComboBox;

    /**
     * Inline add form with the parameter combo and OK/Cancel; it stays hidden until the "newItem"
     * command.
     */
    private JPanel editor;
    private ObjectTypeParamTableModel tableModel;

    // WS
    private ContractObjectService contractObjectService;

    /**
     * Components are created before jbInit because jbInit places them into layouts. The editor is
     * hidden only after it has been laid out.
     */
    public ObjectTypeParamDirectory() {
        super();
        typeList = new BGUList<>();
        paramSelectComboBox = new BGUComboBox<>();
        editor = new JPanel(new GridBagLayout());
        tableModel = new ObjectTypeParamTableModel(ObjectTypeParamTableModel.class.getName());

        jbInit();

        editor.setVisible(false);
    }

    private void jbInit() {
        BGUTable paramTable = new BGUTable(tableModel);
        paramTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        BGDialogToolBar toolBar = new BGDialogToolBar();
        // The command names passed to setToolBar are the strings that actionPerformed compares
        // against.
        toolBar.setDefaultButtons(this);
        toolBar.setToolBar(new String[]{
                "newItem",
                "deleteItem",
                "separator",
                "upItem",
                "downItem"
            });
        toolBar.setFloatable(false);
        toolBar.setOrientation(BGDialogToolBar.VERTICAL);

        JPanel paramViewer = new JPanel(new GridBagLayout());
        paramViewer.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0, 1,
                GridBagConstraints.CENTER,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        paramViewer.add(new JScrollPane(paramTable), new GridBagConstraints(1, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        paramViewer.add(editor, new GridBagConstraints(0, 1, 2, 1, 1, 0,
                                GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // The type list sits in the top half of a vertical split; the table, toolbar and editor
        // form the bottom half.
        BGSplitPaneNoBorder mainSplit = new BGSplitPaneNoBorder(JSplitPane.VERTICAL_SPLIT, new JScrollPane(typeList),
                                       paramViewer, 500);

        // form view parameters
        editor.add(new JLabel("Параметр: "),
                    new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        editor.add(paramSelectComboBox,
                    new GridBagConstraints(1, 0, 1, 1, 1, 0,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 10), 0, 0));

        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        // OK and Cancel share one handler; only the "ok" command passes true and tries to link the
        // chosen parameter.
        okCancel.addActionListener(e -> stopParamAdd(e.getActionCommand().equals("ok")));
        editor.add(okCancel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
                                GridBagConstraints.CENTER,
                                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        typeList.addListSelectionListener(e -> {
            // Reloads only once the selection has settled, so a single click does not trigger
            // several service calls while the list is still adjusting.
            if(!e.getValueIsAdjusting()) {
                showParams();
            }
        });

        // add all to panel
        this.setLayout(new GridBagLayout());
        this.add(mainSplit,
                new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    public void setData() {
        try {
            // Wraps each object type in a list item; on a service error the dialog is shown and
            // the list keeps its earlier contents.
            typeList.setData(getContractObjectService().objectTypeList(false).stream().map(objectType -> new BGUListItem(objectType)).toList());
        } catch(BGException e) {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    /**
     * Does nothing when no type is selected. A successful reload also hides the editor, so an
     * unfinished add is closed when the user switches type.
     */
    private void showParams() {
        typeList.optSelectedValue().ifPresent(item -> {
            try {
                tableModel.setData(getContractObjectService().objectTypeParameterList(item.getId()));
                editor.setVisible(false);
            } catch(BGException ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        });
    }

    /**
     * Fills the combo with a "---" placeholder followed by the parameters the service offers for
     * the selected type. The editor is shown even when that call fails, and the combo then keeps
     * its earlier items.
     */
    private void startParamAdd() {
        typeList.optSelectedValue().ifPresent(item -> {
            try {
                List<IdTitle> avaliableTypes = new ArrayList<>();
                // Id -1 marks the placeholder; stopParamAdd rejects any id of 0 or below, so
                // submitting "---" shows an error instead of calling the service.
                avaliableTypes.add(new IdTitle(-1, "---"));
                avaliableTypes.addAll(getContractObjectService().getAvailableTypeForObjectType(item.getId()));
                paramSelectComboBox.setData(avaliableTypes);
            } catch(BGException ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
            editor.setVisible(true);
        });
    }

    private void stopParamAdd(boolean add) {
        if(add) {
            // For example, leaving "---" selected gives -1, which fails the check below and keeps
            // the editor open.
            int selectedParameterId = paramSelectComboBox.getSelectedItem().getId();
            if(selectedParameterId <= 0) {
                ClientUtils.showErrorMessageDialog("Выберите параметр!");
                return;
            }
            typeList.optSelectedValue().ifPresent(item -> {
                try {
                    // Passing true links the parameter to the type; deleteParam uses the same call
                    // with false to unlink it.
                    getContractObjectService().updateLinkParameterWithObjectType(item.getId(), selectedParameterId, true);
                    editor.setVisible(false);
                    showParams();
                } catch(BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            });
        } else {
            editor.setVisible(false);
        }
    }

    private void deleteParam() {
        // Needs both a selected table row and a confirmed prompt; without a selected type nothing
        // is sent.
        tableModel.optSelectedRow().ifPresent(objectTypeParameter -> {
            if(!ClientUtils.confirmDelete("привязку параметра к типу")) {
                return;
            }
            typeList.optSelectedValue().ifPresent(type -> {
                try {
                    getContractObjectService().updateLinkParameterWithObjectType(type.getId(), objectTypeParameter.getParameterId(), false);
                    showParams();
                } catch(BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            });
        });
    }

    private void move(boolean up) {
        // Missing selections become -1, so the guard below returns silently when either the type
        // or the row is not chosen.
        int typeId = typeList.optSelectedValue().map(item -> item.getId()).orElse(-1);
        int objectTypeParameterId = tableModel.optSelectedRow().map(objectTypeParameter -> objectTypeParameter.getParameterId()).orElse(-1);
        if(typeId <= 0 || objectTypeParameterId <= 0) {
            return;
        }

        try {
            // showParams replaces every table row, which drops the selection, so the moved
            // parameter is found again by its parameter id and reselected.
            getContractObjectService().parameterMoving(typeId, objectTypeParameterId, up);
            showParams();
            // restore selection of the moved parameter
            List<?> rows = tableModel.getRows();
            // Scans from the last row and stops at the first match found from the end.
            for(int i = rows.size() - 1; i >= 0; i--) {
                if(objectTypeParameterId == ((ObjectTypeParameter) rows.get(i)).getParameterId()) {
                    tableModel.setSelectedRow((ObjectTypeParameter) rows.get(i));
                    break;
                }
            }
        } catch(BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if(command != null){
            if(command.equals("newItem")){
                // добавить параметр
                startParamAdd();
            } else if(command.equals("deleteItem")){
                // удалить параметр
                deleteParam();
            } else if(command.equals("upItem")){
                move(true);
            } else if(command.equals("downItem")){
                move(false);
    		}
        }
    }



    // WS

    private ContractObjectService getContractObjectService() {
        // The service is looked up from the context on first use and cached in the field for all
        // later calls.
        if( contractObjectService == null)
            contractObjectService = getContext().getWebService( ContractObjectService.class, 0 );
        return contractObjectService;
    }


    /**
     * Table model for the type's linked parameters; each column reads a named property of
     * ObjectTypeParameter.
     */
    class ObjectTypeParamTableModel extends BGTableModel<ObjectTypeParameter> {

        public ObjectTypeParamTableModel(String name) {
            super(name);
        }

        @Override
        protected void initColumns() {
            addColumn( "ID", 80, 80, 80, "parameterId", true, DecimalTableCellRenderer.INTEGER() );
            addColumn("Тип", 150, 150, 150, "parameterTypeTitle", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Параметр", -1, -1, -1, "parameterTitle", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }
}
