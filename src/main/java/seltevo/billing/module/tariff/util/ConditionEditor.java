/*
 * Swing panel that edits one Condition through four masked text fields, one per slot of its value
 * array. setData loads a Condition into the fields, and OK writes the field values back into that
 * same Condition object as a new array. Both OK and Cancel switch the parent's CardLayout to its
 * "list" card, so the panel must sit as a card inside a JPanel that uses a CardLayout. Callers
 * read the result with getData after OK.
 */
package seltevo.billing.module.tariff.util;

import seltevo.billing.module.common.MaskInputTextField;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.help.HelpViewer;
import ru.seltevo.common.client.BGButtonPanel;

/**
 * Редактор условий для тарифных опций по диапазонам
 * часы, дни недели, дни месяца, месяца
 */
public class ConditionEditor extends JPanel
{
    private Condition condition = null;

    /**
     * The bounds match those Condition.toString passes to MaskUtils for the same slot: hours 0–24,
     * weekdays 1–7, month days 1–31, months 1–12.
     */
    private MaskInputTextField value1 = new MaskInputTextField(0, 24, 20);
    private MaskInputTextField value2 = new MaskInputTextField(1, 7, 20);
    private MaskInputTextField value3 = new MaskInputTextField(1, 31, 20);
    private MaskInputTextField value4 = new MaskInputTextField(1, 12, 20);

    private JPanel jPanel1 = new JPanel();

    public ConditionEditor()
    {
        // Layout errors are printed and swallowed, so construction never throws, though the panel
        // may then be only partly built.
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        this.setLayout(new GridBagLayout());
        jPanel1.setLayout(new GridBagLayout());

        BGButtonPanel controlPanel = new BGButtonPanel(BGButtonPanel.GLUE, BGButtonPanel.OK, BGButtonPanel.CANCEL);

        controlPanel.addActionListener(this::controlPanel_actionPerformed);

        // The fields sit above the button row; only horizontal weight is set, so extra height is
        // given to neither row.
        add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(controlPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

        jPanel1.add(new JLabel("час = "), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(value1, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        jPanel1.add(new JLabel("день недели = "), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(value2, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

        jPanel1.add(new JLabel("день месяца = "), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // GridBag places each component by its gridy, not by the order of add calls, so the month
        // label still lands in row 3 beside value4.
        jPanel1.add(new JLabel("месяц = "), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(value3, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
        jPanel1.add(value4, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
    }

    //
    // Установка данных для редактирования
    //
    public void setData(Condition aCondition)
    {
        // The Condition must be non-null and its array must hold at least four elements; the same
        // object is kept and later changed in place by OK.
        condition = aCondition;
        int[] values = condition.getValues();

        value1.setLong(values[0]);
        value2.setLong(values[1]);
        value3.setLong(values[2]);
        value4.setLong(values[3]);
    }

    public Condition getData()
    {
        return condition;
    }

    private void controlPanel_actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();

        if(BGButtonPanel.OK.getActionCommand().equals(actionCommand))
        {
            // OK builds a fresh array rather than editing the old one, then swaps it into the kept
            // Condition, so getData returns the updated object; each long from a field is narrowed
            // to int.
            int[] values = new int[4];
            values[0] = (int) value1.getLong();
            values[1] = (int) value2.getLong();
            values[2] = (int) value3.getLong();
            values[3] = (int) value4.getLong();

            condition.setValues(values);
            // Assumes the parent is a JPanel with a CardLayout holding a "list" card; otherwise
            // the casts throw ClassCastException.
            JPanel panel = (JPanel) this.getParent();
            ((CardLayout) panel.getLayout()).show(panel, "list");
        }

        // Cancel leaves the Condition untouched and only switches back to the list card.
        if(BGButtonPanel.CANCEL.getActionCommand().equals(actionCommand))
        {
            JPanel panel = (JPanel) this.getParent();
            ((CardLayout) panel.getLayout()).show(panel, "list");
        }
        else if(BGButtonPanel.HELP.getActionCommand().equals(actionCommand))
        {
            // Opens help keyed by this class name, with the top-level window as owner; that window
            // must be a JFrame for the cast to succeed.
            HelpViewer viewer = new HelpViewer((JFrame) this.getTopLevelAncestor(), ConditionEditor.class.getName());
            viewer.setVisible(true);
        }
    }
}
