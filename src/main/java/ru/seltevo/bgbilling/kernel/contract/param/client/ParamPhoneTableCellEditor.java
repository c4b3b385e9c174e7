package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.common.PhoneUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;

/**
 * Редактор ячеек таблицы телефонов: в первой колонке приводит ввод
 * к формату телефона, в остальных работает как обычное текстовое поле.
 */

public class ParamPhoneTableCellEditor implements TableCellEditor
{
    JTextField tf = new JTextField();
    DefaultCellEditor textFieldEditor;
    DocumentListener documentListener;

    /**
     * customLengthNumber raises the digit limit above 11, up to a hard cap of 14; formats is
     * passed to PhoneUtils.getPhones to lay out the digits.
     */
    public ParamPhoneTableCellEditor(BGUTable table, final int FONT_SIZE, final int customLengthNumber, final String formats)
    {
        tf.setBorder(new LineBorder(Color.darkGray));
        textFieldEditor = new DefaultCellEditor(tf);
        tf.setFont(new Font("Dialog", Font.PLAIN, FONT_SIZE));

        documentListener = new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                setTextPhoneField();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                setTextPhoneField();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                setTextPhoneField();
            }

            /**
             * Так как JTextField позволяет вводит пользователю неограниченное
             * количество текста, этот код, убирает все что не числа и ограничивает
             *  ввод телефона(на основе заданного формата).
             */
            private void setTextPhoneField() {
                // Everything except digits is stripped, so pasted separators or letters never
                // reach the formatter.
                String phoneText = tf.getText().replaceAll("[^\\d]", "");
                
                // в зависимости от настроек допустимой длинны телефона
                // позволяет больше 11 символов, при условии что
                // customLengthNumber больше 11
                // в любом случае оставляется не более 14 цифр
                if (phoneText.length() > 11 && phoneText.length() > customLengthNumber) {
                    // Keeps max(11, customLengthNumber) digits: with customLengthNumber 12, a
                    // 15-digit input is cut to 12; with 5, a 13-digit input is cut to 11.
                    phoneText = phoneText.substring(0, Math.max(11, customLengthNumber));
                }
                if (phoneText.length() > 14) {
                    phoneText = phoneText.substring(0, 14);
                }
                
                phoneText = PhoneUtils.getPhones(new EntityAttrPhone(0, 0, phoneText, ""), formats);
                // Stop when the field already shows the formatted text; otherwise setting it would
                // fire this listener again and loop.
                if (tf.getText().equals(phoneText)) {
                    return;
                }

                // изменять документ внутри DocumentListener нельзя, поэтому
                // обновление поля откладывается через SwingUtilities.invokeLater()
                SwingUtilities.invokeLater(new UpdatePhoneField(tf, phoneText));
            }
        };

    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        textFieldEditor.addCellEditorListener(l);
    }

    @Override
    public void cancelCellEditing() {
        textFieldEditor.cancelCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        return textFieldEditor.getCellEditorValue();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        textFieldEditor.removeCellEditorListener(l);
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return textFieldEditor.isCellEditable(anEvent);
    }

    @Override
    public boolean stopCellEditing() {
        return textFieldEditor.stopCellEditing();
    }

    /**
     * The listener is removed first so that reusing the single text field never registers it
     * twice, and no formatting is left attached when a non-phone column is edited.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int row, int column) {
        tf.getDocument().removeDocumentListener(documentListener);

        // передаем документу просмотра изменений в телефоне эксклюзивность нажатия на первую колонку
        // во всех остальных колонках поле остается стандартным
        if (table.convertColumnIndexToModel(column) == 0)
        {
            tf.getDocument().addDocumentListener(documentListener);
        }

        return textFieldEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Replaces the field text later on the event thread, outside the document notification that
     * triggered it.
     */
    class UpdatePhoneField implements Runnable {
        private JTextField phoneField;
        private String text;

        public UpdatePhoneField(JTextField phoneField, String text) {
            this.phoneField = phoneField;
            this.text = text;
        }

        @Override
        public void run() {
            phoneField.setText(text);
        }
    }
}
