/*
 * Swing panel that creates or edits a single prefix code node in the code tree owned by
 * ServiceConfigGeographicCode. startEdit either clears the fields for a new code or fills them
 * from an existing node, then shows the panel. On OK, stopEdit checks the direction, the prefix
 * and the level pair, and copies the values into the node. It then calls panel.updateCode to
 * persist the node, and for a new node inserts it into the tree and selects it. The direction list
 * is loaded into the combo from the owning panel once, on the first startEdit, and createDest asks
 * that panel to create a new direction from the typed title.
 */
package seltevo.billing.module.tariff.voice;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.tariff.voice.table.CodeModel;
import seltevo.billing.module.tariff.voice.table.CodeNode;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Панель редактирования кода при работе с иерархией.
 */
public class CodeEditor extends JPanel {

    /**
     * Owning configuration panel; supplies the direction list, persistence through updateCode, and
     * the tree that new nodes are inserted into.
     */
    private ServiceConfigGeographicCode panel;
    private IntTextField codeField = new IntTextField();
    private BGComboBox<ComboBoxItem> destCombo = new BGComboBox<ComboBoxItem>();
    private BGTextField destField = new BGTextField();
    private IntTextField startLevel = new IntTextField();
    private IntTextField endLevel = new IntTextField();
    /**
     * Set to true after the first loadDest call and never reset in this class, so the combo is
     * filled once per editor instance.
     */
    private boolean dirListActual = false;
    /**
     * Null while a new code is being created, otherwise the tree node being edited in place;
     * stopEdit uses this to choose between insert and update.
     */
    private CodeNode node;
    
    public CodeEditor(ServiceConfigGeographicCode codeEditor) {
        this.panel = codeEditor;
        jbInit();
    }

    private void jbInit() {

        setLayout(new GridBagLayout());
        // Both level fields accept only values from 0 to 100.
        startLevel.setMinValue(0L);
        startLevel.setMaxValue(100L);
        endLevel.setMinValue(0L);
        endLevel.setMaxValue(100L);

        setBorder(new BGTitleBorder(" Редактор "));
        add(new JLabel("Код:"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(codeField, new GridBagConstraints(1, 0, 1, 1, 0.3, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        add(new JLabel("Нач. уровень:"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(startLevel, new GridBagConstraints(1, 1, 1, 1, 0.3, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        add(new JLabel("Кон. уровень:"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(endLevel, new GridBagConstraints(1, 2, 1, 1, 0.3, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        // Creates a new direction from the title typed in destField, not from the combo selection.
        JButton createDestButton = new JButton("+");
        createDestButton.setMargin(new Insets(2, 5, 2, 5));
        createDestButton.setToolTipText("Создать направление");

        add(new JLabel("Направление:"), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(destCombo, new GridBagConstraints(3, 0, 2, 1, 0.5, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        add(new JLabel("Созд. направление:"), new GridBagConstraints(2, 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(destField, new GridBagConstraints(3, 1, 1, 1, 0.5, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        add(createDestButton, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        // Fixed preferred size keeps the combo wide even when the loaded direction titles are
        // short.
        destCombo.setPreferredSize(new Dimension(300,24));

        createDestButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createDest();
            }
        });

        // OK saves through stopEdit(true); any other command from this button panel just hides the
        // editor.
        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        add(okCancel, new GridBagConstraints(0, 3, 6, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 5), 0, 0));
        okCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopEdit(e.getActionCommand().equals("ok"));
            }
        });

    }

    /**
     * Call with null to enter a new code, or with an existing tree node to edit it; the fields are
     * cleared first so nothing is left over from the previous edit.
     */
    public void startEdit(CodeNode node) {
        this.node = node;
        if (!dirListActual) {
            panel.loadDest(destCombo);
            dirListActual = true;
        }

        codeField.setText("");
        startLevel.setText("");
        endLevel.setText("");
        codeField.setEnabled(true);

        if (node != null) {
            // An existing node keeps its prefix read-only, so saving writes back the same prefix;
            // the combo entry is matched by the node's destId turned into a string, which matches
            // item objects that hold ids as strings.
            codeField.setEnabled(false);
            // установка значения
            ClientUtils.setComboBoxSelection(destCombo, String.valueOf(node.destId));
            startLevel.setText(node.levelStart);
            endLevel.setText(node.levelEnd);
            codeField.setText(node.prefix);

        }

        setVisible(true);
    }

    /**
     * A blank or whitespace-only title only shows an error; otherwise the owning panel creates the
     * direction and updates destCombo.
     */
    private void createDest() {
        String title = destField.getText();
        if (Utils.isBlankString(title)) {
            ClientUtils.showErrorMessageDialog("Введите название");
        } else {
            panel.createDest(title, destCombo);
        }
    }

    /**
     * Every validation failure returns early, which leaves the editor open with the user's input
     * intact; only cancel or a validated save reach the final hide.
     */
    private void stopEdit(boolean save) {
        if (save) {
            ComboBoxItem item = destCombo.getSelectedItem();
            if (item == null) {
                ClientUtils.showErrorMessageDialog("Выберите направление!");
                return;
            } else {
                String code = codeField.getText();
                // Combo item objects hold the direction id as a String, so it is parsed back to an
                // int here.
                int destId = Utils.parseInt((String) item.getObject());
                String title = item.toString();
                if (Utils.isBlankString(code)) {
                    ClientUtils.showErrorMessageDialog("Не введен префикс");
                    return;
                } else {
                    CodeNode parentNode = null;
                    CodeModel model = (CodeModel) panel.getTree().getTree().getModel();
                    // The container is looked up from the root by prefix only for a new code,
                    // before any node object exists; an edited node already sits in the tree.
                    if (node == null) {
                        // находим узел-контейнер, куда будем вставлять
                        parentNode = ((CodeNode) model.getRoot()).findParentNode(code);
                    }
                    // This local variable shadows the field, so the rest of the block works on
                    // either the edited node or a fresh one.
                    CodeNode node = this.node != null ? this.node : new CodeNode();
                    // XOR is true when exactly one level is filled: start "3" with an empty end
                    // gives true and an error, while both filled or both empty pass. The check
                    // runs before any field of the node is changed.
                    if (Utils.notBlankString(startLevel.getText()) ^ Utils.notBlankString(endLevel.getText())) {
                        ClientUtils.showErrorMessageDialog("Выберите либо оба уровня либо ни одного!");
                        return;
                    } else {
                        node.prefix = code;
                    }
                    node.destId = destId;
                    node.dest = title;
                    // Blank level fields are stored as empty strings, which startEdit later shows
                    // as empty again.
                    node.levelStart = startLevel.getText();
                    node.levelEnd = endLevel.getText();
                    // сохраняем код
                    if (panel.updateCode(node)) {
                        // Runs only when updateCode reports success; only a new node needs
                        // inserting under the parent found earlier, then it is expanded, selected
                        // and repainted.
                        if (this.node == null) {
                            parentNode.insertCodeNode(node);
                            // The path is built after insertion, so it holds the full chain from
                            // the root down to the new node.
                            TreePath path = new TreePath(node.getPath());
                            panel.getTree().getTree().expandPath(path);
                            panel.getTree().getTree().setSelectionPath(path);
                            panel.getTree().repaint();
                        }
                    }
                    // The tree UI is refreshed whether or not updateCode succeeded, so in-place
                    // changes to an edited node are redrawn.
                    panel.getTree().updateUI();
                }
            }
        }
        // Also reached after a failed updateCode, so the editor closes even when saving was
        // rejected.
        setVisible(false);
    }

}
