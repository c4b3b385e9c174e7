/*
 * Edits the list of IP address, realm and validity period rows bound to one record, identified by
 * the inherited id, and saves the whole list back in one request. setData loads the realm choices
 * once, then fetches the rows into addrTable through setDocument. The toolbar and a double-click
 * open editPanel through newItem or editItem, and its OK and Cancel buttons call stopEdit.
 * stopEdit rejects an entry whose IP and realm match another row over an overlapping period, then
 * writes into the row held in editVector. Nothing reaches the server until updateData turns every
 * table row into one "values" string.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IPField;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class SPP_IPAddress extends ServicePanel implements ActionListener
    {
    /**
     * Columns are read by the names "ip", "realm" and "period"; the header for them is set in the
     * constructor.
     */
    private BGTable addrTable = new BGTable();
    private BGComboBox<ComboBoxItem> addrRealm_CB = new BGComboBox<>();
    private IPField addrIp = new IPField();
    private BGControlPanelPeriodNoB period = new BGControlPanelPeriodNoB();

    private BGDialogToolBar dialogToolBar = new BGDialogToolBar();
    /**
     * Row data of the row being edited, or null when the editor is creating a new row; stopEdit
     * writes into it and skips it by identity in the duplicate check.
     */
    private Vector<Object> editVector = null;
    private JPanel editPanel = new JPanel(new GridBagLayout());

    /**
     * Exceptions from building the layout are printed, not thrown, so the panel is still created
     * and the table header is still set.
     */
    public SPP_IPAddress()
        {
        try
            {
            jbInit();
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        // Runs after jbInit, using rb_name and moduleDoc inherited from ServicePanel.
        addrTable.setHeader(rb_name, moduleDoc, "radius_addr");
        }

    private void jbInit() throws Exception
        {
        this.setLayout(new GridBagLayout());

        JPanel addrPanel = new JPanel(new GridBagLayout());
        addrPanel.add(new JScrollPane(addrTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        addrPanel.add(editPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        editPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        editPanel.add(new JLabel("IP:"), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        editPanel.add(addrIp, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        editPanel.add(new JLabel("REALM:"), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        editPanel.add(addrRealm_CB, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        editPanel.add(period, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        editPanel.add(okCancel, new GridBagConstraints(0, 1, 6, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        okCancel.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                // The pressed button's action command decides the outcome: "ok" saves and any
                // other command cancels.
                stopEdit(e.getActionCommand().equals("ok"));
                }
            });

        add(dialogToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        add(addrPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        addrTable.addMouseListener(new MouseAdapter()
            {
            public void mouseClicked(MouseEvent e)
                {
                // Only a double-click with the left button opens the selected row in the editor.
                if (e.getClickCount() == 2 && (e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0)
                    editItem();
                }
            });

        // The editor stays hidden until startEdit.
        editPanel.setVisible(false);

        dialogToolBar.setDefaultButtons(this);
        dialogToolBar.setOrientation(JToolBar.VERTICAL);
        // The entry names match this panel's newItem, editItem and deleteItem methods, and the
        // panel was passed to setDefaultButtons just above.
        dialogToolBar.setToolBar(new String[] {"newItem", "editItem", "deleteItem"});
        }


    public boolean updateData()
        {
        StringBuilder values = new StringBuilder();
        int n = addrTable.getBGTableModel().getRowCount();
        for(int i = 0; i < n; i++)
            {
            String addr = addrTable.getColumnValueString(i, "ip");
            String realm = addrTable.getColumnValueString(i, "realm");
            String period = addrTable.getColumnValueString(i, "period");
            if(values.length() > 0)
                values.append(",");
            values.append(addr);
            values.append(":");
            values.append(realm);
            values.append(":");
            values.append(period);
            }
        
        // With no module or a module id of 0, nothing is sent and the method reports success.
        if(module != null && getModuleId() != 0)
            {
            Request request = new Request();
            request.setModule(module);
            request.setModuleId(getModuleId());
            request.setAction("IPAddressUpdate");
            request.setAttribute("lid", String.valueOf(id));
            request.setAttribute("values", values.toString().trim());
            Document doc = getDocument(request);
            // A non-blank access_error attribute returns true before the status check runs.
            if( Utils.notBlankString(doc.getDocumentElement().getAttribute("access_error")) )
                {
                //access_error здесь не отображается
                return true;
                }
            return ClientUtils.checkStatus(doc);
            }
        return true;
        }


    /**
     * Set by setData after the first realm list load, so the list is requested once per panel.
     */
    private boolean init = false;
    private void init()
        {
        Request req = new Request();
        req.setModule("call");
        req.setModuleId(getModuleId());
        req.setAction("RealmList");
        // This request names the module "call" directly, where the other requests use the module
        // field.
        Document doc = getDocument(req);
        Node node = XMLUtils.getNode(doc, "realms");
        ClientUtils.buildComboBox(addrRealm_CB, node, null);
        }


    public void setData()
        {
        // The realm list must be loaded before the combo box is reset below.
        if(!init)
            {
            init();
            init = true;
            }

        addrIp.setText("0.0.0.0");
        if(addrRealm_CB.getItemCount() > 0)
            addrRealm_CB.setSelectedIndex(0);

        Request request = new Request();
        request.setModule(module);
        request.setAction("IPAddress");
        request.setModuleId(getModuleId());
        request.setAttribute("lid", String.valueOf(id));
        setDocument(getDocument(request));
        }


    public void setDocument(Document doc)
        {
        // When the status check fails, the table keeps its previous rows.
        if(ClientUtils.checkStatus(doc))
            {
            addrTable.updateData(XMLUtils.getNode(doc, "address"));
            }
        }


    /**
     * Removes the row from the local table only; the server sees the removal when updateData sends
     * the remaining list.
     */
    public void deleteItem()
        {
        int row = addrTable.getSelectedRow();
        if(row > -1)
            addrTable.getBGTableModel().removeRow(row);
        else
            ClientUtils.showErrorMessageDialog("Выберите строку");
        }


    public void editItem()
        {
        int selRow = addrTable.getSelectedRow();
        if(selRow < 0)
            {
            ClientUtils.showErrorMessageDialog("Выберите строку");
            return;
            }

        String ip = addrTable.getColumnValueString(selRow, "ip");
        String realm = addrTable.getColumnValueString(selRow, "realm");
        String per = addrTable.getColumnValueString(selRow, "period");
        // A row with no realm is shown under the "default" realm.
        if(realm == null)
            realm = "default";

        addrIp.setText(ip);
        ClientUtils.setComboBoxSelection(addrRealm_CB, realm);
        // The period splits on a hyphen with optional spaces around it, so "A - B" sets both
        // dates, and a text with no hyphen sets only the start date.
        String[] tokens = per.split("\\s*\\-\\s*");
        if(tokens.length > 0)
            period.setDateString1(tokens[0]);
        if(tokens.length > 1)
            period.setDateString2(tokens[1]);

        // Keeps a reference to the row's own data, so saving changes it in place instead of adding
        // a copy.
        editVector = (Vector<Object>)addrTable.getBGTableModel().getDataVector().elementAt(selRow);
        startEdit();
        }


    public void newItem()
        {
        // A null editVector makes stopEdit append a new row.
        editVector = null;

        addrIp.setText("0.0.0.0");
        // A new entry starts today; the realm is preset to "default" only when the list has items.
        period.setLocalDateFrom( LocalDate.now() );
        if(addrRealm_CB.getItemCount() > 0)
            ClientUtils.setComboBoxSelection(addrRealm_CB, "default");

        startEdit();
        }


    private void startEdit()
        {
        editPanel.setVisible(true);
        }


    private void stopEdit(boolean save)
        {
        if(save)
            {
            ComboBoxItem it = addrRealm_CB.getSelectedItem();
            if(it == null)
                return;
            String realm = it.getObject().toString();

            String ip = addrIp.getText();
            String date1 = period.getDateString1();
            String date2 = period.getDateString2();
            Calendar date1Cal = TimeUtils.parseCalendar(date1, "dd.MM.yyyy");
            Calendar date2Cal = TimeUtils.parseCalendar(date2, "dd.MM.yyyy");

            if(Utils.notEmptyString(ip) && realm != null && !"0.0.0.0".equals(ip))
                {
                int n = addrTable.getBGTableModel().getRowCount();
                for(int i = 0; i < n; i++)
                    if(addrTable.getBGTableModel().getDataVector().elementAt(i) != editVector)
                        {
                        String rowIp = addrTable.getColumnValueString(i, "ip");
                        String rowRealm = addrTable.getColumnValueString(i, "realm");
                        String rowPeriod = addrTable.getColumnValueString(i, "period");

                        if(realm.equals(rowRealm) && ip.equals(rowIp))
                            {
                            boolean checkStatus = true;
                            // A matching row with a blank period conflicts with any new period.
                            if(Utils.isBlankString(rowPeriod))
                                {
                                checkStatus = false;
                                }
                            else
                                {
                                String[] tokens = rowPeriod.split("\\s*\\-\\s*");
                                Calendar rowDate1Cal = null;
                                Calendar rowDate2Cal = null;
                                if(tokens.length > 0)
                                    rowDate1Cal = TimeUtils.parseCalendar(tokens[0], "dd.MM.yyyy");
                                if(tokens.length > 1)
                                    rowDate2Cal = TimeUtils.parseCalendar(tokens[1], "dd.MM.yyyy");

                                // периоды пересекаются
                                if( (date1 == null || rowDate2Cal == null || TimeUtils.dateBeforeOrEq(date1Cal, rowDate2Cal))  &&
                                    (date2 == null || rowDate1Cal == null || TimeUtils.dateBeforeOrEq(rowDate1Cal, date2Cal)) )
                                    {
                                    checkStatus = false;
                                    }
                                }

                                if(!checkStatus)
                                    {
                                    ClientUtils.showErrorMessageDialog("Для REALMа "+realm+" выделен адрес "+rowIp+" на период, пересекающий указанный!");
                                    // The editor stays open so the entry can be corrected.
                                    return;
                                    }
                            }
                        }

                if(editVector == null)
                    {
                    editVector = new Vector<Object>();
                    addrTable.getBGTableModel().addRow(editVector);
                    }
                editVector.set(0, realm);
                editVector.set(1, ip);
                // Stored as "start-end", the form editItem splits again.
                editVector.set(2, date1+"-"+date2);

                editPanel.setVisible(false);
                }
            }
        else
            editPanel.setVisible(false);
        }
    }
