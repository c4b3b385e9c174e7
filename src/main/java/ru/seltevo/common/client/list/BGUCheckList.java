/*
 * Shows Id items as a scrollable list of check boxes with buttons to check all, clear and invert.
 * Each row's tick is kept in a private wrapper, not in the JList selection, which only marks the
 * row under the keyboard cursor. Clicks and the space key reach a CheckListener that flips the
 * tick; in single mode that listener unchecks every row before checking a new one, and the button
 * panel is hidden. Toggles, button actions, setSelected and setData then fire the "itemChange"
 * property event with differing old and new values, so it is delivered, and the getters read the
 * ticks back as items, ids or a bit mask.
 */
package ru.seltevo.common.client.list;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

public class BGUCheckList< I extends Id > extends JPanel {

    /**
     * Pairs a data item with its tick; new items start unchecked because the boolean defaults to
     * false.
     */
    private class ListItem {
        I item;
        boolean selected;

        void invertSelected() {
            selected = !selected;
        }

        /**
         * The check box label: the title for IdTitle items, otherwise String.valueOf, which prints
         * "null" for a null item.
         */
        @Override
        public String toString() {
            if( item instanceof IdTitle )
                return ((IdTitle) item).getTitle();
            return String.valueOf( item );
        }
    }

    /**
     * Holds the wrappers in display order; the getters, the toggles and the renderer all index
     * into this model.
     */
    private volatile DefaultListModel< ListItem > listModel = new DefaultListModel<>();
    private final JList< ? extends ListItem > list = new JList<>( listModel );

    /**
     * One row whose columns grow as buttons are added, 5 pixels apart; it is hidden in single
     * mode.
     */
    private JPanel panel = new JPanel( new GridLayout( 1, 0, 5, 0 ) );

    private BGButton buttonInvertSelect = new BGButton();
    private BGButton buttonClearSelect = new BGButton();
    private BGButton buttonAllSelect = new BGButton();

    public BGUCheckList() {
        this( false );
    }

    public BGUCheckList( boolean single ) {
        super( new GridBagLayout() );

        // The list takes all extra space (weights 1 and 1, fill BOTH) in row 0, while the button
        // row below keeps its preferred size.
        add( new JScrollPane( list ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        buttonAllSelect.setActionCommand( "all" );
        buttonAllSelect.setMargin( new Insets( 2, 2, 2, 2 ) );
        buttonAllSelect.setText( "Все" );
        buttonAllSelect.addActionListener( new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed( java.awt.event.ActionEvent actionEvent ) {
                buttonAllSelect_actionPerformed( actionEvent );
            }
        } );

        buttonClearSelect.setActionCommand( "clear" );
        buttonClearSelect.setMargin( new Insets( 2, 2, 2, 2 ) );
        buttonClearSelect.setText( "Сброс" );
        buttonClearSelect.addActionListener( new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed( java.awt.event.ActionEvent actionEvent ) {
                buttonClearSelect_actionPerformed( actionEvent );
            }
        } );

        buttonInvertSelect.setMargin( new Insets( 2, 2, 2, 2 ) );
        buttonInvertSelect.setText( "Инверт." );
        buttonInvertSelect.addActionListener( new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed( java.awt.event.ActionEvent actionEvent ) {
                buttonInvertSelect_actionPerformed( actionEvent );
            }
        } );

        panel.add( buttonAllSelect );
        panel.add( buttonClearSelect );
        panel.add( buttonInvertSelect );

        add( panel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 5, 0, 0, 0 ), 0, 0 ) );

        list.setCellRenderer(new CheckListCellRenderer());
        // Single selection limits the highlighted cursor row that the space key toggles; it does
        // not limit how many rows are ticked.
        list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        if( single ) {
            // The anonymous listener is not stored; it stays alive because its constructor
            // registers it on the list.
            new CheckListener() {
                @Override
                public void keyPressed( KeyEvent e ) {
                    super.keyPressed( e );

                    // Fired after any key press, including keys other than space that tick
                    // nothing.
                    firePropertyChange("itemChange", "1", "2");
                }

                @Override
                public void mouseClicked( MouseEvent e ) {
                    super.mouseClicked( e );

                    firePropertyChange("itemChange", "1", "2");
                }

                @Override
                protected void doCheck( int index ) {
                    // Checking an unchecked row first clears all ticks, so at most one row stays
                    // checked, e.g. with A ticked a click on C leaves only C; clicking the ticked
                    // row just unticks it and leaves none. setSelected(false) also repaints and
                    // fires its own itemChange.
                    if( index > -1 && list.isEnabled() ) {
                        ListItem item = listModel.getElementAt( index );
                        if( !item.selected )
                            setSelected( false );

                        item.selected = !item.selected;
                        list.repaint();
                    }
                }
            };

            setButtonPanelVisible( false );
        } else {
            new CheckListener() {
                @Override
                public void keyPressed( KeyEvent e ) {
                    super.keyPressed( e );

                    firePropertyChange("itemChange", "1", "2");
                }

                @Override
                public void mouseClicked( MouseEvent e ) {
                    super.mouseClicked( e );

                    firePropertyChange("itemChange", "1", "2");
                }
            };
        }
    }

    /**
     * Flips each row's tick, e.g. ticks on A and C with B empty become only B, then fires one
     * itemChange for the whole pass.
     */
    private void buttonInvertSelect_actionPerformed( java.awt.event.ActionEvent actionEvent ) {
        for( int i = 0; i < listModel.getSize(); i++ )
            listModel.getElementAt( i ).invertSelected();

        list.repaint();
        firePropertyChange("itemChange", "1", "2");
    }

    private void buttonClearSelect_actionPerformed( ActionEvent e ) {
        setSelected( false );
    }

    private void buttonAllSelect_actionPerformed( ActionEvent e ) {
        setSelected( true );
    }

    public void setButtonPanelVisible( boolean b ) {
        panel.setVisible( b );
    }

    /**
     * A row is ticked when the collection holds its item or its id and unticked otherwise, so
     * earlier ticks are replaced rather than added to; e.g. passing {5} ticks the item whose id is
     * 5.
     */
    public void setSelected( Collection< ? > items ) {
        for( int i = 0; i < listModel.getSize(); i++ ) {
            ListItem item = listModel.getElementAt( i );
            if( items.contains( item.item ) || ( item.item instanceof Id ? items.contains( item.item.getId() ) : false ) )
                item.selected = true;
            else
                item.selected = false;
        }

        list.repaint();
        firePropertyChange("itemChange", "1", "2");
    }

    public void setSelected( boolean selected ) {
        for( int i = 0; i < listModel.getSize(); i++ )
            listModel.getElementAt( i ).selected = selected;

        list.repaint();
        firePropertyChange("itemChange", "1", "2");
    }

    public void clearSelection() {
        setSelected( false );
    }

    /**
     * Returns a new HashSet, so display order is lost and items equal by equals collapse into one.
     */
    public Set< I > getSelected() {
        Set< I > result = new HashSet<>();
        for( int i = 0; i < listModel.getSize(); i++ ) {
            ListItem item = listModel.getElementAt( i );
            if( item.selected )
                result.add( item.item );
        }
        return result;
    }

    public Set< Integer > getSelectedIds() {
        Set< Integer > result = new HashSet<>();
        for( int i = 0; i < listModel.getSize(); i++ ) {
            ListItem item = listModel.getElementAt( i );
            if( item.selected )
                result.add( item.item.getId() );
        }
        return result;
    }

    /**
     * Sets the bit at each ticked item's id, e.g. ids 0 and 3 give 1 | 8 = 9; Java uses only the
     * low six bits of a long shift distance, so id 64 lands on the same bit as id 0.
     */
    public long getSelectedMask() {
        long result = 0;
        for( int i = 0; i < listModel.getSize(); i++ ) {
            ListItem item = listModel.getElementAt( i );
            if( item.selected )
                result |= 1L << item.item.getId();
        }
        return result;
    }

    /**
     * Replaces all rows with fresh unchecked wrappers, so no tick carries over even for equal
     * items; null data leaves the list empty.
     */
    public void setData( List< ? extends I > data ) {
        listModel.removeAllElements();
        if( data != null ) {
            for( I i : data ) {
                ListItem item = new ListItem();
                item.item = i;
                listModel.addElement( item );
            }
        }
        list.repaint();
        firePropertyChange("itemChange", "1", "2");
    }

    /**
     * A new list of the wrapped items in display order.
     */
    public List< I > getData() {
        List< I > result = new ArrayList<>();
        for( int i = 0; i < listModel.getSize(); i++ )
            result.add( listModel.getElementAt( i ).item );
        return result;
    }

    /**
     * Получить значение из списка по индексу
     *
     * @param index
     * @return
     */
    public I getValueAt( int index ) {
        // Reads through the JList's model, which is listModel; an index outside the model throws
        // from DefaultListModel rather than returning null.
        ListItem listItem = (ListItem) getList().getModel().getElementAt(index);
        return listItem != null ? listItem.item : null;
    }

    public JList< ? extends ListItem > getList() {
        return list;
    }

    /**
     * Disabling greys the list and the buttons; doCheck tests list.isEnabled, so clicks and space
     * are ignored, while setSelected and setData still change ticks from code.
     */
    @Override
    public void setEnabled( boolean enabled ) {
        super.setEnabled( enabled );

        list.setEnabled( enabled );
        list.setBackground( enabled ? Color.WHITE : Color.LIGHT_GRAY );
        buttonAllSelect.setEnabled( enabled );
        buttonClearSelect.setEnabled( enabled );
        buttonInvertSelect.setEnabled( enabled );
    }

    /**
     * One check box instance paints every row in turn: the tick comes from the wrapper, the
     * colours from the JList cursor highlight.
     */
    private class CheckListCellRenderer extends JCheckBox implements javax.swing.ListCellRenderer< ListItem > {

        Border m_noFocusBorder = new EmptyBorder( 1, 5, 1, 5 );

        public CheckListCellRenderer() {
            setOpaque( true );
            setBorder( m_noFocusBorder );
        }

        @Override
        public Component getListCellRendererComponent( JList< ? extends ListItem > list, ListItem value, int index, boolean isSelected, boolean cellHasFocus ) {
            setFont( list.getFont() );
            setText( value.toString() );
            setSelected( value.selected );

            setBackground( isSelected ? list.getSelectionBackground() : list.getBackground() );
            setForeground( isSelected ? list.getSelectionForeground() : list.getForeground() );
            return this;
        }
    }

    /**
     * Turns clicks and the space key into doCheck calls; the anonymous subclasses in the
     * constructor add event firing and, in single mode, replace doCheck.
     */
    private class CheckListener extends MouseAdapter implements MouseListener, KeyListener {

        /**
         * Registering here is what keeps each unstored instance active.
         */
        public CheckListener() {
            list.addMouseListener( this );
            list.addKeyListener( this );
        }

        @Override
        public void keyReleased( KeyEvent e ) {
        }

        @Override
        public void keyTyped( KeyEvent e ) {
        }

        @Override
        public void keyPressed( KeyEvent e ) {
            // Space acts on the highlighted row; getSelectedIndex gives -1 when none is
            // highlighted, which doCheck ignores.
            if( e.getKeyChar() == ' ' )
                doCheck( list.getSelectedIndex() );
        }

        @Override
        public void mouseClicked( MouseEvent e ) {
            // locationToIndex gives the nearest row, so a click below the last row toggles that
            // row; on an empty list it gives -1.
            doCheck( list.locationToIndex( e.getPoint() ) );
        }

        /**
         * Flips one row's tick and repaints; -1 or a disabled list does nothing.
         */
        protected void doCheck( int index ) {
            if( index > -1 && list.isEnabled() ) {
                ListItem item = listModel.getElementAt( index );
                item.selected = !item.selected;
                list.repaint();
            }
        }
    }
}
