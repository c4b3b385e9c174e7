/*
 * Swing panel that collects code import settings and passes the text to the owning panel's
 * loadFromFile. The text comes either from a file read as UTF-8 or from a text area that startEdit
 * fills with the current clipboard text. Two check boxes choose whether new codes are added and
 * existing ones updated, and an optional prefix is passed along as typed. After a successful
 * import, panel.setData reloads the owning panel's data. The panel hides on cancel and after any
 * import attempt that got its source text; only a missing file or a read error keep it open.
 */
package seltevo.billing.module.tariff.voice;

import seltevo.billing.module.common.BGSelectFilePanel;
import seltevo.billing.module.common.IntTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Панель настроек импорта кодов геогр. иерархии.
 */
public class ImportEditor extends JPanel {

    /**
     * Owning configuration panel; performs the import through loadFromFile and reloads its data
     * through setData.
     */
    private ServiceConfigGeographicCode panel;
    /**
     * The source radio buttons share one ButtonGroup, and reading from a file is the default.
     */
    private JRadioButton fileSource = new JRadioButton("из файла");
    private JRadioButton clipSource = new JRadioButton("буфер обмена");
    private JCheckBox addNew = new JCheckBox("добавлять новые");
    private JCheckBox updateExist = new JCheckBox("обновлять существующие");
    private JTextArea clipArea = new JTextArea();
    /**
     * Its text is passed to loadFromFile exactly as entered, so a blank field gives an empty
     * string.
     */
    private IntTextField prefix = new IntTextField();
    private BGSelectFilePanel fileSelect = new BGSelectFilePanel();
    
    public ImportEditor(ServiceConfigGeographicCode panel) {
        this.panel = panel;
        jbInit();
    }

    private void jbInit() {
        setLayout(new GridBagLayout());

        ButtonGroup sourceGroup = new ButtonGroup();
        sourceGroup.add(fileSource);
        sourceGroup.add(clipSource);
        fileSource.setSelected(true);
        // The text area starts disabled; the clipboard source still reads whatever text it holds.
        clipArea.setEnabled(false);
     
        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();

        add(new JLabel("Взять данные: "), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0));
        add(fileSource, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(clipSource, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0));

        add(new JLabel("Опции импорта: "), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(addNew, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0));
        add(updateExist, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0));
        
        add(new JLabel("Файл:"), new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(fileSelect, new GridBagConstraints(1, 2, 2, 1, 1.0, 0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));

        add(new JLabel("Добавить префикс:"), new GridBagConstraints(0, 3, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
        add(prefix, new GridBagConstraints(1, 3, 2, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 5, 0, 3), 0, 0));

        JScrollPane clipScroll = new JScrollPane(clipArea);
        clipScroll.setMinimumSize(new Dimension(100, 300));
        clipScroll.setPreferredSize(new Dimension(100, 300));

        add(new JLabel("Содержимое буфера:"), new GridBagConstraints(0, 4, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(clipScroll, new GridBagConstraints(0, 5, 3, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        
        add(okCancel, new GridBagConstraints(0,6, 3,1, 1, 0, 
               GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5), 0, 0));
        okCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopEdit(e.getActionCommand().equals("ok"));
            }
        });
    }

    /**
     * The clipboard is read again each time the panel opens, so the area shows the current
     * clipboard text. On any failure it keeps the text from the previous opening.
     */
    public void startEdit() {
        try {
            // The cast is valid because stringFlavor data is returned as a String.
            clipArea.setText((String)getToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        } catch (Exception ex) {
            // в буфере нет текста - оставляем поле как есть
        }
        setVisible(true);
    }

    /**
     * The option flags are read once here, before the source is resolved, and the same values go
     * to loadFromFile whichever source is used.
     */
    private void stopEdit(boolean doImport) {
        if (doImport) {
            String data = null;
            boolean addNew = this.addNew.isSelected();
            boolean updateExist = this.updateExist.isSelected();
            if (fileSource.isSelected()) {
                File file = fileSelect.getSelectedFile();
                if (file == null) {
                    ClientUtils.showErrorMessageDialog("Выберите файл!");
                    return;
                }
                // байтовый поток читаем
                try {
                    // The whole file is read as bytes and decoded as UTF-8; any I/O or decoding
                    // exception shows its message and keeps the panel open.
                    data = new String(Utils.readByBlock(new FileInputStream(file)), "UTF-8");
                } catch (Exception ex) {
                    // The dialog shows only the exception message, which can be null for some
                    // exception types.
                    ClientUtils.showErrorMessageDialog("Ошибка: " + ex.getMessage());
                    return;
                }
            } else {
                // Clipboard mode uses the text area content as it stands, as filled by the last
                // startEdit.
                data = clipArea.getText();
            }
            // производим импорт
            if (this.panel.loadFromFile(data, prefix.getText(), addNew, updateExist)) {
                // обновляем данные панели
                this.panel.setData();
                setVisible(false);
            }
        }
        // Also reached when loadFromFile returns false, so a rejected import closes the panel too,
        // without calling setData.
        setVisible(false);
    }

}
