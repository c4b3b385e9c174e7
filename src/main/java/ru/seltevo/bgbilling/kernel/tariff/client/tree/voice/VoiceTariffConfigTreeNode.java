/*
 * Provides the tariff-tree node that edits voice billing parameters, stored in the node's data as
 * one semicolon-separated string. loadData parses that string into two check boxes, two integer
 * fields and the RangeList of rounding rules, and serializeData writes the same five fields back
 * in the same order. The editor panel is built lazily on the first getEditor call, after its
 * controls have been filled from the data. Its OK button serializes and saves, and either button
 * ends tree editing. XML export and import carry the whole string in a single data attribute.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.voice;

import seltevo.billing.module.common.IntTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public
    class VoiceTariffConfigTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * Built once by getEditor; while it is null the controls have not yet been filled from the
     * data.
     */
    private JPanel editor;
    private RangeList roundList;
    private JCheckBox useRound, useForAuth;
    private JLabel view;
    private IntTextField scale, freeLimit;

    public
        VoiceTariffConfigTreeNode()
    {
        // Controls are created empty here and are filled only by loadData.
        roundList = new RangeList();
        useRound = new JCheckBox();
        useForAuth = new JCheckBox();
        view = new JLabel(getLabelText());
        scale = new IntTextField(7);
        freeLimit = new IntTextField(7);
        view.setIcon(ClientUtils.getIcon("config"));
    }

    public
        Component getView()
    {
        return view;
    }

    protected
        String getLabelText()
    {
        return "Параметры тарификации";
    }

    protected
        void loadData()
    {
        String data = getData();
        String[] parts = data.split(";");
        // Field order is auth flag, free limit, rounding rules, scale, replace flag, e.g.
        // "1;10;0:60:30;2;1". The last two fields are optional, so a three-part string still loads
        // and leaves scale and the replace box as they were.
        if (parts.length >= 3)
        {
            useForAuth.setSelected(parts[0].equals("1"));
            freeLimit.setText(parts[1]);
            roundList.setData(parts[2]);
            if (parts.length > 3)
            {
                scale.setText(parts[3]);
            }
            if (parts.length > 4)
            {
                useRound.setSelected(parts[4].equals("1"));
            }
        }
        else
        {
            // Fewer than three parts, as with an empty string that splits to a single part, resets
            // every control to its default.
            useRound.setSelected(false);
            useForAuth.setSelected(false);
            freeLimit.setText("0");
            scale.setText("");
            roundList.setData("");
        }
    }

    protected
        void serializeData()
    {
        // All five fields are always written, with both flags as 1 or 0, in the order loadData
        // expects.
        StringBuffer result = new StringBuffer(300);
        result.append(useForAuth.isSelected() ? "1" : "0");
        result.append(";");
        result.append(freeLimit.getText());
        result.append(";");
        result.append(roundList.getData());
        result.append(";");
        result.append(scale.getText());
        result.append(";");
        result.append(useRound.isSelected() ? "1" : "0");
        setData(result.toString());
    }

    public Component getEditor()
    {
        // The controls are filled from the data only on this first call; later calls return the
        // cached panel as it stands.
        if (editor == null)
        {
            loadData();
            createEditorPanel();
        }
        return editor;
    }

    private
        void createEditorPanel()
    {
        // Each label goes in column 0 and its control in column 1; the post-increment on the
        // control's row moves the next pair down one row.
        int gridy = 0;
        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.add(
            new JLabel("Бесплатный порог:"),
            new GridBagConstraints(
                0,
                gridy,
                1,
                1,
                0,
                0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0,
                0));
        topPanel.add(
            freeLimit,
            new GridBagConstraints(
                1,
                gridy++,
                1,
                1,
                0,
                0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 4, 0, 0),
                0,
                0));

        topPanel.add(
            new JLabel("Округлять стоимость до знака:"),
            new GridBagConstraints(
                0,
                gridy,
                1,
                1,
                0,
                0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0,
                0));
        topPanel.add(
            scale,
            new GridBagConstraints(
                1,
                gridy++,
                1,
                1,
                0,
                0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 4, 0, 0),
                0,
                0));

        topPanel.add(
            new JLabel("Учитывать округление при авторизации:"),
            new GridBagConstraints(
                0,
                gridy,
                1,
                1,
                1,
                0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0,
                0));
        topPanel.add(
            useForAuth,
            new GridBagConstraints(
                1,
                gridy++,
                1,
                1,
                0,
                0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0,
                0));

        topPanel.add(
            new JLabel("Заменять длительность на округленную:"),
            new GridBagConstraints(
                0,
                gridy,
                1,
                1,
                1,
                0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0,
                0));
        topPanel.add(
            useRound,
            new GridBagConstraints(
                1,
                gridy++,
                1,
                1,
                0,
                0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0,
                0));

        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        // OK stores the edited values into the node data and saves them; any command, cancel
        // included, then ends editing and refreshes the tree.
        okCancel.addActionListener(e -> {
            String command = e.getActionCommand();
            if (command.equals("ok"))
            {
                serializeData();
                saveData();
            }
            tree.getViewableTree().stopEditing();
            tree.updateTree();
        });

        editor = new JPanel(new GridBagLayout());
        editor.setMinimumSize(new Dimension(400, 300));
        editor.setPreferredSize(new Dimension(400, 300));
        editor.add(
            topPanel,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1,
                0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5),
                0,
                0));
        editor.add(
            roundList,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                1,
                1,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 5),
                0,
                0));
        editor.add(
            okCancel,
            new GridBagConstraints(
                0,
                2,
                1,
                1,
                1,
                0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5),
                0,
                0));
    }

    protected JPanel getEditorPanel()
    {
        // getEditor only ever returns the JPanel built in createEditorPanel.
        return (JPanel)getEditor();
    }

    public void serializeToXML(Element element)
    {
        super.serializeToXML(element);
        // The raw data string is exported unchanged, so import needs no parsing.
        element.setAttribute("data", getData());
        serializeChildsToXML(element);
    }

    public void loadFromXML(Element element)
    {
        String data = element.getAttribute("data");
        // getAttribute returns an empty string for a missing attribute, in which case the stored
        // data is left as it was; children are loaded in either case.
        if (data.length() > 0)
        {
            setData(data);
            saveData();
        }
        loadChildsFromXML(element);
    }
}
