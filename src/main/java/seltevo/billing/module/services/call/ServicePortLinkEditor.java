/*
 * Lets a user view and edit which service each port range is linked to for one NAS, identified by
 * getId(). The table is filled from a GetNasServices reply; toolbar commands and double-clicks go
 * to new, edit, copy and delete handlers, which fill a hidden editor panel below the table. The
 * editingId field carries state from opening the editor to pressing OK, as either a row id or
 * "new", and is sent as the id of an UpdateNasService request. OK and Cancel both hide the editor
 * and reload the table from the server, and a successful delete reloads it too.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.table.BGTable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class ServicePortLinkEditor extends BGPanel {

    /**
     * Id of the record the editor is open for, or "new" when the save should create a record, as
     * it is for both new and copy.
     */
    private String editingId;

    BGDialogToolBar dialogToolBar = new BGDialogToolBar();
    JScrollPane jScrollPane1 = new JScrollPane();
    BGTable table = new BGTable();
    JPanel editor = new JPanel();
    BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
    JTextField port_from = new JTextField();
    JTextField port_to = new JTextField();
    JComboBox<ComboBoxItem> servicesList = new JComboBox<>();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    BGButtonPanelOkCancel bGControlPanel_021 = new BGButtonPanelOkCancel();
    JLabel jLabel3 = new JLabel();

    /**
     * A failure in jbInit is only printed, so the panel is still constructed. A double-click on a
     * row opens the editor the same way the editItem toolbar button does.
     */
    public ServicePortLinkEditor() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                action(e);
            }
        };
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editItem();
                }
            }
        });
        dialogToolBar.setDefaultButtons(al);
        dialogToolBar.setToolBar(new String[]{"newItem", "editItem", "separator", "copyItem", "deleteItem"});
        dialogToolBar.setFloatable(false);

        // The header comes from the resource bundle named for this class, and the editor stays
        // hidden until a toolbar action opens it.
        table.setHeader(ClientUtils.getRBName(this), "0");
        editor.setVisible(false);
    }

    /**
     * Only the table row takes extra vertical space. The editor's first row reads label,
     * from-field, dash, to-field, service label, combo, and the OK/Cancel panel spans all six
     * columns beneath it, aligned right.
     */
    private void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        bGTitleBorder1.setTitle(" Редактор ");
        editor.setBorder(bGTitleBorder1);
        editor.setLayout(new GridBagLayout());
        port_to.setPreferredSize(new Dimension(60, 20));
        port_to.setToolTipText("");
        port_to.setText("");
        port_from.setMinimumSize(new Dimension(4, 20));
        port_from.setPreferredSize(new Dimension(60, 20));
        port_from.setText("");
        jLabel1.setText("Диапазон портов:");
        jLabel2.setFont(new Font("Dialog", Font.BOLD, 20));
        jLabel2.setText("-");
        bGControlPanel_021.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bGControlPanel_021_actionPerformed(e);
            }
        });
        jLabel3.setVerifyInputWhenFocusTarget(true);
        jLabel3.setText("Услуга:");
        this.add(dialogToolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(editor, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        editor.add(port_from, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        editor.add(port_to, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        editor.add(servicesList, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jScrollPane1.getViewport().add(table, null);
        editor.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        editor.add(jLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        editor.add(bGControlPanel_021, new GridBagConstraints(0, 1, 6, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        editor.add(jLabel3, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    }

    /** Метод загрузки данных в окно
     * */
    public void setData() {
        // If the reply's status check fails, the table keeps its current rows.
        Request request = new Request();
        request.setAction("GetNasServices");
        request.setModule(module);
        request.setAttribute("nas_id", getId());
        Document doc = getDocument(request);

        if (ClientUtils.checkStatus(doc)) {
            setDocument(doc);
        }
    }

    public void setDocument(Document doc) {
        table.updateData(XMLUtils.getNode(doc, "table"));
    }

    private void action(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("newItem")) {
            newItem();
        } else if (command.equals("copyItem")) {
            copyItem();
        } else if (command.equals("deleteItem")) {
            deleteItem();
        } else if (command.equals("editItem")) {
            editItem();
        }
    }

    /**
     * The combo is loaded with nothing preselected.
     */
    public void newItem() {
        editor.setVisible(true);
        editingId = "new";
        buildServicesCombo(null);
    }

    public void editItem() {
        // With no row id the editor is not opened.
        editingId = ClientUtils.getRowId(table);
        if (editingId != null) {
            copyDataToEditor();
            editor.setVisible(true);
        }
    }

    /**
     * The services come from the contract module for this panel's module id, not from the NAS.
     * selectedSid, when given, becomes the preselected item, and on a failed reply the combo keeps
     * its previous model.
     */
    private void buildServicesCombo(String selectedSid) {
        Request request = new Request();
        request.setModule("contract");
        request.setAction("ModuleServices");
        request.setModuleId(getModuleId());
        Document doc = null;
        if (ClientUtils.checkStatus(doc = getDocument(request))) {
            servicesList.setModel(ClientUtils.buildComboBox(XMLUtils.getNode(doc, "services"), selectedSid));
        }
    }

    /**
     * Fills the editor from the selected row like editItem, but then sets editingId to "new", so
     * OK creates another record with the same ports and service instead of changing the row.
     */
    public void copyItem() {
        String id = ClientUtils.getRowId(table);
        if (id != null) {
            copyDataToEditor();
            editingId = "new";
            editor.setVisible(true);
        }
    }

    /**
     * Column 1 holds the range as text and column 3 the service id. Splitting on '-' and trimming
     * turns "5060 - 5070" into 5060 and 5070, while a single "5060" leaves port2 null and empties
     * the to-field. Callers reach this only after ClientUtils.getRowId returned an id.
     */
    private void copyDataToEditor() {
        int row = table.getSelectedRow();
        String ports = (String) table.getValueAt(row, 1);
        String sid = (String) table.getValueAt(row, 3);
        String port1 = null;
        String port2 = null;
        StringTokenizer st = new StringTokenizer(ports, "-");
        if (st.hasMoreTokens()) {
            port1 = st.nextToken().trim();
        }
        if (st.hasMoreTokens()) {
            port2 = st.nextToken().trim();
        }
        // The combo is rebuilt from the server on each edit so that the row's service can be
        // preselected.
        buildServicesCombo(sid);
        port_from.setText(port1);
        port_to.setText(port2);
    }

    /**
     * Deletes by the selected row id and, on success, reloads the whole table through setData.
     */
    public void deleteItem() {
        String id = ClientUtils.getRowId(table);
        if (id != null) {
            Request request = new Request();
            request.setModule(module);
            request.setAttribute("id", id);
            request.setAction("DeleteNasService");
            if (ClientUtils.checkStatus(getDocument(request))) {
                setData();
            }
        }
    }

    /**
     * Only OK saves. With either button the editor closes and the table reloads, whether or not
     * the save succeeded.
     */
    void bGControlPanel_021_actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (BGButtonPanelOkCancel.OK.getActionCommand().equals(command)) {
            saveItem();
        }
        editor.setVisible(false);
        setData();
    }

    /**
     * Sends the port fields exactly as typed and the service id held by the selected combo item.
     * The id is a row id or "new", and the server's reply decides success.
     */
    private void saveItem() {
        Request request = new Request();
        request.setModule(module);
        request.setAction("UpdateNasService");
        request.setAttribute("nas_id", getId());
        request.setAttribute("id", editingId);
        request.setAttribute("port1", port_from.getText());
        request.setAttribute("port2", port_to.getText());
        request.setAttribute("sid", ((ComboBoxItem) servicesList.getSelectedItem()).getObject());
        if (ClientUtils.checkStatus(getDocument(request))) {
            editor.setVisible(false);
        }
    }
}
