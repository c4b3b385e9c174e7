/*
 * A time picker made of a masked HH:mm:ss field with Ok and clear buttons, above a grid of hour
 * buttons and tabs of minute and second buttons. newTime holds the picked time. Grid buttons
 * change one part of it and refresh the field. Ok parses the field into newTime and clear sets
 * newTime to null; both fire "updateTime" so an owner such as BGTimeButton's popup can react. The
 * field is rewritten only while newTime is non-null.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class BGTimePanel
    extends JPanel
{
    private static final String ENTER = "ENTER";
    private static final String CLEAR = "CLEAR";

    /**
     * Null until setTime or Ok assigns it; the clear button returns it to null.
     */
    private LocalTime newTime = null;
    private JTabbedPane tabbedPane = null;
    private TimeField timeField = new TimeField();

    public BGTimePanel()
    {
        try
        {
            jbInit();
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }

        // Runs after layout; with newTime still null it leaves the field blank.
        updateTime();
    }

    private void jbInit()
        throws Exception
    {
        setLayout( new GridBagLayout() );

        add( getTimePanel(), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 10, 0, 10 ), 0, 0 ) );

        add( getButtonsPanel(), new GridBagConstraints( 0, 1, 1, 1, 0.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
    }

    private JPanel getTimePanel()
    {
        final Action okAction = new AbstractAction( "Ok" )
        {
            public void actionPerformed( ActionEvent e )
            {
                // A null text aborts without firing; any other text must parse as HH:mm:ss.
                String time = timeField.getText();

                if( time == null )
                    return;

                newTime = LocalTime.from( DateTimeFormatter.ofPattern( "HH:mm:ss" ).parse( time ) );

                updateTime();

                // Old true and new false always differ, so PropertyChangeSupport delivers the
                // event; listeners then read the value through getTime.
                BGTimePanel.this.firePropertyChange( "updateTime", true, false );
            }
        };

        final Action clearAction = new AbstractAction( " X " )
        {
            public void actionPerformed( ActionEvent actionEvent )
            {
                // Clearing leaves the field's text untouched; listeners see getTime return null.
                newTime = null;

                BGTimePanel.this.firePropertyChange( "updateTime", true, false );
            }
        };

        NavButton ok = new NavButton( okAction );
        // Binds Enter to Ok and Escape to clear in each button's default WHEN_FOCUSED input map,
        // so each key works only while its button has focus.
        ok.getActionMap().put( ENTER, okAction );
        ok.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), ENTER );

        NavButton clear = new NavButton( clearAction );
        clear.getActionMap().put( CLEAR, clearAction );
        clear.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), CLEAR );

        // gridx++ puts the field, Ok and clear into columns 0, 1 and 2 of one row.
        int gridx = 0;
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( timeField, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        panel.add( ok, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        panel.add( clear, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        return panel;
    }

    private JPanel getButtonsPanel()
    {
        ActionListener actionListener = actionEvent -> buttonClick( actionEvent );

        tabbedPane = new JTabbedPane();
        tabbedPane.add( getMinutePanel( actionListener ),   "Минуты" );
        tabbedPane.add( getSecondPanel( actionListener ),   "Секунды" );

        JPanel panel = new JPanel( new GridBagLayout() );

        panel.add( new JLabel( "Часы" ), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 7, 0, 0, 0 ), 0, 0 ) );

        panel.add( getHourPanel( actionListener ), new GridBagConstraints( 0, 1, 1, 1, 0.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // The tabs span both rows of column 1, beside the hour label and grid.
        panel.add( tabbedPane, new GridBagConstraints( 1, 0, 1, 2, 0.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        return panel;
    }

    private JPanel getHourPanel( ActionListener actionListener )
    {
        // Six rows of four hold hours 00 to 23; minutes and seconds use six rows of ten for 00 to
        // 59.
        JPanel panel = new JPanel( new GridLayout( 6, 4 ) );
        for( int index = 0; index < 24; index++ )
            panel.add( new TimeButton( "h", (index < 10 ? "0" : "") + String.valueOf( index ), actionListener ) );

        return panel;
    }

    private JPanel getMinutePanel( ActionListener actionListener )
    {
        JPanel panel = new JPanel( new GridLayout( 6, 10 ) );
        for( int index = 0; index < 60; index++ )
            panel.add( new TimeButton( "m", (index < 10 ? "0" : "") + String.valueOf( index ), actionListener ) );

        return panel;
    }

    private JPanel getSecondPanel( ActionListener actionListener )
    {
        JPanel panel = new JPanel( new GridLayout( 6, 10 ) );
        for( int index = 0; index < 60; index++ )
            panel.add( new TimeButton( "s", (index < 10 ? "0" : "") + String.valueOf( index ), actionListener ) );

        return panel;
    }

    public LocalTime getTime()
    {
        return newTime;
    }

    public void setTime( LocalTime localTime )
    {
        this.newTime = localTime;

        updateTime();
    }

    public BGMaskTextField getTimeField()
    {
        return timeField;
    }

    /**
     * Strips the one-letter prefix and parses the rest, so "m05" becomes withMinute(5), with 0
     * used if parsing fails, then refreshes the field. newTime must be non-null, since withHour
     * and the other setters are called on it.
     */
    private void buttonClick( ActionEvent actionEvent )
    {
        String actionCommand = actionEvent.getActionCommand();

        if( actionCommand.startsWith( "h" ) )
            newTime = newTime.withHour( Utils.parseInt( actionCommand.substring( 1 ), 0 ) );
        else if( actionCommand.startsWith( "m" ) )
            newTime = newTime.withMinute( Utils.parseInt( actionCommand.substring( 1 ), 0 ) );
        else if( actionCommand.startsWith( "s" ) )
            newTime = newTime.withSecond( Utils.parseInt( actionCommand.substring( 1 ), 0 ) );

        updateTime();
    }

    /**
     * With newTime null the field keeps its current text, so after clear the old time still shows.
     */
    private void updateTime()
    {
        if( newTime ==  null )
            return;

        timeField.setText( newTime.format( DateTimeFormatter.ofPattern( "HH:mm:ss" ) ) );
    }

    class NavButton
        extends JButton
    {
        private Font fontBold = new Font( "Dialog", Font.BOLD, 12 );

        public NavButton( Action action )
        {
            setMargin( new Insets( 2, 2, 2, 2 ) );
            setFont( fontBold );
            setAction( action );
        }
    }

    class TimeButton
        extends JButton
    {
        private Font fontPlain = new Font( "Dialog", Font.PLAIN, 10 );
        private Insets insets = new Insets( 0, 0, 0, 0 );
        /**
         * Each grid button is fixed at 26 by 20 pixels with no margin, which sets the size of the
         * grids.
         */
        private Dimension dimension = new Dimension( 26, 20 );

        TimeButton( String prefix, String text, ActionListener actionListener )
        {
            super( text );

            setFont( fontPlain );
            setMargin( insets );
            setMinimumSize( dimension );
            setPreferredSize( dimension );
            setActionCommand( prefix + text );
            addActionListener( actionListener );
        }
    }

    private class TimeField
        extends BGMaskTextField
    {
        TimeField()
        {
            // The mask has three two-character slots separated by ":". Each slot is checked by an
            // IntegerValidator of width 2, with ranges 0–23, 0–59 and 0–59.
            super( "  :  :  ", ":", new IntegerValidator( 0L, 23L, 2 ),
                new IntegerValidator( 0L, 59L, 2 ), new IntegerValidator( 0L, 59L, 2 ) );
            setHorizontalAlignment( CENTER );
        }
    }
}
