/*
 * Builds a tab that pairs a folder chooser for the local configuration path with an embedded
 * LocalServiceConfig editor. The constructor creates the editor, lays out both parts and then
 * loads the editor's data. The Apply button stores the chosen folder in the user config under
 * "local.config.path" and saves it at once, and the same key seeds the chooser's starting folder.
 * Action events go to the embedded editor first; a "refresh" command then reloads it.
 */
package ru.seltevo.bgbilling.kernel.admin.config.client;

import seltevo.billing.module.common.BGSelectFilePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;

public class LocalConfigEditor extends BGTabPanel {
    public static final String TAB_ID = "localConfig";

    private LocalServiceConfig serviceConfigModule;

    public LocalConfigEditor() {
        super(TAB_ID, "Локальная конфигурация");

        // The editor must exist before jbInit, which configures it and adds it to the layout;
        // setData runs last, once the components are in place.
        this.serviceConfigModule = new LocalServiceConfig();
        jbInit();
        setData();
    }

    private void jbInit() {
        serviceConfigModule.init("config", 0);
        serviceConfigModule.setClientPackage(rb_name);

        setLayout(new GridBagLayout());

        add(getPathPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        // Weight y of 1 here against 0 for the path panel keeps the path row at its natural height
        // and gives all extra vertical space to the editor.
        add(serviceConfigModule, new GridBagConstraints(0, 1, 2, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private JPanel getPathPanel() {
        BGSelectFilePanel selectFilePanel = new BGSelectFilePanel(false, false, true);
        // Falls back to the absolute path of the client's local settings folder when no path has
        // been saved yet.
        selectFilePanel.setCurrentDirectory(new File(setup.getUserConfig()
                .get("local.config.path",ClientUtils.getLocalSettingFolder().getAbsolutePath())));
        selectFilePanel.setFileFieldBackground(UIManager.getColor("TextField.background"));
        selectFilePanel.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        selectFilePanel.setDialogTitle("Выбор папки");
        JButton button = new JButton("Применить");
        button.addActionListener(e -> {
            // Makes the chooser reopen at the applied folder the next time it is used.
            selectFilePanel.setCurrentDirectory(selectFilePanel.getSelectedFile());
            setup.getUserConfig().set("local.config.path",selectFilePanel.getSelectedFile().getAbsolutePath());
            setup.saveUserConfig();
            JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), "Путь сохранен", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
        });
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder("Путь к папке локальных конфигураций"));
        panel.add(selectFilePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(button,new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /*
     * Action
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The editor sees every command, including "refresh", before this tab reacts to it.
        serviceConfigModule.actionPerformed(actionEvent);

        String actionCommand = actionEvent.getActionCommand();
        if ("refresh".equals(actionCommand)) {
            setData();
        }
    }

    @Override
    public void setData() {
        serviceConfigModule.setData();
    }
}
