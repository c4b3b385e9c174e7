/*
 * Option pane whose buttons are its options; its dialog is created once in the constructor and
 * handed out by getDialog. JOptionPane adds no close handling to component options, so the default
 * Apply/Cancel pair wires Cancel itself: it calls the overridable doCancel hook, disables Apply
 * and hides the dialog.
 */
package ru.seltevo.common.client;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class BGOptionPane extends JOptionPane {

    private JButton[] buttons;

    private final JDialog dialog;

    public BGOptionPane(Object message, String title) {
        this(message, title, new JButton[]{new JButton("Применить"), new JButton("Отмена")});
        buttons[1].addActionListener(e -> {
            doCancel();
            buttons[0].setEnabled(false); // блокировка кнопки Применить
            dialog.setVisible(false);
        });
    }

    public BGOptionPane(Object message, String title, JButton[] buttons) {
        this.buttons = buttons;
        
        setMessage(message);
        setMessageType(JOptionPane.PLAIN_MESSAGE);
        setOptions(buttons);

        setInitialValue(buttons[0]);
        dialog = createDialog(JOptionPane.getRootFrame(), title);
    }

    public JDialog getDialog(){
        return dialog;
    }

    protected void doCancel() {
    }
}
