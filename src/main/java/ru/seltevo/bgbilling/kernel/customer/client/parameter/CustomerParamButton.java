package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

/** Кнопка */
public class CustomerParamButton extends JButton {
    private String defaultText = null;
    private String alternateText = null;
    private String fieldKey = null;
    private CustomerParamPanel customerParamPanel = null;

    /**
     * Конструктор
     * @param dimension         размер кнопки
     * @param defaultText       текст кнопки по умолчанию
     * @param alternateText     альтернативный текст кнопки
     * @param fieldKey          ключ поля вызова функции изменить значение
     * @param customerParamPanel панель для получения параметров клиента и вызова функции изменить значение
     */
    public CustomerParamButton(Dimension dimension, String defaultText, String alternateText,
                               String fieldKey, CustomerParamPanel customerParamPanel) {
        this.defaultText = defaultText;
        this.alternateText = alternateText;
        this.fieldKey = fieldKey;
        this.customerParamPanel = customerParamPanel;
        this.setMinimumSize(dimension);
        this.setPreferredSize(dimension);
        this.setMargin(new Insets(3, 3, 3, 3));
        // Событие нажатия кнопки
        this.addActionListener(e -> {
            JButton button = (JButton) e.getSource();
            // Toggles between the two texts: any text other than defaultText switches to
            // defaultText. The new text is then sent as the value of fieldKey.
            button.setText(defaultText.equals(button.getText()) ? alternateText : defaultText);
            customerParamPanel.updateCustomerValue(fieldKey, button.getText());
        });
    }

    /**
     * Заполнение кнопки
     */
    public void setData() {
        Object value = customerParamPanel.getContext().getCustomer().optQuery(fieldKey);
        // A missing value, or one equal to defaultText, shows defaultText. Any other value shows
        // alternateText.
        this.setText(value == null || defaultText.equals(String.valueOf(value))  ? defaultText : alternateText);
    }
}
