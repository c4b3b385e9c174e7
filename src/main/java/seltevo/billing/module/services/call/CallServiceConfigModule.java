/*
 * A Swing panel for listing, creating, editing, deleting and activating the configurations of one
 * module. A CardLayout swaps between a table card for browsing and an editor card for a title and
 * config text, and each handler switches the six buttons between a browse set and an edit set. The
 * config_id field is shared across handlers: open, delete and set read it from the selected row,
 * new clears it, and save sends it. setData fetches the module info and hands it to setDocument,
 * and save calls setData again to refresh the table.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.table.BGRadio;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class CallServiceConfigModule extends ServiceConfigTabbedPanel {
    /**
     * Id of the config in the editor, as table text; null after new, which save turns into id 0.
     */
    private String config_id = null;

    /**
     * Holds two cards, "table" and "editor", registered in jbInit; handlers switch between them by
     * those names.
     */
    CardLayout tableCardLayout = new CardLayout();

    ConfigButton saveConfigButton = null;
    ConfigButton newConfigButton = null;
    ConfigButton openConfigButton = null;
    ConfigButton setConfigButton = null;
    ConfigButton deleteConfigButton = null;
    ConfigButton cancelConfigButton = null;
    BGTable bGTable1 = new BGTable();
    JTextArea configText = new JTextArea();
    JPanel tablePanel = new JPanel();
    TitledBorder mainTB;
    JTextField configTitle = new JTextField();

    public CallServiceConfigModule() {
        try {
            jbInit();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Runs even when jbInit threw, because that exception is only printed.
        bGTable1.setHeader(rb_name, "nasconfig");
    }

    private void jbInit()
        throws Exception {

        mainTB = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2),
            " Конфигурация ");
        mainTB.setTitleColor(Color.black);

        configText.setText("");

        // Every button starts enabled except save and cancel, which matches browse mode on the
        // table card.
        openConfigButton = new ConfigButton("Открыть", e -> openConfigButton(e));
        setConfigButton =  new ConfigButton("Установить", e -> setConfigButton(e));
        deleteConfigButton = new ConfigButton("Удалить", e -> deleteConfigButton(e));
        cancelConfigButton = new ConfigButton("Отменить", e -> cancelConfigButton(e));
        cancelConfigButton.setEnabled(false);
        saveConfigButton = new ConfigButton("Сохранить", e -> saveConfigButton_actionPerformed(e));
        saveConfigButton.setEnabled(false);
        newConfigButton = new ConfigButton("Создать",e -> newConfigButton_actionPerformed(e));
        configTitle.setMinimumSize(new Dimension(4, 24));
        configTitle.setPreferredSize(new Dimension(67, 24));
        configTitle.setText("");

        // One row of buttons in grid columns 0 to 5, with wider insets where groups are split:
        // new, open and delete, then save and cancel, then set.
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(newConfigButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0));
        buttonPanel.add(openConfigButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
        buttonPanel.add(deleteConfigButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 10), 0, 0));
        buttonPanel.add(saveConfigButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0));
        buttonPanel.add(cancelConfigButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 10), 0, 0));
        buttonPanel.add(setConfigButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));

        JPanel infoPanel = new JPanel(new GridBagLayout());
        infoPanel.add(new JScrollPane(bGTable1), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        JPanel notePanel = new JPanel(new GridBagLayout());
        // The text area sits in row 1 spanning both columns, under the label and title field in
        // row 0, and takes all spare space.
        notePanel.add(new JScrollPane(configText), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        notePanel.add(new JLabel("Наименование: "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        notePanel.add(configTitle, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // CardLayout shows the first added card, so the panel opens on the table.
        tablePanel.setLayout(tableCardLayout);
        tablePanel.add(infoPanel, "table");
        tablePanel.add(notePanel, "editor");

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(mainTB);
        mainPanel.add(tablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        this.setLayout(new GridBagLayout());
        this.add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    @Override
    public void setData(){
        // The server reply to this ModuleInfo request is passed straight to setDocument.
        Request request = new Request();
        request.setModule(module);
        request.setModuleId(getModuleId());
        request.setAction("ModuleInfo");

        setDocument(getDocument(request));
    }

    @Override
    public void setDocument(Document doc){
        // When the status check fails nothing changes, so the table keeps its old rows. Otherwise
        // the active config id is read from the config element and its radio is selected in column
        // 1; a missing or non-numeric attribute becomes 0.
        if (ClientUtils.checkStatus(doc)){
            bGTable1.updateData(XMLUtils.selectNode(doc, "//table"));
            newConfigButton.setEnabled(true);
            Element nas = XMLUtils.selectElement(doc, "//config");
            String config = XMLUtils.getAttribute(nas, "config_id", null);
            bGTable1.setRadioValue(1, Utils.parseInt(config, 0));
        }
    }

    /**
     * Enters edit mode with empty fields; config_id is null, so a later save builds the config
     * with id 0.
     */
    void newConfigButton_actionPerformed(ActionEvent e) {
        newConfigButton.setEnabled(false);
        openConfigButton.setEnabled(false);
        deleteConfigButton.setEnabled(false);
        saveConfigButton.setEnabled(true);
        cancelConfigButton.setEnabled(true);
        setConfigButton.setEnabled(false);

        config_id = null;
        configTitle.setText("");
        configText.setText("");
        tableCardLayout.show(tablePanel, "editor");
    }

    void openConfigButton(ActionEvent e){
        // When getRowId returns null, nothing else happens and the panel stays on the table.
        config_id = ClientUtils.getRowId(bGTable1, "Выберите конфиг", null);
        if (config_id != null) {
            try {
                ConfigData configData = getContext().getPort(ConfigService.class).moduleConfigGet(Utils.parseInt(config_id));
                // A null result leaves the panel in browse mode without a message.
                if(configData != null){
                    configTitle.setText(configData.getTitle());
                    configText.setText(configData.getConfig());

                    // Same edit-mode button set as new, so only save and cancel can be pressed
                    // while editing.
                    newConfigButton.setEnabled(false);
                    openConfigButton.setEnabled(false);
                    deleteConfigButton.setEnabled(false);
                    saveConfigButton.setEnabled(true);
                    cancelConfigButton.setEnabled(true);
                    setConfigButton.setEnabled(false);
                    tableCardLayout.show(tablePanel, "editor");
                }
            }
            catch (BGException ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
    }

    void deleteConfigButton(ActionEvent e){
        config_id = ClientUtils.getRowId(bGTable1, "Выберите конфиг", null);
        if (config_id != null) {
            // Only an explicit YES goes on to the server call.
            if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить конфиг?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                try {
                    getContext().getPort(ConfigService.class).moduleConfigDelete(getModuleId(), Utils.parseInt(config_id));

                    // The row is removed locally only after the server call returns, since a
                    // BGException skips this line.
                    bGTable1.removeRow(bGTable1.getSelectedRow());
                }
                catch (BGException ex){
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        }
    }

    void saveConfigButton_actionPerformed(ActionEvent e) {
        // A blank or whitespace-only title is refused before any request, and the editor stays
        // open.
        if (configTitle.getText().trim().length() == 0 ) {
            ClientUtils.showErrorMessageDialog("Введите назнание");
            return;
        }

        // Title and text are trimmed. The id comes from config_id with default 0, so "7" becomes 7
        // and a null from new becomes 0.
        ConfigData configData = ConfigData.builder().setId(Utils.parseInt(config_id, 0)).setModuleId(getModuleId())
            .setTitle(configTitle.getText().trim()).setConfig(configText.getText().trim()).build();

        try {
            getContext().getPort(ConfigService.class).moduleConfigUpdate(getModuleId(), configData);
            // The table is reloaded before going back to browse mode; on an exception the editor
            // stays open with the user's text for another try.
            setData();

            newConfigButton.setEnabled(true);
            openConfigButton.setEnabled(true);
            deleteConfigButton.setEnabled(true);
            saveConfigButton.setEnabled(false);
            cancelConfigButton.setEnabled(false);
            setConfigButton.setEnabled(true);
            tableCardLayout.show(tablePanel, "table");
        }
        catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Returns to browse mode without a server call; the fields keep their text until new or open
     * overwrites it.
     */
    void cancelConfigButton(ActionEvent e) {
        newConfigButton.setEnabled(true);
        openConfigButton.setEnabled(true);
        deleteConfigButton.setEnabled(true);
        saveConfigButton.setEnabled(false);
        cancelConfigButton.setEnabled(false);
        setConfigButton.setEnabled(true);
        tableCardLayout.show(tablePanel, "table");
    }

    void setConfigButton(ActionEvent e) {
        config_id = ClientUtils.getRowId(bGTable1, "Выберите конфиг", null);
        if (config_id != null) {
            try {
                // A failure shows the error but does not stop the radio update below.
                getContext().getPort(ConfigService.class).moduleConfigActiveSet(getModuleId(), Utils.parseInt(config_id));
            }
            catch (BGException ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }

            // The selected row's radio is marked and every other BGRadio in column 1 is cleared;
            // with four rows and row 2 selected, rows 0, 1 and 3 are cleared. The cell objects
            // change in place, so repaint is called to redraw them.
            int index = bGTable1.getSelectedRow();
            for (int i=0; i < bGTable1.getRowCount(); i++) {
                Object value = bGTable1.getValueAt(i, 1);
                if (value instanceof BGRadio)
                    ((BGRadio)value).setSelected(i == index);
            }
            bGTable1.repaint();
        }
    }

    /**
     * A BGButton with narrow margins and its listener attached at construction; the two-argument
     * form creates it enabled.
     */
    static class ConfigButton extends BGButton {
        public ConfigButton(String text, ActionListener actionListener) {
            this(text, actionListener, true);
        }

        public ConfigButton(String text, ActionListener actionListener, boolean enabled) {
            super(text);
            setMargin(new Insets(2, 4, 2, 4));
            addActionListener(actionListener);
            setEnabled(enabled);

        }
    }
}
