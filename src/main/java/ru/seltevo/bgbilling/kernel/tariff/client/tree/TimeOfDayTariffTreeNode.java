/*
 * Edits a tariff tree node whose data is one decimal long, entered through a MaskInputTextField
 * built with (0, 24, 24) and shown with a clock icon. getView reloads the stored value into the
 * field on every call, so the label reflects saved data rather than unsaved edits in the field.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.MaskInputTextField;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class TimeOfDayTariffTreeNode
    extends DefaultTariffTreeNode {
    private static Icon icon;

    static {
        icon = ClientUtils.getIcon("clock");
    }

    private MaskInputTextField maskText = new MaskInputTextField(0, 24, 24);
    private JPanel editor = new JPanel();
    private JLabel view = new JLabel();

    public TimeOfDayTariffTreeNode() {
        editor.add(maskText);
        view.setIcon(icon);
    }

    @Override
    protected JPanel getEditorPanel() {
        return editor;
    }

    public Component getView() {
        loadData();
        view.setText("Часы: " + maskText.getText());
        return view;
    }

    protected void loadData() {
        // Data that does not parse falls back to 0, which is widened to long for the field.
        long value = Utils.parseInt(getData(), 0);
        maskText.setLong(value);
    }

    protected void serializeData() {
        long value = maskText.getLong();
        setData(String.valueOf(value));
    }
}
