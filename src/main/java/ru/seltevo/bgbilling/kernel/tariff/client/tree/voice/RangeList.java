/*
 * Builds a titled Swing panel that edits an ordered list of rounding rules, held as one
 * comma-separated string. setData splits that string into RoundListItem entries in a
 * DefaultListModel, and getData joins them back in the same order. A vertical toolbar and
 * double-clicks on the list send newItem, editItem and deleteItem commands to actionPerformed,
 * which opens the embedded RangeEditor on a fresh or the selected item. When the editor is hidden
 * again, a listener appends the pending new item, so the listItem field links the newItem command
 * to that later event.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.voice;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;

@SuppressWarnings("serial")
class RangeList
    extends JPanel
    implements ActionListener
{
    /**
     * Pending item created by newItem and appended when the editor hides; editItem clears it so
     * that an edited item, already in the model, is not added a second time.
     */
    private RoundListItem listItem;
    private DefaultListModel<RoundListItem> listModel;
    private JList<RoundListItem> list;
    private BGDialogToolBar toolBar;
    private RangeEditor editor;
    public RangeList()
    {
        listModel = new DefaultListModel<RoundListItem>();
        list = new JList<RoundListItem>(listModel);
        toolBar = new BGDialogToolBar();
        editor = new RangeEditor();
        toolBar.setDefaultButtons(this);
        toolBar.setToolBar(new String[] { "newItem", "editItem", "deleteItem" });
        toolBar.setFloatable(false);
        toolBar.setOrientation(SwingConstants.VERTICAL);
        setLayout(new GridBagLayout());
        setBorder(new BGTitleBorder(" Правила округления "));
        add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
        add(new JScrollPane(list), new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
        add(editor, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 0, 0, 0), 0, 0));

        editor.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentHidden(ComponentEvent e)
            {
                // A new rule is committed only if it has data by the time the editor hides,
                // otherwise it is dropped; the repaint refreshes the list after either kind of
                // edit.
                if (listItem != null && listItem.getData() != null)
                {
                    listModel.addElement(listItem);
                }
                list.repaint();
            }
        });

        list.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double-click goes through the same editItem command as the toolbar button.
                if (e.getClickCount() == 2)
                {
                    actionPerformed(new ActionEvent(this, 0, "editItem"));
                }
            }
        });
    }

    public void setData(String data)
    {
        listModel.clear();
        // Each comma-separated piece becomes one item, so "0:60:30,60:3600:60" gives two items; an
        // empty string still yields one item with empty data.
        String[] lines = data.split(",");
        for (int i = 0, size = lines.length; i < size; i++)
        {
            RoundListItem listItem = new RoundListItem();
            listItem.setData(lines[i]);
            listModel.addElement(listItem);
        }
        list.repaint();
    }

    public String getData()
    {
        StringBuffer result = new StringBuffer(320);
        for (int i = 0, size = listModel.getSize(); i < size; i++)
        {
            RoundListItem listItem = listModel.getElementAt(i);
            if (result.length() != 0)
            {
                result.append(",");
            }
            result.append(listItem.getData());
        }
        // An empty list serializes as a single space rather than an empty string.
        if (result.length() == 0)
        {
            result.append(" ");
        }
        return result.toString();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if ("deleteItem".equals(command))
        {
            int pos = list.getSelectedIndex();
            // A negative index means nothing is selected, so nothing is removed.
            if (pos >= 0)
                listModel.removeElementAt(pos);
        }
        else if ("editItem".equals(command))
        {
            // The local variable below shadows the field; only the field is cleared here.
            listItem = null;
            RoundListItem listItem = list.getSelectedValue();
            if (listItem != null)
            {
                editor.setData(listItem);
                editor.setVisible(true);
            }
        }
        else if ("newItem".equals(command))
        {
            listItem = new RoundListItem();
            editor.setData(listItem);
            editor.setVisible(true);
        }
    }
}
