/*
 * Browses and edits the value lists of tariff directories. A subclass fills the combo box through
 * addDirs, and picking an entry loads that directory's items into the list. Delete, rename and add
 * act on the selected directory and then reload the list. All editing goes through a single inline
 * editor: editItem or newItem records the mode, and the editor's action applies it. A
 * case-insensitive substring search walks the list from a remembered position, so repeated "find
 * next" clicks step through the matches.
 */
package seltevo.billing.module.services;

import seltevo.billing.module.common.BGControlPanelStringInput;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.ListUI;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.IdTitle;

public abstract class ServiceModuleDirectories extends ServiceConfigTabbedPanel {

    /**
     * The directory chosen in the combo, null until the first selection. All deletes, renames and
     * adds go to it.
     */
    private Directory _selectedDir;
    /**
     * editMode is -1 before any edit, 1 for renaming the selected item and 0 for adding a new one.
     * currentFindPos is the index last examined by find, where -1 means start from the top.
     */
    private
    int editMode = -1, currentFindPos = -1;

    JComboBox<Directory> directoriesCombo = new JComboBox<>();
    BGControlPanelStringInput editor = new BGControlPanelStringInput();

    BGUList<IdTitle> dir = new BGUList<>();
    JTextField findText_TF = new JTextField(30);

    public ServiceModuleDirectories() {
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Each combo change swaps the current directory and reloads the item list.
        directoriesCombo.addActionListener(e -> {
            _selectedDir = (Directory) directoriesCombo.getSelectedItem();
            loadDirData();
        });
        dir.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click opens the editor in rename mode for the selected item.
                if (e.getClickCount() == 2)
                    editItem();
            }
        });
        editor.setVisible(false);
        editor.setActionListener(e -> editorAction(e));

        ClientUtils.addShowCodeListener(dir);
    }

    private void jbInit() throws Exception {
        editor.setBorder(new BGTitleBorder(" Редактор "));
        findText_TF.setHorizontalAlignment( SwingConstants.CENTER );
        JButton findButton = new JButton();
        findButton.setText("Найти");
        // Plain find resets the position so the search restarts at index 0, while "find next"
        // continues after the last examined index.
        findButton.addActionListener(e -> {
            currentFindPos = -1;
            find();
        });

        JButton findMore = new JButton();
        findMore.setText("Найти далее");
        findMore.addActionListener(e -> {
            find();
        });

        JPanel jPanel1 = new JPanel( new GridBagLayout() );
        jPanel1.setBorder( new BGTitleBorder( " Текущий справочник " ) );
        jPanel1.add(directoriesCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        JPanel jPanel2 = new JPanel( new GridBagLayout() );
        jPanel2.setBorder( new BGTitleBorder( " Поиск " ) );
        jPanel2.add(findText_TF, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 0 ), 0, 0));
        jPanel2.add(findButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        jPanel2.add(findMore, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(jPanel2, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));

        setLayout( new GridBagLayout() );
        add(panel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(new JScrollPane(dir), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0));
        add(editor, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void deleteItem() {
        IdTitle di = dir.getSelectedValue();

        // Nothing happens without a selection or if the user declines. After a removal the list is
        // reloaded from the directory.
        if (di != null && JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить элемент?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            _selectedDir.removeValue(di.getId());
            loadDirData();
        }
    }

    @Override
    public void editItem() {
        IdTitle di = dir.getSelectedValue();

        if (di != null) {
            // Mode 1 means the editor's next action renames whichever item is selected at that
            // moment. Changing the selection before confirming therefore renames the other item.
            editMode = 1;
            editor.setValue(di.getTitle());
            editor.setVisible(true);
        }
    }

    @Override
    public void newItem() {
        // Adding does not depend on the list selection.
        editMode = 0;
        editor.setVisible(true);
    }

    @Override
    public void setData() {
        // Only the combo contents are refreshed here; the item list follows from the combo's
        // action listener.
        addDirs(directoriesCombo);
    }

    private void loadDirData() {
        if(_selectedDir != null)
            dir.setData(_selectedDir.getItems());
    }

    private void editorAction(ActionEvent e) {
        String text = editor.getValue();

        IdTitle di = dir.getSelectedValue();

        // Renaming requires a selected item, so in mode 1 with nothing selected no change is
        // written. The list is reloaded afterwards in every mode.
        if (di != null && editMode == 1) {
            _selectedDir.renameValue(di.getId(), text);
        } else if (editMode == 0) {
            _selectedDir.addValue(text);
        }

        loadDirData();
    }

    protected abstract void addDirs(JComboBox<Directory> directories);

    public void find() {
        int size = dir.getModel().getSize();
        String findStr = findText_TF.getText().trim().toLowerCase();
        IdTitle item = null;
        ListUI ui = dir.getUI();

        // A query that is empty after trimming, or an empty list, leaves the selection and the
        // position unchanged.
        if (findStr.length() > 0 && size > 0) {
            find:
            {
                // currentFindPos advances on every row examined, not only on matches. With titles
                // Alpha, Beta, Alphabet and query "alp", the first search stops at 0, and "find
                // next" skips 1 and stops at 2. Another "find next" starts at 3 and finds nothing
                // until plain find resets the position.
                for (int i = currentFindPos + 1; i < size; i++) {
                    currentFindPos = i;
                    item = dir.getModel().getElementAt( i );
                    if (item.getTitle().toLowerCase().indexOf(findStr) >= 0) {
                        dir.setSelectedIndex(i);
                        // Scrolls the matching row's cell bounds into view. The labelled break
                        // then leaves the loop, so the position stays on the match.
                        dir.scrollRectToVisible(ui.getCellBounds(dir, i, i));
                        break find;
                    }
                }
            }
        }
    }
}
