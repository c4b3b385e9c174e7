/*
 * A toggle button that shows a time as HH:mm:ss and, when pressed, opens a popup BGTimePanel below
 * itself. Opening registers the button as a property and popup-menu listener. An "updateTime"
 * event from the panel hides the popup, copies the panel's time into the button, and refires
 * "popupVisible" and "updateTime" to the button's own listeners. Hiding the popup unregisters both
 * listeners. The popup is created on first use and reused.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.LookAndFeelUtils;

public class BGTimeButton
    extends JToggleButton
    implements PropertyChangeListener, PopupMenuListener
{
    /**
     * Holds the previous value, set in setTime, and reported as the old value of the refired
     * "updateTime" event.
     */
    private LocalTime oldTime = null;
    private LocalTime newTime = null;
    private int columns = 0;
    private int columnWidth = 0;
    private Popup popup = null;

    public BGTimeButton()
    {
        try
        {
            setMargin( new Insets( 2, 5, 2, 5 ) );
            setColumns( 6 );
            jbInit();
            setFocusPainted( true );
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    private void jbInit()
    {
        setActionCommand( "popup" );

        // Any press opens the popup; popupMenuWillBecomeInvisible later clears the toggle's
        // selected and pressed state.
        addActionListener( e -> setPopupVisible( true ) );
    }

    public void setPopupVisible( boolean visible )
    {
        if( visible )
        {
            // Seeds the panel with the current time when no time is set, and calls setTime only
            // when the value differs.
            LocalTime time = newTime != null ? newTime : LocalTime.now();

            if( getPopup().getTime() == null || !time.equals( getPopup().getTime() ) )
                getPopup().setTime( time );

            // These listeners are removed in popupMenuWillBecomeInvisible, so each opening
            // registers them once.
            getPopup().timePanel.addPropertyChangeListener( this );
            getPopup().addPopupMenuListener( this );
            getPopup().show( this, 0, getHeight() + 1 );

            // Moves keyboard focus into the popup's time field, to its child at index 1.
            Component comp = getPopup().timePanel.getTimeField().getComponent( 1 );
            if( comp != null )
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().downFocusCycle();

                comp.requestFocus();
            }
        }
        else
            getPopup().setVisible( false );
    }

    public void setTime( LocalTime localTime )
    {
        oldTime = newTime == null ? null : newTime;

        setOnlyTime( localTime );
    }

    public LocalTime getTime()
    {
        return newTime;
    }

    /**
     * Accepts only HH:mm:ss text. Anything that fails to parse, such as "12:30" or null, sets the
     * time to null and the label to "".
     */
    public void setText( String text )
    {
        try
        {
            setTime( LocalTime.from( DateTimeFormatter.ofPattern( "HH:mm:ss" ).parse( text ) ) );
        }
        catch( Exception e )
        {
            setTime( null );
        }
    }

    private void setOnlyTime( LocalTime localTime )
    {
        this.newTime = localTime;

        if( localTime != null )
            super.setText( DateTimeFormatter.ofPattern( "HH:mm:ss" ).format( localTime ) );
        else
            super.setText( "" );
    }

    private Popup getPopup()
    {
        if( popup == null )
            popup = new Popup();

        return popup;
    }

    public int getColumns()
    {
        return columns;
    }

    public void setColumns( int columns )
    {
        int oldVal = this.columns;

        if( columns != oldVal )
        {
            this.columns = columns;

            invalidate();
        }
    }

    /**
     * The width of 'm' is measured once and cached, so later font changes do not alter it.
     */
    protected int getColumnWidth()
    {
        if( columnWidth == 0 )
        {
            FontMetrics metrics = getFontMetrics( getFont() );

            columnWidth = metrics.charWidth( 'm' );
        }

        return columnWidth;
    }

    /**
     * The width follows the column count. For example, 6 columns with a 9 px 'm' give 54 px plus
     * the insets, which include the 5 px side margins. The height is fixed by the look-and-feel
     * button height.
     */
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();

        if( columns != 0 )
        {
            Insets insets = getInsets();

            size.width = columns * getColumnWidth() +
                insets.left + insets.right;
        }

        size.height = LookAndFeelUtils.BUTTON_HEIGHT.get();

        return size;
    }

    /**
     * Minimum equals preferred, so layouts cannot shrink the button.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent )
    {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent )
    {
        getModel().setSelected( false );
        getModel().setPressed( false );

        getPopup().timePanel.removePropertyChangeListener( this );
        getPopup().removePopupMenuListener( this );
    }

    public void popupMenuCanceled( PopupMenuEvent popupMenuEvent )
    {
    }

    public void propertyChange( PropertyChangeEvent propertyChangeEvent )
    {
        String propertyName = propertyChangeEvent.getPropertyName();

        // Only the panel's "updateTime" event is handled; a null panel time, left after the clear
        // button, clears the button too.
        if( "updateTime".equals( propertyName ) )
        {
            setPopupVisible( false );

            LocalTime newTime = null;

            if( getPopup().getTime() != null )
                newTime = getPopup().getTime();

            setTime( newTime );

            firePropertyChange( "popupVisible", true, false );
            // The old value is the time before this change, captured by setTime just above.
            firePropertyChange( "updateTime", oldTime, newTime );
        }
    }

    /**
     * Wraps one BGTimePanel and forwards getTime and setTime to it.
     */
    class Popup
        extends JPopupMenu
    {
        private BGTimePanel timePanel = new BGTimePanel();

        public Popup()
        {
            try
            {
                timePanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
                add( "Center", timePanel );
            }
            catch( Exception ex )
            {
                ClientUtils.showErrorMessageDialog( ex );
            }
        }

        public LocalTime getTime()
        {
            return timePanel.getTime();
        }

        public void setTime( LocalTime localTime )
        {
            timePanel.setTime( localTime );
        }
    }
}
