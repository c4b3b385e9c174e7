/*
 * Modal dialog that asks for a reserve end date and a free-text comment. The constructor builds
 * the layout, then packs and centres the window; pack runs after jbInit, so the pack result
 * replaces the 200x50 size set there. The calendar panel reports button presses through its
 * "updateCalendar" property, and the dialog hides itself when the press is "ok" or "x". Once the
 * modal call returns, callers read getCalendar, which gives a date only for those two presses, and
 * getComment.
 */
package seltevo.billing.module.admin.resource;

import seltevo.billing.module.common.BGDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.CalendarPanel_v3;

public class SelectReserveDateDialog extends BGDialog
{
    private CalendarPanel_v3 calendarPanel = null;
    private JTextField comment = null;

    public SelectReserveDateDialog()
    {
        try
        {
            // Errors while building components are only printed, so the dialog still packs and
            // centres, possibly with parts missing.
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        pack();
        moveWindowToCenterScreen();
    }

    private void jbInit() throws Exception
    {
        JPanel jPanel1 = new JPanel( new GridBagLayout() );
        calendarPanel = new CalendarPanel_v3();
        // The calendar starts at the current date and time until setCalendar replaces it.
        calendarPanel.setCalendar( new GregorianCalendar() );
        comment = new JTextField();

        jPanel1.add(new JLabel("Комментарий:"), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 10, 5, 5 ), 0, 0 ));
        jPanel1.add(comment, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 10, 10, 20, 20 ), 0, 0 ));
        jPanel1.add(new JLabel("Выберите дату окончания резерва:"), new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 10, 5, 5 ), 0, 0 ));
        jPanel1.add(calendarPanel, new GridBagConstraints( 0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 10, 10, 20, 20 ), 0, 0 ));
        PropertyChangeListener listener = new PropertyChangeListener()
        {
            public void propertyChange( PropertyChangeEvent evt )
            {
                // Only "ok" and "x" hide the dialog, and getCalendar uses the same test, so any
                // other press leaves the dialog open.
                if(calendarPanel.getTypeButtonPress().equals("ok") || calendarPanel.getTypeButtonPress().equals("x"))
                {
                    SelectReserveDateDialog.this.setVisible(false);
                }
            }
        };

        calendarPanel.addPropertyChangeListener("updateCalendar", listener);

        setSize(200, 50);
        // Because the dialog is modal, setVisible(true) blocks the caller until this listener
        // hides the dialog.
        setModal(true);
        setTitle("Дата окончания резерва");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        getContentPane().setLayout( new GridBagLayout() );
        getContentPane().add(jPanel1, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 10, 10, 0, 0 ), 0, 0 ));
    }

    public Calendar getCalendar()
    {
        // Null means no press was recorded or the press was neither "ok" nor "x", so callers must
        // treat null as no date chosen.
        if(calendarPanel.getTypeButtonPress() != null)
        {
            if(calendarPanel.getTypeButtonPress().equals("ok") || calendarPanel.getTypeButtonPress().equals("x"))
            {
                return calendarPanel.getCalendar();
            }
        }

        return null;
    }

    public void setCalendar(Calendar calendar)
    {
        calendarPanel.setCalendar( calendar );
    }

    public String getComment()
    {
        return comment.getText();
    }

    public void setComment(String comment)
    {
        this.comment.setText( comment );
    }
}
