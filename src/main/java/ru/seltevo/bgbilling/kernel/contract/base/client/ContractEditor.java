/*
 * Swing tab for one contract, holding an inner tabbed pane of ContractPanelContainer placeholders.
 * Each container builds its ContractPanel only when getPanel is first called. The three built-in
 * tabs come first, then tabs declared by plugin extensions. Toolbar actions such as setData,
 * newItem and deleteItem go to the panel of the selected tab. deleteContract adds confirmation
 * dialogs and optional archiving before calling ContractService.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginClient;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class ContractEditor extends BGTabPanel {
    private JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * With no requested class, the first tab added, Parameters, ends up selected.
     */
    public ContractEditor(int cid) {
        this(cid, null);
    }

    public ContractEditor(int contractId, String selectedPanelClass) {
        // The tab key is "contract_" plus the contract id, so each contract gets its own key.
        super("contract_" + contractId, "UNDEF");

        setContractId(contractId);

        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Default order: Parameters, Report, Cards.
        if (selectedPanelClass == null) {
            tabbedPane.add(new ContractPanelContainer(this, ContractPanel_Parameters.class.getName()), "Параметры");
            tabbedPane.add(new ContractPanelContainer(this, ContractPanel_Report.class.getName()),     "Отчет");
            tabbedPane.add(new ContractPanelContainer(this, ContractPanel_Card.class.getName()),       "Карточки");
        } else {
            JPanel container;

            // Parameters is added and selected first, so it stays selected when the requested
            // class matches no tab.
            tabbedPane.add(container = new ContractPanelContainer(this, ContractPanel_Parameters.class.getName()), "Параметры");
            tabbedPane.setSelectedComponent(container);
            // When another tab was requested, the Parameters panel is built and loaded here
            // anyway, because setData acts on the currently selected container.
            if (!ContractPanel_Parameters.class.getName().equals(selectedPanelClass)) {
                setData();
            }

            tabbedPane.add(container = new ContractPanelContainer(this, ContractPanel_Report.class.getName()), "Отчет");
            if (ContractPanel_Report.class.getName().equals(selectedPanelClass)) {
                tabbedPane.setSelectedComponent(container);
            }

            tabbedPane.add(container = new ContractPanelContainer(this, ContractPanel_Card.class.getName()), "Карточки");
            if (ContractPanel_Card.class.getName().equals(selectedPanelClass)) {
                tabbedPane.setSelectedComponent(container);
            }
        }

        // Each extension may declare any number of <tab> elements with a name attribute, which is
        // a resource key, and a class attribute.
        for (BGPlugInElement extension : BGPluginManagerClient.getManager().getExtensions(ContractEditor.class.getCanonicalName(), true)) {
            Element extensionElement = extension.getElement();
            BGPluginClient plugin = (BGPluginClient) extension.getPlugin();

            NodeList list = extensionElement.getElementsByTagName("tab");
            for (int index = 0; index < list.getLength(); index++) {
                Element tab = (Element) list.item(index);
                try {
                    // The label comes from the plugin's own resources, not from the attribute
                    // text.
                    String name = plugin.getResourceString(tab.getAttribute("name"));
                    String className = tab.getAttribute("class");
                    boolean eq = className.equals(selectedPanelClass);
                    JPanel container = new ContractPanelContainer(this, className);
                    tabbedPane.add(container, name);
                    if (eq) {
                        tabbedPane.setSelectedComponent(container);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Registered only after all tabs are added and the first selection is made, so those steps
        // trigger no loading; from then on every tab switch builds and loads the newly selected
        // panel.
        tabbedPane.addChangeListener(e -> {
            tabChanged();
            setData();
        });

        // Loads the tab selected at startup.
        tabChanged();
        setData();
    }

    private void jbInit()
            throws Exception {
        setLayout(new GridBagLayout());
        add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * getPanel returns null when the panel class could not be built, so each forwarder below
     * checks for null.
     */
    @Override
    public void setData() {
        ContractPanel panel = getPanel();
        if (panel != null) {
            panel.trySetData();
        }
    }

    @Override
    public void newItem() {
        ContractPanel panel = getPanel();
        if (panel != null) {
            panel.newItem();
        }
    }

    @Override
    public void copyItem() {
        ContractPanel panel = getPanel();
        if (panel != null) {
            panel.copyItem();
        }
    }

    @Override
    public void editItem() {
        ContractPanel panel = getPanel();
        if (panel != null) {
            panel.editItem();
        }
    }

    @Override
    public void deleteItem() {
        ContractPanel panel = getPanel();
        if (panel != null) {
            panel.deleteItem();
        }
    }

    /**
     * Every tab is a ContractPanelContainer, and calling getPanel builds its panel on first use.
     */
    private ContractPanel getPanel() {
        return ((ContractPanelContainer) tabbedPane.getSelectedComponent()).getPanel();
    }

    /**
     * Called only for its side effect of building the selected panel; the result is discarded.
     */
    private void tabChanged() {
        ContractPanelContainer container = (ContractPanelContainer) tabbedPane.getSelectedComponent();
        container.getPanel();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ContractPanel panel = ((ContractPanelContainer) tabbedPane.getSelectedComponent()).getPanel();
        if (panel != null) {
            panel.actionPerformed(e);
        }
    }

    public void setContractTitle(String title) {
        setTabTitle(title);
    }

    public String getContractTitle() {
        return tabTitle;
    }

    /**
     * Returns false when either dialog is cancelled, no archive folder is chosen, or the service
     * reports an error, and true once contractDelete succeeds.
     */
    public boolean deleteContract() {
        if (!ClientUtils.confirmDelete(tabTitle)) {
            return false;
        }
        int save = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Сохранить копию договора в архиве?", "Сообщение", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        boolean needSave = save == JOptionPane.YES_OPTION;
        // Stays empty when no archive copy is wanted.
        String deleteFolder = "";
        if (needSave) {
            deleteFolder = getDeleteFolder();
            // Choosing no folder cancels the whole deletion.
            if (Utils.isBlankString(deleteFolder)) {
                return false;
            }
        }

        try {
            getContext().getPort(ContractService.class).contractDelete(getContractId(), needSave, deleteFolder);
            return true;
        } catch (BGException e) {
            ClientUtils.showErrorMessageDialog(e);
            return false;
        }

    }

    /**
     * Asks the contract module for its archive folder list and lets the user pick one; returns an
     * empty string when the status check fails.
     */
    private String getDeleteFolder() {
        String result = "";
        Request request = new Request();
        request.setModule("contract");
        request.setAction("ArchiveFoldersList");
        Document doc = TransferManager.getDocument(request);
        if (ClientUtils.checkStatus(doc)) {
            ComboBoxModel<ComboBoxItem> model = ClientUtils.buildComboBox(XMLUtils.selectElement(doc, "//folder_list"),"/");
            FolderSelect fs = new FolderSelect( new JComboBox<>(model));
            result = fs.getFolder();
        }

        return result;

    }

    /**
     * Selects the first tab whose class name equals tabClass and returns its panel, building it if
     * needed, or null if none matches; tabClass must not be null.
     */
    public ContractPanel chooseTab(String tabClass) {
        for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
            if (tabClass.equals(((ContractPanelContainer) tabbedPane.getComponentAt(i)).getClassName())) {
                tabbedPane.setSelectedComponent(tabbedPane.getComponentAt(i));
                return ((ContractPanelContainer) tabbedPane.getComponentAt(i)).getPanel();
            }
        }
        return null;
    }
}
