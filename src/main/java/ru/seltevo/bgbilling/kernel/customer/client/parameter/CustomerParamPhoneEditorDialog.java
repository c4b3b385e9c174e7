/*
 * Edits the list of a customer's phone contacts in a table. The constructor builds the table
 * model, table, toolbar and cell editor, and passes the formats string to the editor.
 * doDialogPanel lays out the title, toolbar and scrolled table, then loads one row per JSON entry,
 * taking "value" as the phone and "name" as the comment. doApply commits any open edit and checks
 * every number. It then sends the rows back, with the same keys, through the owning
 * CustomerParamPanel's updateCustomerContact.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamPhoneData;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamPhoneTableCellEditor;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamPhoneTableModel;
import ru.seltevo.bgbilling.kernel.contract.param.client.ParamPhoneToolBar;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGTitleLabel;

public class CustomerParamPhoneEditorDialog
    extends BGEditorDialog<CustomerParamEditorData>
{
    /**
     * Shared by the cell editor and the table font, so edited text and displayed text have the
     * same size.
     */
    private static final int FONT_SIZE = 14;

    private ParamPhoneTableModel tableModel;
    private BGUTable table;
    private ParamPhoneToolBar toolBar;
    private ParamPhoneTableCellEditor cellEditor;

    public CustomerParamPhoneEditorDialog( String title, CustomerParamEditorData data, String formats )
    {
        super( title, data );

        this.tableModel = new ParamPhoneTableModel();
        this.table = new BGUTable( tableModel );
        this.toolBar = new ParamPhoneToolBar( table, tableModel );
        this.cellEditor = new ParamPhoneTableCellEditor( table, FONT_SIZE, 11, formats );
    }

    @Override
    public void doDialogPanel()
    {
        // The phone editor is registered for the class of column 0, so every column of that class
        // uses it.
        table.setDefaultEditor( table.getColumnClass( 0 ), cellEditor );
        table.setRowHeight( 22 );
        table.setFont( new Font( "Dialog", Font.PLAIN, FONT_SIZE ) );
        table.setAutoResizeMode( BGUTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS );

        panel.add( new BGTitleLabel( data.parameterTitle ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1., 0.,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        panel.add( toolBar, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0., 1.,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        panel.add( BGSwingUtilites.wrapScrollPane( table, 700, 300 ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1., 1.,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        // Existing rows are removed before loading, so calling this again does not duplicate
        // entries.
        tableModel.deleteRows();
        data.getData().forEach(a -> tableModel.addRow(new ParamPhoneData(((JSONObject) a).optString("value"), ((JSONObject) a).optString("name"))));
    }

    @Override
    public boolean doApply()
        throws Exception
    {
        // Stopping the edit first moves any text still in the editor into the model, so the check
        // below sees it.
        cellEditor.stopCellEditing();

        // Only digits are counted: "+7 (912) 345-67-89" strips to 11 digits and passes, while
        // "912-345-67-89" gives 10, so false is returned and nothing is sent.
        if( tableModel.getRows().stream().anyMatch( a -> a.getPhone().replaceAll( "[^0-9]", "" ).length() != 11 ) ) {
            ClientUtils.showErrorMessageDialog( "Длина номера должна быть 11 цифр" );
            return false;
        }

        // Each row becomes an object {"value": phone, "name": comment}, which matches the keys
        // doDialogPanel reads.
        JSONArray emails = new JSONArray();

        tableModel.getRows().forEach(a -> {
            JSONObject email = new JSONObject();
            email.put("value", a.getPhone());
            email.put("name", a.getComment());

            emails.put(email);
        });

        // updateCustomerContact handles its own errors, so true is returned even when the server
        // rejects the change.
        data.customerParamPanel.updateCustomerContact(
            data.contactType, emails );

        return true;
    }
}
