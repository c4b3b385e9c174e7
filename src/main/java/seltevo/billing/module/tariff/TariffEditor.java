/*
 * Edits one contract's tariff plan binding. It loads the current plan, its period, comment and
 * position, plus the list of selectable plans, from the server, and saves changes back. Subclasses
 * decide whether a module selector is shown and can add their own attributes to the save request.
 * Every filter checkbox and the module selector reload the form through setData, which clears the
 * fields first and then fills them from the ContractTariffPlan response. OK checks that a plan and
 * a start date are set, then sends UpdateContractTariffPlan. On success it hides the panel,
 * refreshes a BGPanel parent and publishes a contract tree update event.
 */
package seltevo.billing.module.tariff;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IntTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.time.LocalDate;
import java.util.GregorianCalendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.bushe.swing.event.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.admin.common.service.AdminService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;
import ru.seltevo.common.client.BGControlPanelTextArea;

abstract public class TariffEditor extends BGPanel
{
    private BGControlPanelTextArea comment = new BGControlPanelTextArea();
    private BGButtonPanelRestoreOkCancelHelp confirmPanel = new BGButtonPanelRestoreOkCancelHelp();
    private BGControlPanelPeriod periodPanel = new BGControlPanelPeriod();
    private BGComboBox<ComboBoxItem> tariffPlansBox = new BGComboBox<ComboBoxItem>();
    private BGComboBox<ComboBoxItem> modulesBox = new BGComboBox<ComboBoxItem>();
    /**
     * Checked by default in jbInit and sent as the 1/0 showUsed attribute. The contract filter
     * next to it is sent the same way as useFilter.
     */
    private JCheckBox showUsedOnlyFlag = new JCheckBox("Только используемые");
    private JCheckBox useFilterFlag = new JCheckBox("Фильтр по договору");
    /**
     * Starts from the user setting contract.tariff.editor.groupFilter, and toggling it writes the
     * new value back to that setting.
     */
    private JCheckBox tariffGroupFilter = new JCheckBox("Фильтр по группе тарифа");
    private IntTextField posTf = new IntTextField();

    /**
     * Layout errors from jbInit are only printed, so the panel is still created, possibly
     * incomplete. The comment area is then set to three rows.
     */
    public TariffEditor()
    {
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        comment.getJTextArea().setRows(3);
    }

    /**
     * jbInit uses this to decide whether the module combo is placed in the form, and setData uses
     * it to decide whether mid comes from that combo or from getModuleId(). It is called during
     * this superclass constructor, so an implementation runs before the subclass's own fields are
     * initialized.
     */
    protected abstract boolean needModuleBox();
    /**
     * Called after all common attributes are set and just before the update request is sent, so
     * subclasses can add their own parameters.
     */
    protected abstract void addParamsToRequest(Request request);

    private void jbInit() throws Exception
    {
        posTf.setMinimumSize(new Dimension(50, 24));
        posTf.setPreferredSize(new Dimension(50, 24));
        comment.setMinimumSize(new Dimension(100, 60));
        comment.setPreferredSize(new Dimension(100, 60));

        this.setBorder(new BGTitleBorder("Редактор"));
        this.setLayout(new GridBagLayout());

        // The stored string is parsed with Boolean.valueOf, so any value other than "true"
        // (case-insensitive), including a missing setting, leaves the box unchecked.
        tariffGroupFilter.setSelected(Boolean.valueOf(ClientSetup.getInstance().get("contract.tariff.editor.groupFilter", "false")));

        JPanel tpChoosePanel = new JPanel();
        tpChoosePanel.setBorder(new BGTitleBorder(" Тарифный план "));
        tpChoosePanel.setLayout(new GridBagLayout());

        showUsedOnlyFlag.setSelected(true);
        // Any filter change reloads the whole form from the server, and setData clears the fields
        // first, so unsaved edits in the comment, position and period are lost.
        showUsedOnlyFlag.addActionListener(e -> setData());

        useFilterFlag.setSelected(true);
        useFilterFlag.addActionListener(e -> setData());

        tariffGroupFilter.addActionListener(e ->
        {
            boolean isFilterSelected = Boolean.valueOf(ClientSetup.getInstance().get("contract.tariff.editor.groupFilter", "false"));
            // Writes and saves the user config only when the checkbox differs from the stored
            // value, so repeated events with no real change cause no save.
            if (tariffGroupFilter.isSelected() != isFilterSelected)
            {
                ClientSetup.getInstance().getUserConfig().set("contract.tariff.editor.groupFilter", String.valueOf(tariffGroupFilter.isSelected()));
                ClientSetup.getInstance().saveUserConfig();
            }

            setData();
        });

        tpChoosePanel.add(showUsedOnlyFlag, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        tpChoosePanel.add(useFilterFlag, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        tpChoosePanel.add(tariffGroupFilter, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // The module combo is filled before its listener is attached below, so adding the first
        // items does not fire setData during construction.
        getItemsForModulesBox();
        JPanel modulesPanel = new JPanel(new GridBagLayout());
        modulesPanel.setBorder(new BGTitleBorder(" Модуль "));
        modulesBox.addActionListener(e -> setData());
        modulesPanel.add(modulesBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // When shown, the module panel spans all three columns in row 1. The name panel always
        // sits in row 2 either way.
        if (needModuleBox())
            tpChoosePanel.add(modulesPanel, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // Наименование тарифа
        JPanel tpNamePanel = new JPanel();
        tpNamePanel.setLayout(new GridBagLayout());
        tpNamePanel.setBorder(new BGTitleBorder(" Наименование "));
        tpNamePanel.add(tariffPlansBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        tpChoosePanel.add(tpNamePanel, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // Поле позиции
        JPanel posPanel = new JPanel(new GridBagLayout());
        posPanel.setBorder(new BGTitleBorder(" Позиция "));
        posPanel.add(posTf, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        comment.setTitle(" Комментарий ");

        confirmPanel.addActionListener(e -> confirmPanel_actionPerformed(e));

        // The plan chooser spans rows 0-1 in column 0. Position and period sit in row 0, the
        // comment spans both columns below them, and the buttons run across row 2.
        this.add(tpChoosePanel, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(posPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
        this.add(periodPanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        this.add(comment, new GridBagConstraints(1, 1, 2, 1, 0.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
        this.add(confirmPanel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }

    @Override
    public void setData()
    {
        // Resets the form to defaults before the request, so if the request fails the panel shows
        // an empty comment and position and a period starting today.
        clearFields();

        Request request = new Request();
        request.setModule("contract");
        request.setAction("ContractTariffPlan");
        request.setContractId(getContractId());
        // Sends the panel's id together with the contract id, so the server can return the binding
        // being edited and the plan list for this contract.
        request.setAttribute("id", id);
        request.setAttribute("showUsed", showUsedOnlyFlag.getModel().isSelected() ? 1 : 0);
        // The module combo's first entry is the "any module" item with object -1, so that value is
        // sent as mid until another module is picked.
        if (needModuleBox())
            request.setAttribute("mid", modulesBox.getSelectedItem().getObject());
        else
            request.setAttribute("mid", getModuleId());
        request.setAttribute("useFilter", useFilterFlag.getModel().isSelected() ? 1 : 0);
        request.setAttribute("tariffGroupFilter", tariffGroupFilter.getModel().isSelected() ? 1 : 0);
        Document doc = TransferManager.getDocument(request);
        // On an error status the method stops here, leaving the cleared fields and the previous
        // plan list in the combo.
        if (!ClientUtils.checkStatus(doc)) return;

        Element tariffPlan = XMLUtils.getElement(doc, "tariffPlan");
        // A missing tpid becomes "0", which buildComboBox gets as the entry to select; confirm
        // later treats a "0" selection as no plan chosen.
        String tpid = XMLUtils.getAttribute(tariffPlan, "tpid", "0");
        String date = XMLUtils.getAttribute(tariffPlan, "date1", null);
        // A missing date1 falls back to today. A missing date2 keeps the null end set by
        // clearFields, which leaves the period open.
        if (date != null) periodPanel.setDateString1(date);
        else periodPanel.setDateCalendar1(new GregorianCalendar());
        date = XMLUtils.getAttribute(tariffPlan, "date2", null);
        if (date != null) periodPanel.setDateString2(date);
        comment.setText(XMLUtils.getAttribute(tariffPlan, "comment", ""));
        // Read with plain DOM getAttribute, which returns an empty string when pos is absent, so
        // the field is then blank.
        posTf.setText(tariffPlan.getAttribute("pos"));

        Node tariffPlans = XMLUtils.getNode(doc, "tariffPlans");
        DefaultComboBoxModel<ComboBoxItem> model = ClientUtils.buildComboBox(tariffPlans, tpid);
        // The item chosen by buildComboBox is read before the model is installed and selected
        // again afterwards, so the combo ends on the current plan.
        ComboBoxItem itemSelected = (ComboBoxItem) model.getSelectedItem();
        tariffPlansBox.setModel(model);
        tariffPlansBox.setSelectedItem(itemSelected);
    }

    void confirmPanel_actionPerformed(ActionEvent e)
    {
        // The button panel sends the commands reset, ok and cancel, and any other command is
        // ignored.
        String actionCommand = e.getActionCommand();
        if ("reset".equals(actionCommand))
        {
            setData();
        }
        else if ("ok".equals(actionCommand))
        {
            ComboBoxItem item = tariffPlansBox.getSelectedItem();
            // The item's object is cast to String, and "0" counts as no selection. Example: a
            // response without tpid gives "0", so pressing OK shows "Выберите тариф" and nothing
            // is sent.
            if (item == null || ((String) item.getObject()).equals("0"))
            {
                ClientUtils.showErrorMessageDialog("Выберите тариф");
                return;
            }
            // Only the start date is required. The end date may be empty, and its value is sent as
            // is.
            if (Utils.isEmptyString(periodPanel.getDateString1()))
            {
                ClientUtils.showErrorMessageDialog("Укажите начало периода!");
                return;
            }
            Request request = new Request();
            request.setModule("contract");
            request.setAction("UpdateContractTariffPlan");
            request.setAttribute("id", id);
            request.setContractId(getContractId());
            request.setAttribute("tpid", item.getObject());
            request.setAttribute("date1", periodPanel.getDateString1());
            request.setAttribute("date2", periodPanel.getDateString2());
            // The comment is trimmed. The position is sent as typed, and may be empty.
            request.setAttribute("comment", comment.getText().trim());
            request.setAttribute("pos", posTf.getText());
            addParamsToRequest(request);
            // Only a successful status hides the panel, refreshes a BGPanel parent and publishes
            // the tree event with this module and contract. On failure the panel stays open with
            // the user's input intact.
            if (ClientUtils.checkStatus(TransferManager.getDocument(request)))
            {
                setVisible(false);
                if (getParent() instanceof BGPanel)
                    ((BGPanel) getParent()).trySetData();

                EventBus.publish(new UpdateContractTreeEvent(getModuleId(), getContractId()));
            }
        }
        else if ("cancel".equals(actionCommand))
        {
            // Cancel only hides the panel; the entered values stay until the next setData clears
            // them.
            setVisible(false);
        }
    }

    /**
     * The -1 "any module" entry is always added first. If loading the module list fails, an error
     * dialog is shown and that entry remains, so the combo never ends up empty.
     */
    private void getItemsForModulesBox()
    {
        modulesBox.addItem(new ComboBoxItem(-1, "Любой модуль"));
        try
        {
            getContext().getWebService(AdminService.class).getModules().forEach(bgModule -> modulesBox.addItem(new ComboBoxItem(bgModule.getId(), bgModule.getTitle())));
        }
        catch (Exception ex)
        {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Sets the defaults setData starts from: empty comment and position, a period starting today,
     * and no end date.
     */
    private void clearFields()
    {
        comment.setText("");
        posTf.setText("");
        periodPanel.setLocalDateFrom(LocalDate.now());
        periodPanel.setLocalDateTo(null);
    }
}
