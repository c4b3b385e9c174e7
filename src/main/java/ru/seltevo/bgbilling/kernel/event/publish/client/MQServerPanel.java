/*
 * Lists MQ server records in a directory panel and edits them in a form below the list. The
 * refresh action reloads the list model from MQServerService. The new and edit actions put a
 * server into mqServer and call editMQServer, which disables the list and fills the form. The
 * OK/Cancel buttons lead to stopEditMQServer, which on OK copies the form back, saves through the
 * service and triggers refresh. The list's enabled state marks whether editing has finished, and
 * the delete action refuses to run while the form is visible.
 */
package ru.seltevo.bgbilling.kernel.event.publish.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.bgbilling.kernel.event.publish.common.service.MQServerService;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class MQServerPanel  extends DirectoryPanel {

    /**
     * Server currently loaded in the form. The new and edit actions set it and a successful save
     * clears it, so after a cancel it still points at the last edited server.
     */
    private MQServer mqServer = null;
    private JPanel serverEditPanel = null;
    /**
     * Filled lazily by getMQServerService from the context port; read it only through that getter.
     */
    private MQServerService mqServerService = null;

    /**
     * Text fields keyed by the MQServer KEY_ constants, created once when the edit panel is built.
     */
    private Map<String, JTextField> fields = new HashMap<>();
    private DefaultListModel<MQServer> serverListModel = new DefaultListModel<>();
    private JList<MQServer> serverList = new JList<>(serverListModel);
    /**
     * Each row pairs an MQServer key with its form label. The row order sets the order of the form
     * rows, and the key is the value editMQServer and stopEditMQServer switch on.
     */
    private final String[][] serversFieldKey = {
            {MQServer.KEY_TITLE,"Название"},
            {MQServer.KEY_URL,"Адрес сервера (URL)"},
            {MQServer.KEY_USER_NAME,"Логин"},
            {MQServer.KEY_USER_PASSWORD,"Пароль"}
    };


    /**
     * Builds the list, its double-click shortcut and the hidden editor. It must run before any
     * action, because editMQServer and the delete action read serverEditPanel directly.
     */
    @Override
    protected void jbInit() throws Exception {
        serverList.setCellRenderer(new MQServerListCellRenderer());
        serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serverList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click forwards to the edit action, which acts only when a row is
                // selected.
                if(e.getClickCount() == 2) {
                    performAction("edit");
                }
            }
        });

        this.setLayout(new GridBagLayout());

        int gridy = 0;

        this.add(new JLabel("Сервера"),
                new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        this.add(new JScrollPane(serverList),
                new GridBagConstraints(0, gridy++, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // Takes the full width but no extra height (weighty 0), so the list above absorbs vertical
        // resizing.
        this.add(getServerEditPanel(),
                new GridBagConstraints(0, gridy++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    /**
     * Asks the context for the port on first use and returns the same object on every later call.
     */
    private MQServerService getMQServerService() {
        if(mqServerService == null) {
            mqServerService = getContext().getPort(MQServerService.class);
        }
        return mqServerService;
    }

    /**
     * Builds the editor only once; later calls return the same panel, so fields is filled only on
     * the first call.
     */
    private JPanel getServerEditPanel() {
        if(serverEditPanel == null) {
            BGButtonPanelOkCancel okCancelPanel = new BGButtonPanelOkCancel();
            okCancelPanel.addActionListener(actionEvent-> {
                // The button's action command picks the branch: only "ok" saves, and any other
                // command just closes the editor.
                stopEditMQServer(actionEvent.getActionCommand().equals("ok"));
                // Skipped after a failed save, when stopEditMQServer has returned early, so the
                // editor stays open with the entered values.
                if(serverList.isEnabled()) {
                    serverEditPanel.setVisible(false);
                }
            });

            serverEditPanel = new JPanel(new GridBagLayout());
            serverEditPanel.setBorder(new TitledBorder("Редактор MQ сервера"));
            serverEditPanel.setVisible(false);
            int gridy = 0;

            fields.clear();

            for(String[] field : serversFieldKey) {
                fields.put(field[0], new JTextField());

                serverEditPanel.add(new JLabel(field[1]),
                        new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
                serverEditPanel.add(fields.get(field[0]),
                        new GridBagConstraints(1, gridy++, 1, 1, 1.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
            }

            serverEditPanel.add(okCancelPanel,
                    new GridBagConstraints(0, gridy++, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 5, 0), 0, 0));
        }

        return serverEditPanel;
    }

    /**
     * Needs a non-null mqServer and an editor that has already been built. The disabled list marks
     * that editing is in progress, and the OK/Cancel listener checks this.
     */
    private void editMQServer(){
        serverList.setEnabled(false);
        serverEditPanel.setVisible(true);

        for(String[] field : serversFieldKey) {
            JTextField textField = fields.get(field[0]);
            switch (field[0]) {
            case MQServer.KEY_TITLE:
                textField.setText(mqServer.getTitle());
                break;
            case MQServer.KEY_URL:
                textField.setText(mqServer.getUrl());
                break;
            case MQServer.KEY_USER_NAME:
                textField.setText(mqServer.getUserName());
                break;
            case MQServer.KEY_USER_PASSWORD:
                textField.setText(mqServer.getUserPassword());
                break;
            }
       }
    }

    /**
     * On save, the form values are written into mqServer before the service call. When the edit
     * action took the object straight from the list model, that list element changes as well, even
     * if the update then fails.
     */
    private void stopEditMQServer(boolean save) {
        if(save){
            for(String[] field : serversFieldKey) {
                JTextField textField = fields.get(field[0]);
                switch (field[0]) {
                case MQServer.KEY_TITLE:
                    mqServer.setTitle(textField.getText());
                    break;
                case MQServer.KEY_URL:
                    mqServer.setUrl(textField.getText());
                    break;
                case MQServer.KEY_USER_NAME:
                    mqServer.setUserName(textField.getText());
                    break;
                case MQServer.KEY_USER_PASSWORD:
                    mqServer.setUserPassword(textField.getText());
                    break;
                }
            }

            // On failure the method returns before re-enabling the list, so the form stays open.
            // On success mqServer is cleared and refresh rebuilds the list from the service.
            try {
                getMQServerService().updateMQServer(mqServer);
                mqServer = null;
                performAction("refresh");
            } catch (Exception e) {
                ClientUtils.showErrorMessageDialog(e);
                return;
            }
        }

        serverEditPanel.setVisible(false);
        serverList.setEnabled(true);
    }

    @Override
    protected void initActions() {
        /* REFRESH */
        new AbstractBGUPanel.BGActionRefresh(e-> {
            // The model is cleared first so that a reload never duplicates rows.
            serverListModel.clear();
            getMQServerService().searchMQServerList(null).getList().forEach(server->serverListModel.addElement(server));
        });

        /* CREATE */
        new AbstractBGUPanel.BGActionNew(e-> {
            // A fresh MQServer keeps its default id and is passed to updateMQServer the same way
            // as an edited record.
            mqServer = new MQServer();
            editMQServer();
        });

        /* MODIFY */
        new AbstractBGUPanel.BGActionEdit(e-> {
            // This local variable shadows the field. The field is set only when a row is selected,
            // so with no selection the action does nothing.
            MQServer mqServer = serverList.getSelectedValue();
            if(mqServer != null) {
                this.mqServer = mqServer;
                editMQServer();
            }
        });

        /* DELETE */
        new AbstractBGUPanel.BGActionDelete(e-> {
            // Deleting is refused while the editor is open, whether or not it holds the selected
            // server.
            if(!serverEditPanel.isVisible()){
                MQServer mqServer = serverList.getSelectedValue();
                if(mqServer != null && ClientUtils.confirmDelete(mqServer.getTitle())){
                    // The record is removed by id after the user confirms using its title, and the
                    // list is then reloaded.
                    getMQServerService().deleteMQServer(mqServer.getId());
                    performAction("refresh");
                }
            } else {
                ClientUtils.showErrorMessageDialog("Удаление не возможно, закройте редактор.");
            }
        });
    }

    /**
     * PublishEventPanel uses this id as the index into its panels array, so it must stay 0 while
     * this panel is first in that array.
     */
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String getTitle() {
        return "Сервера";
    }

    /**
     * Key under which the parent registers this panel in its CardLayout and later shows it.
     */
    @Override
    public String getCardName() {
        return "servers";
    }

}
