/*
 * Swing panel that edits a date period plus a list of time-limit sets, serialized as
 * "date1-date2>set%set%..." where each set is a TimeLimits string. A CardLayout switches between
 * the "list" card and the "edit" card. The list card holds the period panel, toolbar and list; the
 * edit card holds one shared TimeLimits editor. Hiding that editor writes its values into the
 * entry being edited and returns to the list. startEdit snapshots the dates and sets so that this
 * panel's Cancel can restore them; OK only hides the panel.
 */
package seltevo.billing.module.tariff.util;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class TimeLimitPeriods extends JPanel
{
    private CardLayout editorLayout = new CardLayout();

    private JPanel editor = new JPanel(editorLayout);

    private DefaultListModel<TimeLimitsValue> limitsListModel = new DefaultListModel<>();
    private JList<TimeLimitsValue> limitsList = new JList<>(limitsListModel);
    private BGControlPanelPeriod periodPanel = new BGControlPanelPeriod();

    private TimeLimits limitsEditor = new TimeLimits();
    /**
     * The entry being edited in limitsEditor; it is set by editTimeLimits and read when the editor
     * is hidden.
     */
    private TimeLimitsValue currentTimelLimitValue = null;

    /**
     * Snapshot taken by startEdit for Cancel: the joined sets and the two date strings.
     */
    private String b_value = "";
    private String b_date1 = null;
    private String b_date2 = null;


    public TimeLimitPeriods()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit()
    {
        this.setLayout(new GridBagLayout());
        add(editor, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        JScrollPane limitsScroll = new JScrollPane(limitsList);

        JPanel editorListPanel = new JPanel(new GridBagLayout());

        BGDialogToolBar toolBar = new BGDialogToolBar();

        toolBar.setDefaultButtons(this::toolBarAction);

        toolBar.setFloatable(false);
        toolBar.setOrientation(SwingConstants.VERTICAL);
        toolBar.setToolBar(new String[]{"newItem", "deleteItem", "editItem"});

        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();

        editorListPanel.add(periodPanel, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        editorListPanel.add(toolBar, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        editorListPanel.add(limitsScroll, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        editorListPanel.add(okCancel, new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

        editor.add(editorListPanel, "list");
        editor.add(limitsEditor, "edit");

        // TimeLimits hides itself on both its OK and its Cancel. On Cancel it first restores its
        // fields from its own snapshot, so saving here writes either the new values or the
        // unchanged old ones.
        limitsEditor.addComponentListener(new ComponentAdapter()
        {
            public void componentHidden(ComponentEvent e)
            {
                saveValues();
                editorLayout.show(editor, "list");
            }
        });

        okCancel.addActionListener(e ->
        {
            String command = e.getActionCommand();

            if (command != null)
            {
                if(command.equals("ok"))
                {
                    setVisible(false);
                }
                else if(command.equals("cancel"))
                {
                    // If startEdit was never called, the snapshot is the empty string and null
                    // dates, so Cancel clears the list and both dates.
                    restoreValues();
                    setVisible(false);
                }
            }
        });

        limitsList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if(e.getClickCount() == 2)
                {
                    editSelectedTl();
                }
            }
        });
    }

    /**
     * Example: "any-any>minute_0_hour_5_month_0_dayOfMonth_0_dayOfWeek_0" gives two tokens. The
     * period splits into two "any" parts, both become null in the period panel, and the rest goes
     * to loadData. A string without ">" is a single token: it leaves the period panel as it was
     * and is loaded as the sets.
     */
    public void setData(String data)
    {
        StringTokenizer st = new StringTokenizer(data, ">");

        if(st.countTokens() > 1)
        {
            String period = st.nextToken();
            String[] s = period.split("-");

            // A period without "-" clears both dates instead of leaving them as they were.
            if(s.length > 1)
            {
                if(Utils.isEmptyString(s[0]) || s[0].equals("any"))
                {
                    s[0] = null;
                }

                if(Utils.isEmptyString(s[1]) || s[1].equals("any"))
                {
                    s[1] = null;
                }

                periodPanel.setDateString1(s[0]);
                periodPanel.setDateString2(s[1]);
            }
            else
            {
                periodPanel.setDateString1("");
                periodPanel.setDateString2("");
            }
        }

        // Takes the token after the period, or the whole string when it has no ">".
        loadData(st.nextToken());
    }

    private void loadData(String data)
    {
        limitsListModel.clear();
        StringTokenizer st = new StringTokenizer(data, "%");

        // One TimeLimits serves as the parser for every token. It sets only the keys a token
        // names, and tokens made by getData name all five, so each entry gets its own values.
        TimeLimits tl = new TimeLimits();

        while(st.hasMoreTokens())
        {
            TimeLimitsValue limit = new TimeLimitsValue();
            tl.setData(st.nextToken());
            limit.setData(tl);

            limitsListModel.addElement(limit);
        }
    }

    private void toolBarAction(ActionEvent e)
    {
        String command = e.getActionCommand();

        if (command != null)
        {
            if(command.equals("newItem"))
            {
                // A new entry starts with empty data, which TimeLimits.setData turns into all-zero
                // fields. The entry stays in the list even if the editor is cancelled, and then
                // holds the zero set.
                TimeLimitsValue tl = new TimeLimitsValue();
                limitsListModel.addElement(tl);
                editTimeLimits(tl);
            }
            else if(command.equals("editItem"))
            {
                editSelectedTl();
            }
            else if(command.equals("deleteItem"))
            {
                // Deletes only when a row is selected, since getSelectedIndex gives -1 otherwise.
                int pos = limitsList.getSelectedIndex();

                if(pos >= 0)
                {
                    limitsListModel.remove(pos);
                }
            }
        }
    }

    private void editSelectedTl()
    {
        TimeLimitsValue timeLimitsValue = limitsList.getSelectedValue();

        if(timeLimitsValue != null)
        {
            editTimeLimits(timeLimitsValue);
        }
    }

    private void saveValues()
    {
        // Copies both the serialized form and the display text, then repaints, because the list
        // model is not told that the element changed.
        currentTimelLimitValue.setData(limitsEditor);
        limitsList.repaint();
    }

    private void editTimeLimits(TimeLimitsValue timeLimitsValue)
    {
        // Order matters: setData loads the fields, startEdit then snapshots them for the editor's
        // Cancel, and only then is the edit card shown.
        currentTimelLimitValue = timeLimitsValue;
        limitsEditor.setData(timeLimitsValue.getData());
        limitsEditor.startEdit();

        editorLayout.show(editor, "edit");
    }

    public String getData()
    {
        StringBuilder data = new StringBuilder(200);

        String date1 = periodPanel.getDateString1();
        String date2 = periodPanel.getDateString2();

        // Empty dates are written as "any", which setData reads back as null, so an open period
        // survives a round trip.
        data.append(Utils.isEmptyString(date1) ? "any" : date1);
        data.append("-");
        data.append(Utils.isEmptyString(date2) ? "any" : date2);

        data.append(">");

        boolean first = true;

        int size = limitsListModel.getSize();
        for(int i = 0; i < size; i++)
        {
            TimeLimitsValue limits = limitsListModel.get(i);

            if(!first)
            {
                data.append("%");
            }
            else
            {
                first = false;
            }

            data.append(limits.getData());
        }

        // если пустой - создаем нулевой набор ограничений
        if(size == 0)
        {
            // An empty list still yields one set, from a fresh editor's getData. The text after
            // ">" is therefore never empty, so setData can read it back.
            TimeLimits limits = new TimeLimits();
            data.append(limits.getData());
        }

        return data.toString();
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        String date1 = periodPanel.getDateString1();
        String date2 = periodPanel.getDateString2();

        // Empty dates show as a single space, so an open period reads "  -  ".
        sb.append(Utils.isEmptyString(date1)? " " : date1);
        sb.append(" - ");
        sb.append(Utils.isEmptyString(date2)? " " : date2);

        return sb.toString();
    }

    public void startEdit()
    {
        b_date1 = periodPanel.getDateString1();
        b_date2 = periodPanel.getDateString2();

        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // Joins the sets with "%" as getData does, but without the zero-set fallback, so an empty
        // list restores as empty.
        int size = limitsListModel.getSize();
        for(int i = 0; i < size; i++)
        {
            TimeLimitsValue limits = limitsListModel.get(i);

            if(!first)
            {
                sb.append("%");
            }
            else
            {
                first = false;
            }

            sb.append(limits.getData());
        }
        b_value = sb.toString();
    }

    private void restoreValues()
    {
        periodPanel.setDateString1(b_date1);
        periodPanel.setDateString2(b_date2);

        loadData(b_value);
    }

    private class TimeLimitsValue
    {
        /**
         * A new entry shows a blank row and carries empty data until its first save.
         */
        private String data = "";
        private String text = " ";

        public String toString()
        {
            return text;
        }

        public void setData(TimeLimits tl)
        {
            data = tl.getData();
            text = tl.toString();
        }

        public String getData()
        {
            return data;
        }
    }
}
