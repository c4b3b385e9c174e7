/*
 * Shows a dialog offering one button for each contact type the caller asks for: mobile, phone or
 * email, in the order given, plus Cancel. Clicking a type button forwards the event, whose action
 * command is that type's key, to the caller's listener and then hides the dialog. Cancel only
 * hides the dialog. Everything is built and shown inside the constructor.
 */
package ru.seltevo.bgbilling.kernel.customer.client.contact;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;

public class CustomerAddContactDialog implements ActionListener {
    private JDialog dialog;
    private ActionListener addContactListener;

    protected CustomerAddContactDialog(ActionListener addContactListener, CustomerContactType... buttonTypes) {
        this.addContactListener = addContactListener;
        int gridy = 0;

        JPanel dialogPanel = new JPanel(new GridBagLayout());
        JButton mobile = new JButton(CustomerContactType.MOBILE.description);
        JButton home = new JButton(CustomerContactType.PHONE.description);
        JButton email = new JButton(CustomerContactType.EMAIL.description);
        JButton cancel = new JButton("Отмена");

        // Only the requested types get a button, each stacked on the next grid row. Other enum
        // values fall through the switch and add nothing.
        for(CustomerContactType buttonType : buttonTypes) {
            switch (buttonType) {
                case MOBILE:
                    dialogPanel.add(mobile,  new GridBagConstraints(0, gridy++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                    break;
                case PHONE:
                    dialogPanel.add(home, new GridBagConstraints(0, gridy++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                    break;
                case EMAIL:
                    // Email has a bottom inset of 5 instead of 3.
                    dialogPanel.add(email,  new GridBagConstraints(0, gridy++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
                    break;
            }
        }

        // Passing Cancel as the only option replaces the pane's default buttons, while the type
        // buttons sit inside the message panel.
        JOptionPane pane = new JOptionPane(dialogPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, new Object[] {cancel});

        dialog = pane.createDialog("Выбор типа контакта");

        // Each action command is set to the type's key, so the listener can tell which contact
        // type was chosen.
        mobile.setActionCommand(CustomerContactType.MOBILE.key);
        mobile.addActionListener(this);
        home.setActionCommand(CustomerContactType.PHONE.key);
        home.addActionListener(this);
        email.setActionCommand(CustomerContactType.EMAIL.key);
        email.addActionListener(this);
        cancel.addActionListener(e -> dialog.setVisible(false));

        dialog.setVisible(true);
    }

    protected JDialog getAddContactDialog() {
        return dialog;
    }

    /**
     * The listener runs before the dialog is hidden.
     */
    public void actionPerformed(ActionEvent e) {
        addContactListener.actionPerformed(e);
        dialog.setVisible(false);
    }
}
