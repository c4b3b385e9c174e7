/*
 * Dialog owned by the shared root frame that shows a scrollable text pane above a close button.
 * Callers fill the pane through getTextArea and may change its content type, as the memory panel
 * does for HTML. Enter triggers the close button, and closing it either way disposes the dialog.
 */
package ru.seltevo.common.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Диалог просмотра/редактирования текстовых данных
 */
public class BGTextDialog extends JDialog {
    private JTextPane jTextArea = new JTextPane();

    public BGTextDialog() {
        super(JOptionPane.getRootFrame());

        // добавляем кнопку закрытия
        JButton buttonOk = new JButton("Закрыть");
        buttonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });

        // добавляем компоненты и границы
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(new JScrollPane(jTextArea), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        getContentPane().add(buttonOk, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        getRootPane().setDefaultButton(buttonOk);
        // The preferred size is set before pack so the window opens at 640x480, and centring then
        // uses that packed size.
        setPreferredSize(new Dimension(640, 480));
        pack();
        setLocationRelativeTo(JOptionPane.getRootFrame());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * Returns the pane itself, so text set on it shows directly in the dialog.
     */
    public JTextPane getTextArea() {
        return jTextArea;
    }
}
