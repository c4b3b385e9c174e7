/*
 * Groups the parameter, status and module editors of one contract object in tabs and passes its
 * context down to them. Each tab change calls setData, which loads only the selected tab.
 * statusUpdate property changes from the status editor are re-fired from this panel, so outside
 * listeners only need to watch ObjectEditor. Module, contract id and object id are forwarded to
 * the child editors, and the status editor receives the object id as a number.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.common.Utils;

/**
 * Editor of a contract object with tabs for its parameters, status and modules.
 */
public class ObjectEditor extends BGPanel
{
    private JTabbedPane tabPanel = new JTabbedPane();
    private ObjectParamEditor paramEditor = new ObjectParamEditor();
    private ObjectStatusEditor statusEditor = new ObjectStatusEditor();
    private ObjectModuleEditor moduleEditor = new ObjectModuleEditor();

    public ObjectEditor()
    {
        jbInit();
    }

    private void jbInit()
    {
        // Re-fires statusUpdate with the same old and new values under this panel as source; other
        // property changes from the status editor are not passed on.
        statusEditor.addPropertyChangeListener(e -> {
            if ("statusUpdate".equals(e.getPropertyName()))
            {
                firePropertyChange("statusUpdate", e.getOldValue(), e.getNewValue());
            }
        });

        tabPanel.add(paramEditor, "Параметры объекта");
        tabPanel.add(statusEditor, "Статус объекта");
        tabPanel.add(moduleEditor, "Модули объекта");
        // Switching tabs reloads the newly selected tab, so a tab's data is refreshed each time it
        // is shown.
        tabPanel.addChangeListener(e -> setData());

        setLayout(new GridBagLayout());
        add(tabPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

	@Override
    public void setData()
    {
        Component component = tabPanel.getSelectedComponent();

        if (component instanceof BGPanel)
        {
            ((BGPanel)component).trySetData();
        }
        else if (component instanceof BGUPanel)
        {
            ((BGUPanel)component).performAction("refresh");
        }
    }

    @Override
    public void init(String module, int moduleId)
    {
        super.init(module, moduleId);
        // The status editor is not initialised with the module; it gets its statuses through
        // setStatusList instead.
        paramEditor.init(module, moduleId);
        moduleEditor.init(module, moduleId);
    }

    public void setStatusList(List<Status> statusList)
    {
        statusEditor.setStatusList(statusList);
    }

    @Override
    public void setContractId(int id)
    {
        super.setContractId(id);
        paramEditor.setContractId(id);
        moduleEditor.setContractId(id);
    }

    @Override
    public void setId(String id)
    {
        super.setId(id);
        paramEditor.setId(id);
        // A null id becomes -1 for the status editor; any other id is parsed by Utils.parseInt.
        statusEditor.setObjectId(id == null ? -1 : Utils.parseInt(id));
        moduleEditor.setId(id);
    }

    public void setContractObjectEditor(ContractObjectEditor contractObjectEditor)
    {
        // Only the parameter editor receives the contract object editor.
        paramEditor.setContractObjectEditor(contractObjectEditor);
    }
}
