/*
 * A date field for one customer parameter. It sends the chosen date to the customer panel as an
 * ISO string, or as an empty string when the date is cleared. setData loads the stored value and
 * remembers it as oldValue, and the listener compares later changes against it.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import seltevo.billing.module.common.BGControlPanelDateNoB;

import java.time.LocalDate;

/** Поле "Дата" */
public class CustomerParamDate extends BGControlPanelDateNoB {
    private LocalDate oldValue = null;
    private String fieldKey = null;
    private CustomerParamPanel customerParamPanel = null;

    /**
     * Конструктор
     * @param fieldKey ключ поля вызова функции изменить значение
     * @param customerParamPanel парент панель для получения параметров клиента
     */
    public CustomerParamDate(String fieldKey, CustomerParamPanel customerParamPanel) {
        super();
        this.fieldKey = fieldKey;
        this.customerParamPanel = customerParamPanel;
        this.addPropertyChangeListener(e -> {
            LocalDate newValue = this.getLocalDate();
            // Updates only for a customer with an id above zero, only for the "date" property, and
            // only when the new date differs from oldValue. Null to null is ignored, and picking
            // the loaded date again compares as 0 and sends nothing. oldValue changes only in
            // setData.
            if (customerParamPanel.getContext().getCustomerId() > 0 &&
                    newValue != oldValue && "date".equals(e.getPropertyName()) &&
                    (!(oldValue == null && newValue == null)) && (oldValue == null || newValue == null ||
                    oldValue.compareTo(newValue) != 0)) {
                customerParamPanel.updateCustomerValue(fieldKey, newValue == null ? "" : newValue.toString());
            }
        });
    }

    /**
     * Заполнение поля
     */
    public void setData() {
        Object value = customerParamPanel.getContext().getCustomer().optQuery(fieldKey);
        if (value == null || "".equals(String.valueOf(value))) {
            oldValue = null;
            this.setLocalDate(null);
        } else {
            // LocalDate.parse expects the ISO form yyyy-MM-dd, which is the same form the listener
            // sends through toString. Any other text makes it throw.
            oldValue = LocalDate.parse(String.valueOf(value));
            this.setLocalDate(oldValue);
        }
    }
}
