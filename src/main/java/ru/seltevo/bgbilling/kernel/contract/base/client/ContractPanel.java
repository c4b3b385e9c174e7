/*
 * Base class for contract editor tabs. init copies the context, setup and contract id from the
 * editor, sets module id 0, and takes the module name from moduleDoc when one is present.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;

public abstract class ContractPanel extends BGPanel {
    protected ContractEditor editor = null;

    public void init(ContractEditor editor) {
        this.editor = editor;
        setContext(editor.getContext());
        setup = editor.getSetup();
        super.setContractId(editor.getContractId());
        super.setModuleId(0);
        if (moduleDoc != null) {
            module = moduleDoc.getDocumentElement().getAttribute("id");
        }
    }

    /**
     * Sends one value for the current contract under the given action, checks the reply status,
     * then reloads the panel.
     */
    protected void updateData(String action, String value) {
        Request request = new Request()
                .setModule(module)
                .setAction(action)
                .setContractId(getContractId())
                .setAttribute("id", String.valueOf(getContractId()))
                .setAttribute("value", value);

        ClientUtils.checkStatus(getDocument(request));
        trySetData();
    }

    /**
     * Does nothing here; subclasses may override it to accept a parameter.
     */
    public void setParameter(Object parameter) {
    }
}
