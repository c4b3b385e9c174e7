/*
 * Panel for the group operation that assigns one web menu to a set of contracts, calling the
 * BGWebService port instead of building an XML request. setData rebuilds the combo box from the
 * service's menu list behind a leading default entry. doItemOperation sends the chosen menu's id
 * together with the contract ids parsed into integers.
 */
package ru.seltevo.bgbilling.kernel.admin.groupaction.client;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.common.Utils;

public class SetWebMenu
    extends ContractGroupOperation.ContractGroupOperationItem
{
    private BGComboBox<ComboBoxItem> webMenu = new BGComboBox<ComboBoxItem>();

    public SetWebMenu()
    {
        super( new GridBagLayout() );
    }

    @Override
    protected void jbInit() throws Exception
    {
        add( new JLabel("Web-меню: "), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
        add( webMenu, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets ( 0, 5, 5, 0 ), 0, 0 ) );
    }

    @Override
    protected void setData()
    {
        DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<ComboBoxItem>();

        try {
            // The default entry is added first, so the combo box gets a model holding it even when
            // the service call fails.
            model.addElement( new ComboBoxItem( -1, "По умолчанию" ) );

            for( final WebMenuItem item : getContext().getPort( BGWebService.class ).webMenuList( false ))
            {
                model.addElement( new ComboBoxItem( item.getId(), item.getTitle() ) );
            }
        } catch (Exception ex ) {
            ClientUtils.showErrorMessageDialog(ex);
        }
        // Runs after the catch, so whatever items were added before an error still replace the old
        // model.
        webMenu.setModel(model);
    }

    @Override
    protected boolean doItemOperation( String contractIds )
    {
        boolean result = false;
        try {
            ComboBoxItem item = webMenu.getSelectedItem();
            // The selected item's object is cast to String and parsed to an int. The contract ids
            // arrive as one string and are turned into an integer list.
            result = getContext().getPort( BGWebService.class ).setWebMenuIdForContracts(
                Utils.parseInt((String)item.getObject()), Utils.toIntegerList(contractIds));
        } catch (Exception ex ) {
            // Errors show a dialog, and the method returns false because result was never set.
            ClientUtils.showErrorMessageDialog(ex);
        }

        return result;
    }

    @Override
    protected String getOperationTitle()
    {
        return "Установка Web-меню на договор";
    }
}
