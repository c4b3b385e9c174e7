/*
 * Draws each MQ server in a list as a small card: the title with its id in bold, then grey
 * captions for the url, the user name and a masked password. One panel instance is reused for
 * every cell, so each call to getListCellRendererComponent resets all texts and colours and
 * returns the panel itself.
 */
package ru.seltevo.bgbilling.kernel.event.publish.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;

/**
 * MQServer renderer списка серверов MQ
 *
 */
public class MQServerListCellRenderer
    extends JPanel
    implements ListCellRenderer<MQServer>
{
    private JLabel serverTitle = new JLabel("");
    private JLabel serverUrl = new JLabel("");
    private JLabel serverUserName = new JLabel("");
    private JLabel serverUserPassword = new JLabel("");

    public MQServerListCellRenderer() {
        setLayout(new GridBagLayout());
        // Row 0 holds the title across both columns; rows 1 to 3 hold a caption in column 0 and a
        // value in column 1, which takes the extra width.
        add(serverTitle, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 3, 3, 3), 0, 0));
        // Label here is the nested caption class below, not the AWT one, since java.awt.Label is
        // not imported.
        add(new Label("Url: "), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 30, 0, 3), 0, 0));
        add(serverUrl, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 0, 3), 0, 0));
        add(new Label("User: "), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 30, 0, 3), 0, 0));
        add(serverUserName, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 0, 3), 0, 0));
        add(new Label("Password: "), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 30, 3, 3), 0, 0));
        add(serverUserPassword, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 3), 0, 0));

        serverTitle.setFont(new Font("SansSerif", Font.BOLD, 14));
        serverUrl.setFont(new Font("SansSerif", Font.ITALIC, 12));
        serverUserName.setFont(new Font("SansSerif", Font.ITALIC, 11));
        serverUserPassword.setFont(new Font("SansSerif", Font.ITALIC, 11));
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends MQServer> list, MQServer value, int index, boolean isSelected, boolean cellHasFocus) {
        // For a server titled Main with id 3, the heading reads "Main [#3]".
        serverTitle.setText(value.getTitle() + " [#" + value.getId() + "]");
        serverUrl.setText(value.getUrl());
        serverUserName.setText(value.getUserName());
        // Every character is replaced by '*', so the masked password has the same length as the
        // real one. A null password is shown as empty.
        String password = value.getUserPassword();
        serverUserPassword.setText(password == null ? "" : password.replaceAll(".","*"));

        // Both overrides are null, so a selected cell takes the list's selection colours and an
        // unselected one the list's normal colours.
        Color bgColor = null;
        Color fgColor = null;
        if(isSelected) {
            setBackground(bgColor == null ? list.getSelectionBackground() : bgColor);
            setForeground(fgColor == null ? list.getSelectionForeground() : fgColor);
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Returning the shared panel lets Swing paint it once per row with the values just set.
        return this;
    }

    class Label extends JLabel {

        /**
         * Caption label in bold 11pt SansSerif and grey (100, 100, 100), used for the Url, User
         * and Password captions.
         */
        public Label(String text) {
            super(text);
            this.setFont(new Font("SansSerif", Font.BOLD, 11));
            this.setForeground(new Color(100, 100, 100));
        }
    }
}
