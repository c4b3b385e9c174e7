/*
 * Panel for the pattern's contract creation master. setData makes one unchecked row per contract
 * parameter. setValue then fills the handler class, the tariff mode and the two check columns from
 * a ContractPattern, and the getters read them back for saving. setValue only marks rows that
 * already exist, so setData has to come first.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.common.model.IdTitle;

/**
 * The contract creation master of a pattern: the handler class that checks what is entered, how
 * the tariff is chosen (noSelectTariff, selectTariffFromGroup, selectTariffFromList) and which
 * contract parameters the master asks for, as required or as optional.
 */
public class PatternMasterPanel
    extends JPanel
{
    /**
     * Entry i is the stored code of combo item i; the two arrays must keep the same length and
     * order, or getMasterTariffMode maps to the wrong code or runs out of range.
     */
    private static final String[] TARIFF_MODES = { "noSelectTariff", "selectTariffFromGroup", "selectTariffFromList" };

    private final JTextField handlerClass = new JTextField();

    private final JComboBox<String> tariffMode = new JComboBox<>( new String[] { "Без выбора тарифа", "Тариф из группы тарифов", "Тариф из списка" } );

    /**
     * Columns 0 and 1 are separate check boxes; nothing stops a parameter being checked in both,
     * and then its id is in both lists. Column 3 holds the id and is hidden from view.
     */
    private final DefaultTableModel parameters = new DefaultTableModel( new Object[] { "Обязательный", "Необязательный", "Параметр", "id" }, 0 )
    {
        @Override
        public Class<?> getColumnClass( int column )
        {
            return column < 2 ? Boolean.class : column == 2 ? String.class : Integer.class;
        }

        @Override
        public boolean isCellEditable( int row, int column )
        {
            return column < 2;
        }
    };

    public PatternMasterPanel()
    {
        javax.swing.JTable table = new javax.swing.JTable( parameters );
        // Removed only from the view, so model column 3 still holds the ids that setValue and ids
        // read.
        table.removeColumn( table.getColumnModel().getColumn( 3 ) );

        setLayout( new GridBagLayout() );
        add( new JLabel( "Класс мастера" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        add( handlerClass, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 2, 5 ), 0, 0 ) );
        add( new JLabel( "Выбор тарифа" ), new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        add( tariffMode, new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 0, 2, 5 ), 0, 0 ) );
        add( new JScrollPane( table ), new GridBagConstraints( 0, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 5, 5 ), 0, 0 ) );
    }

    /**
     * The contract parameters the master may ask for.
     */
    public void setData( List<IdTitle> values )
    {
        // Every row starts unchecked in both columns until setValue marks it.
        parameters.setRowCount( 0 );
        for( IdTitle value : values )
        {
            parameters.addRow( new Object[] { Boolean.FALSE, Boolean.FALSE, value.getTitle(), value.getId() } );
        }
    }

    public void setValue( ContractPattern pattern )
    {
        // A null handler class is shown as empty text.
        handlerClass.setText( pattern.getMasterHandlerClass() == null ? "" : pattern.getMasterHandlerClass() );
        // indexOf gives -1 for null or an unknown code, and max turns that into 0:
        // "selectTariffFromList" selects item 2, and an unknown code selects item 0.
        tariffMode.setSelectedIndex( Math.max( 0, Arrays.asList( TARIFF_MODES ).indexOf( pattern.getMasterTariffMode() ) ) );
        for( int row = 0; row < parameters.getRowCount(); row++ )
        {
            Object id = parameters.getValueAt( row, 3 );
            // Each row's id is looked up in both lists, so checks left from an earlier pattern are
            // overwritten, not kept.
            parameters.setValueAt( contains( pattern.getMasterRequiredParameterIds(), id ), row, 0 );
            parameters.setValueAt( contains( pattern.getMasterOptionalParameterIds(), id ), row, 1 );
        }
    }

    private static boolean contains( Collection<Integer> ids, Object id )
    {
        // A null collection counts as empty, so its column is all unchecked.
        return ids != null && ids.contains( id );
    }

    public String getHandlerClass()
    {
        // Trimmed, and an empty field gives "" rather than null.
        return handlerClass.getText().trim();
    }

    public String getMasterTariffMode()
    {
        // The combo is built with items, so it starts at index 0, and setValue only selects an
        // index of 0 or more.
        return TARIFF_MODES[tariffMode.getSelectedIndex()];
    }

    public List<Integer> getMasterRequiredParameterIds()
    {
        return ids( 0 );
    }

    public List<Integer> getMasterOptionalParameterIds()
    {
        return ids( 1 );
    }

    /**
     * Makes a new list on each call, with ids in table row order.
     */
    private List<Integer> ids( int column )
    {
        List<Integer> result = new ArrayList<>();
        for( int row = 0; row < parameters.getRowCount(); row++ )
        {
            if( Boolean.TRUE.equals( parameters.getValueAt( row, column ) ) )
            {
                result.add( (Integer)parameters.getValueAt( row, 3 ) );
            }
        }
        return result;
    }
}
