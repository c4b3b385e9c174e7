/*
 * A Swing form that removes a chosen contract parameter from every contract. The user selects a
 * single parameter, confirms, and doUtil sends its id as a JSON config to a server-side utility
 * through the loader service. The parameter panel is created in jbInit, and doUtil reads its
 * selection.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.model.IdTitle;

/**
 * Утилита удаления параметра у всех договоров
 */
public class ContractParameterDeletePanel
    extends UtilPanel
{
    public static final String TITLE = "Удаление параметра договора"; // Название утилиты
    public static final String CARD_NAME = "removeParameter"; // Идентификатор утилиты

    private PanelContractParameter contractParameterFilter = null;

    @Override
    protected void jbInit() throws Exception
    {
        // The label is null and the second argument is an empty int array, whereas the merge and
        // update panels pass a text type code here.
        this.contractParameterFilter = getContractParameterPanel( null, new int[0] );

        int gridy = 0;
        this.setLayout( new GridBagLayout() );

        // выбор параметра
        this.add( new PanelTitleLabel( TITLE ),
            new GridBagConstraints( 0, gridy++, 1, 1, 0.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        this.add( this.contractParameterFilter,
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );

        // glue
        this.add( Box.createGlue(),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 1.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );

        this.add( getButtonPanel(),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    protected void doUtil()
    {
        IdTitle parameterId = this.contractParameterFilter.getList().getSelectedValue();
        if( parameterId == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите параметр" );
            return;
        }

        // Nothing is sent unless the user confirms the removal from all contracts.
        if( ClientUtils.confirm( "Удалить параметр у ВСЕХ договоров?", "Сообщение" ) )
        {
            JSONObject config = new JSONObject();
            // The config holds only the selected parameter id.
            config.put( "parameterId", parameterId.getId() );

            try
            {
                // The string returned by the service is not used, so a successful run shows
                // nothing.
                getLoaderService().doUtil( "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderTextParameterDeleteUtil", null, config.toString() );
            }
            catch( Exception e )
            {
                // Errors from the call are reported in a dialog.
                ClientUtils.showErrorMessageDialog( e );
            }
        }
    }

    @Override
    protected void initActions()
    {
        // действие обновления, без обработчика
        new AbstractBGUPanel.BGActionRefresh( e -> {
        } );
    }
}
