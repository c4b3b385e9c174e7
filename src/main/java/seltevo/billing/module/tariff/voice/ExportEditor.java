/*
 * Swing panel that collects export options for the code tree: export everything or only the
 * subtree under the selected node, and the target file. On OK it resolves the starting prefix from
 * the tree selection and passes it to panel.saveToFile. A missing file, a missing selection or a
 * false result from saveToFile keeps the panel open; cancel or a successful export hides it.
 */
package seltevo.billing.module.tariff.voice;

import seltevo.billing.module.common.BGSelectFilePanel;
import seltevo.billing.module.tariff.voice.table.CodeNode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.TreePath;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Панель настроек экспорта данных иерархии.
 */
public class ExportEditor extends JPanel {

    /**
     * Owning configuration panel; provides the tree selection and performs the actual write in
     * saveToFile.
     */
    private ServiceConfigGeographicCode panel;
    /**
     * Both radio buttons share one ButtonGroup, so exactly one export mode is selected, with full
     * export as the default.
     */
    private JRadioButton exportAll = new JRadioButton("Экспортировать все");
    private JRadioButton exportSub = new JRadioButton("Подузлы выбранного узла");
    private BGSelectFilePanel file = new BGSelectFilePanel();
    
    public ExportEditor(ServiceConfigGeographicCode panel) {
        this.panel = panel;
        jbInit();
    }

    private void jbInit() {
        setLayout(new GridBagLayout());

        ButtonGroup group = new ButtonGroup();
        group.add(exportAll);
        group.add(exportSub);
        exportAll.setSelected(true);

        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        
        add(exportAll, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0));
        add(exportSub, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        // This strut takes all spare width (weightx 1), so the radio buttons stay packed to the
        // left.
        add(Box.createHorizontalStrut(2), new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
       
        add(file, new GridBagConstraints(0, 2, 3, 1, 1.0, 0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));
        
        add(okCancel, new GridBagConstraints(0,3, 3,1, 1.0, 0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,0,5,5), 0, 0));
        okCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopEdit(e.getActionCommand().equals("ok"));
            }
        });
    }

    public void startEdit() {
        setVisible(true);
    }

    /**
     * The file is checked first, then the tree selection, and only in subtree mode.
     */
    private void stopEdit(boolean doExport) {
        if (doExport) {
            File file = this.file.getSelectedFile();
            if (file == null) {
                ClientUtils.showErrorMessageDialog("Выберите файл!");
                return;
            } else {
                // A null prefix is what asks saveToFile to export the whole tree.
                String fromPrefix = null;
                if (exportSub.isSelected()) {
                    TreePath path = panel.getTree().getTree().getSelectionPath();
                    if (path == null) {
                        ClientUtils.showErrorMessageDialog("Не выбран узел!");
                        return;
                    } else {
                        // The last component of the selection path is the selected node itself;
                        // its prefix marks where the exported subtree starts.
                        CodeNode node = (CodeNode) path.getLastPathComponent();
                        fromPrefix = node.prefix;
                    }
                }
                // A false result returns before hiding, so the user can change options and retry.
                if (!panel.saveToFile(file, fromPrefix)) {
                    return;
                }
            }
        }
        setVisible(false);
    }

}
