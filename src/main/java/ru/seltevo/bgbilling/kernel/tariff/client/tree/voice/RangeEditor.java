/*
 * Inline editor for one rounding rule kept as a "from:to:multiple" string in a RoundListItem.
 * setData splits the item's string into the three fields. OK joins the trimmed fields back with
 * colons, writes the result into the same item and hides the panel. Cancel only hides it.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.voice;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Редактор правила округления "от:до:кратно" под списком правил (RangeList): "OK" записывает
 * правило в элемент списка, обе кнопки скрывают редактор.
 */
@SuppressWarnings("serial")
class RangeEditor
    extends JPanel
{
    private final JTextField from = new JTextField( 5 );
    private final JTextField to = new JTextField( 5 );
    private final JTextField multiple = new JTextField( 5 );
    /**
     * Set by setData; OK writes back into this item, so setData must run before OK is pressed.
     */
    private RoundListItem item;

    public RangeEditor()
    {
        add( new JLabel( "От" ) );
        add( from );
        add( new JLabel( "до" ) );
        add( to );
        add( new JLabel( "округлять кратно" ) );
        add( multiple );
        JButton ok = new JButton( "OK" );
        ok.addActionListener( e -> {
            // No validation: empty fields give a string such as "::".
            item.setData( from.getText().trim() + ":" + to.getText().trim() + ":" + multiple.getText().trim() );
            setVisible( false );
        } );
        JButton cancel = new JButton( "Отмена" );
        cancel.addActionListener( e -> setVisible( false ) );
        add( ok );
        add( cancel );
        // Starts hidden; a caller shows it after setData.
        setVisible( false );
    }

    public void setData( RoundListItem item )
    {
        this.item = item;
        // Only exactly three parts fill the fields. For example "0:60:10" gives 0, 60 and 10.
        // "5:10", null or "0:60:" (split drops the trailing empty part) leave all three fields
        // empty.
        String[] values = item.getData() == null ? new String[0] : item.getData().split( ":" );
        from.setText( values.length == 3 ? values[0] : "" );
        to.setText( values.length == 3 ? values[1] : "" );
        multiple.setText( values.length == 3 ? values[2] : "" );
    }
}
