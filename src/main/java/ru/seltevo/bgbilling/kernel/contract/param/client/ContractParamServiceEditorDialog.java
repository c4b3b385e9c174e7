/*
 * Assigns a contract's addresses to servicing persons. doDialogPanel sends a ServiceList request,
 * and setDocument fills the person list and parameterList, which holds one Properties per address
 * with id, sid (the owning person) and title. Picking a person shows the addresses that are free
 * or already owned by that person, and each list item carries its Properties object. Checking or
 * unchecking an item writes the person's id or "0" back into that shared object. doApply groups
 * the stored id-sid pairs by person and sends them as an EntityAttrServicingPerson.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGControlPanelListSelect;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.bushe.swing.event.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGTitleLabel;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrServicingPerson;

@SuppressWarnings("serial")
public class ContractParamServiceEditorDialog
    extends BGEditorDialog<ContractParamEditorData>
{
    /**
     * Id of the selected person, null until one is picked; while it is null, changes to address
     * checks are ignored.
     */
    private String service_id = null;
    /**
     * The same Properties objects are attached to the address items, so edits made through the
     * address panel change these entries directly.
     */
    private Vector<Properties> parameterList = new Vector<Properties>();
    private DefaultListModel<BGUListItem> listModel = new DefaultListModel<BGUListItem>();
    private JList<BGUListItem> serviceList = new JList<>(listModel);
    private BGControlPanelListSelect addressPanel = new BGControlPanelListSelect();

    public ContractParamServiceEditorDialog(String _title, ContractParamEditorData data) {

        super(_title, data);
    }

    @Override
    public void doDialogPanel()
    {
        panel.add(new BGTitleLabel(data.parameterTitle), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        panel.add(getServicePanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

        Request r = new Request();
        r.setModule("contract");
        r.setAction("ServiceList");
        r.setContractId(data.contractId);
        r.setAttribute("pid", data.parameterId);
        // Fetched and applied at once; a reply that fails checkStatus leaves both lists empty.
        setDocument(TransferManager.getDocument(r));
    }

    @Override
    public boolean doApply() throws Exception
    {
        // Example: entries {id=5,sid=2}, {id=7,sid=2} and {id=9,sid=0} give {2=[5,7]}; address 9
        // has no owner and is left out of the map.
        Map<Integer, List<Integer>> value = new HashMap<>();

        int servicePersonId, attrAddressId;

        for (int i = 0; i < parameterList.size(); i++)
        {
            Properties prop = parameterList.elementAt(i);

            // -1 is the fallback passed to parseInt, and any value not above 0 fails the check
            // below, so such entries are skipped.
            servicePersonId = Utils.parseInt(prop.getProperty("sid"), -1);
            attrAddressId = Utils.parseInt(prop.getProperty("id"), -1);

            if (servicePersonId > 0 && attrAddressId > 0)
            {
                if (value.get(servicePersonId) != null)
                {
                    value.get(servicePersonId).add(attrAddressId);
                }
                else
                {
                    List<Integer> addressIds = new ArrayList<>();

                    addressIds.add(attrAddressId);

                    value.put(servicePersonId, addressIds);
                }
            }
        }

        // The cast holds because value was created as a HashMap.
        data.clientContext.getWebService(ContractService.class, 0).contractParameterUpdate(data.contractId, new EntityAttrServicingPerson(data.contractId, data.parameterId, (HashMap<Integer, List<Integer>>)value));
        EventBus.publish(new UpdateContractTreeEvent(0, data.contractId));

        return true;
    }

    private JPanel getServicePanel()
    {
        serviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting a person rebuilds the address list for that person.
        serviceList.addListSelectionListener(e -> serviceList_valueChanged(e));

        JPanel servicePanel = new JPanel(new GridBagLayout());
        servicePanel .setBorder(new BGTitleBorder(" Обслуживающие лица "));
        servicePanel .add(BGSwingUtilites.wrapScrollPane(serviceList, 300, 200), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        Dimension dimension = new Dimension(400, 200);

        addressPanel.setBorder(new BGTitleBorder(" Адреса "));
        addressPanel.addPropertyChangeListener(e -> addressPanel_propertyChange(e));
        addressPanel.setMinimumSize(dimension);
        addressPanel.setPreferredSize(dimension);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(servicePanel , new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(addressPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }


    public void setDocument(Document doc)
    {
        // When checkStatus fails nothing is replaced, so both lists keep their previous content.
        if (ClientUtils.checkStatus(doc))
        {
            ClientUtils.buildList(serviceList, XMLUtils.selectNode(doc, "//serviceList"));
            // Empties the address panel until a person is picked from the new list.
            addressPanel.getList().setModel(new DefaultListModel<BGUListItem>());

            // Replaced rather than cleared, so Properties held by older address items no longer
            // feed doApply.
            parameterList = new Vector<Properties>();

            Element n = XMLUtils.selectElement(doc, "//parameterList");

            if (n != null && n.hasChildNodes())
            {
                for (Element item : XMLUtils.elements(n.getChildNodes()))
                {
                    Properties prop = new Properties();

                    setAttributeIfPresent(prop, item, "id");
                    setAttributeIfPresent(prop, item, "sid");
                    setAttributeIfPresent(prop, item, "title");

                    parameterList.addElement(prop);
                }
            }
        }
    }

    /**
     * Absent attributes stay out of the Properties, so later reads see null or the given default:
     * a missing title shows as "-", and a missing sid counts as unassigned.
     */
    private static void setAttributeIfPresent(Properties prop, Element item, String name)
    {
        String value = XMLUtils.getAttribute(item, name, (String)null);
        if (value != null)
        {
            prop.setProperty(name, value);
        }
    }

    private void serviceList_valueChanged(ListSelectionEvent e)
    {
        // Refreshes the field from the list's current model before the selected item is read.
        listModel = ((DefaultListModel<BGUListItem>)serviceList.getModel());

        if (!serviceList.isSelectionEmpty())
        {
            int index = serviceList.getMinSelectionIndex();
            BGUListItem li = listModel.elementAt(index);
            service_id = (String)li.getAttribute("id");

            // With no address entries, the address panel keeps its current model.
            if (service_id != null && parameterList != null && parameterList.size() > 0)
            {
                DefaultListModel<BGUListItem> model = new DefaultListModel<BGUListItem>();

                for (int i = 0; i < parameterList.size(); i++)
                {
                    Properties prop = parameterList.elementAt(i);

                    String sid = prop.getProperty("sid", (String)null);
                    boolean check = service_id.equals(sid);

                    // Shown are addresses with no owner, with owner "0", or owned by this person;
                    // addresses owned by another person are hidden, and only those owned by this
                    // person start checked.
                    if (sid == null || check || "0".equals(sid))
                    {
                        // Every item gets id 0; the address is identified by the attached
                        // Properties instead.
                        BGUListItem item = new BGUListItem(0, prop.getProperty("title", "-"));
                        item.setSelected(check);
                        item.setAttribute("prop", prop);

                        model.addElement(item);
                    }
                }

                addressPanel.getList().setModel(model);
            }
        }
    }

    void addressPanel_propertyChange(PropertyChangeEvent e)
    {
        if (service_id == null)
        {
            return;
        }

        // Every visible item is rewritten, not only the one that changed: a checked item is owned
        // by the selected person, and an unchecked one has its sid reset to "0". Hidden addresses
        // of other persons are left untouched.
        if ("itemChange".equals(e.getPropertyName()))
        {
            DefaultListModel<BGUListItem> model = (DefaultListModel<BGUListItem>)addressPanel.getList().getModel();

            for (int i = 0; i < model.getSize(); i++)
            {
                BGUListItem item = model.getElementAt(i);

                Properties prop = (Properties)item.getAttribute("prop");

                prop.setProperty("sid", item.isSelected() ? service_id : "0");
            }
        }
    }
}
