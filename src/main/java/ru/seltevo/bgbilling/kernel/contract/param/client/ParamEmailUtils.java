package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.util.regex.Pattern;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Checks of the e-mail tables.
 */
public class ParamEmailUtils
{
    private static final Pattern EMAIL = Pattern.compile( "[^@\\s]+@[^@\\s]+\\.[^@\\s]+" );

    /**
     * True when every address of the table (column 0; blank rows aside) looks like an e-mail;
     * otherwise the first wrong row is selected, the user is told and false is returned.
     */
    public static boolean inspectionEmail( BGUTable table )
    {
        // Editing is stopped first so that the text still being typed reaches the model and is
        // checked too.
        if( table.isEditing() )
        {
            table.getCellEditor().stopCellEditing();
        }
        for( int row = 0; row < table.getModel().getRowCount(); row++ )
        {
            Object value = table.getModel().getValueAt( row, 0 );
            String email = value == null ? "" : value.toString().trim();
            if( !email.isEmpty() && !EMAIL.matcher( email ).matches() )
            {
                // The loop walks model rows. The selection is in view rows, which differ when the
                // table is sorted or filtered.
                int viewRow = table.convertRowIndexToView( row );
                table.setRowSelectionInterval( viewRow, viewRow );
                ClientUtils.showErrorMessageDialog( "Неверный адрес электронной почты: " + email );
                return false;
            }
        }
        return true;
    }
}
