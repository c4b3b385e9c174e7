/*
 * Carries everything an editor dialog needs. The contact actions fill it with the parent panel,
 * the contact type, a title, the client context and the current values, and the dialogs read it
 * when building and saving.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import org.json.JSONArray;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;

/** Класс данных, необходимых для работы редакторов */
public class CustomerParamEditorData {
    /** parent панель редактора */
    protected CustomerParamPanel customerParamPanel;
    /** Тип контакта */
    protected CustomerContactType contactType;
    /** Описание параметра */
    protected String parameterTitle;
    /** Окружение клиента */
    protected ClientContext clientContext;
    /** Данные параметра */
    protected JSONArray data;

    public CustomerParamPanel getCustomerParamPanel() {
        return customerParamPanel;
    }

    public void setCustomerParamPanel(CustomerParamPanel customerParamPanel) {
        this.customerParamPanel = customerParamPanel;
    }

    public CustomerContactType getContactType() {
        return contactType;
    }

    public void setContactType(CustomerContactType contactType) {
        this.contactType = contactType;
    }

    public String getParameterTitle() {
        return parameterTitle;
    }

    public ClientContext getClientContext() {
        return clientContext;
    }

    public JSONArray getData() {
        return data;
    }

    public void setParameterTitle(String parameterTitle) {
        this.parameterTitle = parameterTitle;
    }

    public void setClientContext(ClientContext clientContext) {
        this.clientContext = clientContext;
    }

    /**
     * The setter stores the array reference it is given. The email and bank dialogs iterate it
     * without a null check, so a caller must set it before the dialog builds its panel.
     */
    public void setData(JSONArray data) {
        this.data = data;
    }
}
