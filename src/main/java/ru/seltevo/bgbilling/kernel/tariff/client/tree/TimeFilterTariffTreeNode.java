/*
 * Edits a tariff tree node that holds a list of TimeLimits entries and, when a "time_range"
 * directory exists, one range picked from it. init looks up that directory before makeEditor
 * builds the UI, because the editor adds the range combo only when the directory is non-null. The
 * editor is a CardLayout: the "view" card holds the list, the buttons, the optional combo and
 * OK/Cancel, and editing swaps a TimeLimits component in as the "edit" card. Stored data is a hash
 * in which keys "0".."n-1" carry each entry's data string and "time_range" carries the chosen
 * directory id.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.tariff.util.TimeLimits;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.model.IdTitle;

public class TimeFilterTariffTreeNode extends DefaultTariffTreeNode {
    private JPanel _editor = new JPanel();
    private JLabel _view = new JLabel();

    private DefaultListModel<TimeLimits> _listModel = new DefaultListModel<>();
    private JList<TimeLimits> _limitList = new JList<>(_listModel);

    private BGComboBox<IdTitle> timeRange;

    private CardLayout cardLayout = new CardLayout();

    /**
     * When null, the combo is never built and every step that reads or writes "time_range" is
     * skipped.
     */
    private Directory timeRangesDir;

    public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent,
                     Map<Integer, List<Element>> childsArray) {
        super.init(id, mtree, type, tree, config, parent, childsArray);

        timeRangesDir = getDirManager().getDirectory("time_range");

        makeEditor();
    }

    private void makeEditor() {
        _editor.setLayout(cardLayout);
        JPanel listPanel = new JPanel();
        // The "view" name is what the hide listener in editTimeLimits switches back to.
        _editor.add(listPanel, "view");
        listPanel.setLayout(new GridBagLayout());

        JScrollPane scroll = new JScrollPane();
        scroll.getViewport().add(_limitList);
        listPanel.add(scroll, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.SOUTH,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JPanel editButtons = new JPanel();
        JButton addBut = new JButton("Добавить");
        JButton delBut = new JButton("Удалить");
        JButton editBut = new JButton("Редактировать");
        editButtons.add(addBut);
        editButtons.add(delBut);
        editButtons.add(editBut);

        addBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The new entry joins the model before editing, but it reaches stored data only
                // when OK serializes the model; Cancel's loadData rebuilds the list and drops it.
                TimeLimits tl = new TimeLimits();
                _listModel.addElement(tl);
                editTimeLimits(tl);
            }
        });

        editBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editSelectedTl();
            }
        });

        delBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedIndex returns -1 when nothing is selected, so the click then does
                // nothing.
                int pos = _limitList.getSelectedIndex();
                if (pos >= 0) {
                    _listModel.removeElementAt(pos);
                }
            }
        });

        _limitList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editSelectedTl();
                }
            }
        });

        listPanel.add(editButtons,
            new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        if (timeRangesDir != null) {
            JPanel setRangePanel = new JPanel(new GridBagLayout());
            timeRange = new BGComboBox<>();
            buildDirectoryCombo(timeRangesDir, timeRange);

            // A "-- нет --" item with id 0 is put first, so id 0 means no range: loadData falls
            // back to 0 and updateView prints nothing for it.
            IdTitle di = new IdTitle();
            di.setId(0);
            di.setTitle("-- нет --");
            timeRange.insertItemAt(di, 0);

            JPanel dirPanel = getDirectoryAddPanel(timeRangesDir, timeRange, true);

            setRangePanel.add(new JLabel("Уст. диапазон: "), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            setRangePanel.add(timeRange, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
            setRangePanel.add(dirPanel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

            listPanel.add(setRangePanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        }

        BGButtonPanelOkCancel yesNoPane = new BGButtonPanelOkCancel();
        listPanel.add(yesNoPane,
            new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));

        yesNoPane.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String command = e.getActionCommand();
                if (command != null) {
                    // Order matters: serializeData copies the model and combo into the hash before
                    // saveData stores it, and updateView then rebuilds the label from the same
                    // state.
                    if (command.equals("ok")) {
                        serializeData();
                        saveData();
                        updateView();
                        tree.updateTree();
                        tree.getViewableTree().stopEditing();
                    } else if (command.equals("cancel")) {
                        // Reloading from the stored hash discards any unsaved list or combo
                        // changes.
                        loadData();
                        tree.getViewableTree().stopEditing();
                    }
                }
            }
        });
    }

    /**
     * New data is parsed into the list and combo first, then the label is rebuilt from them.
     */
    public void setData(String data) {
        super.setData(data);
        loadData();
        updateView();
    }

    private void editSelectedTl() {
        TimeLimits tl = _limitList.getSelectedValue();
        if (tl != null) {
            editTimeLimits(tl);
        }
    }

    /**
     * Shows the entry's own component as the "edit" card; when that component is hidden, the
     * layout flips back to "view".
     */
    private void editTimeLimits(TimeLimits tl) {
        tl.startEdit();
        _editor.add(tl, "edit");
        cardLayout.show(_editor, "edit");

        tl.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                cardLayout.show(_editor, "view");
            }
        });
    }

    protected void loadData() {
        // Clearing first keeps repeated loads from piling up duplicate entries.
        _listModel.removeAllElements();
        Map<String, String> data = getDataInHash();
        for (String key : data.keySet()) {
            String value = data.get(key);

            // Only keys that parse as non-negative integers become entries; "time_range" parses to
            // the -1 fallback and is skipped, so {"0":a,"1":b,"time_range":"3"} yields two
            // entries.
            if (Utils.parseInt(key, -1) >= 0) {
                TimeLimits tl = new TimeLimits();
                tl.setData(value);
                _listModel.addElement(tl);
            }
        }

        if (timeRangesDir != null) {
            // A missing or unparseable value selects id 0, the no-range item.
            setDirectoryItemSelection(timeRange, Utils.parseInt(data.get("time_range"), 0));
        }
    }

    /**
     * Keys are renumbered by list position, so after deleting the middle of three entries the
     * remaining two are stored as "0" and "1" with no gap; the whole hash is replaced.
     */
    protected void serializeData() {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < _listModel.getSize(); i++) {
            String key = String.valueOf(i);
            TimeLimits tl = _listModel.getElementAt(i);
            data.put(key, tl.getData());
        }

        if (timeRangesDir != null) {
            data.put("time_range", String.valueOf(getIdFromDirectoryCombo(timeRange)));
        }

        setDataInHash(data);
    }

    private void updateView() {
        // Because the buffer never starts empty, every entry gets a line break before it.
        StringBuffer text = new StringBuffer("<html>Набор ограничений:");
        int size = _listModel.getSize();
        for (int i = 0; i < size; i++) {
            TimeLimits tl = _listModel.getElementAt(i);
            if (text.length() != 0) {
                text.append("<br>");
            }

            text.append(tl.toString());
        }

        if (timeRangesDir != null) {
            IdTitle di = timeRange.getSelectedItem();
            // Id 0 (no range) adds nothing; otherwise the title follows an escaped ">>>>" marker
            // on its own line.
            if (di.getId() != 0) {
                text.append("<br>&gt;&gt;&gt;&gt; ").append(di.getTitle());
            }
        }

        _view.setText(text.toString());
    }

    @Override
    protected JPanel getEditorPanel() {
        // This returns an empty panel; the working editor is _editor, handed out by getEditor.
        return new JPanel();
    }

    public Component getView() {
        return _view;
    }

    public Component getEditor() {
        return _editor;
    }

    public void serializeToXML(Element el) {
        super.serializeToXML(el);
        // The node's entire hash, as its data string, goes into one "data" attribute before the
        // children are written.
        el.setAttribute("data", getData());
        serializeChildsToXML(el);
    }

    public void loadFromXML(Element el) {
        String data = el.getAttribute("data");
        // An empty attribute leaves the current data unsaved and untouched, but children are still
        // loaded.
        if (data.length() > 0) {
            setData(String.valueOf(data));
            saveData();
        }
        loadChildsFromXML(el);
    }
}
