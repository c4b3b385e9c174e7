/*
 * Edits which modules are attached to a contract using two lists: the contract's modules on the
 * left and the module list from ModuleService on the right. The "<" button adds the entries
 * selected on the right to the contract, and ">" removes the entries selected on the left after a
 * warning. setData rebuilds both lists from the service. Each successful change reloads the lists
 * and publishes an UpdateContractTreeEvent with module id 0 for the contract.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.common.BGControlPanelListSelect;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Utils;

public class ContractSubPanel_Modules
    extends ContractSubPanel
{
    /**
     * selectedList shows the contract's modules from contractModules; availableList shows the
     * result of moduleList.
     */
    private final BGControlPanelListSelect selectedList;
    private final BGControlPanelListSelect availableList;

    public ContractSubPanel_Modules()
    {
        super();

        selectedList = new BGControlPanelListSelect();
        availableList = new BGControlPanelListSelect();
        try
        {
            jbInit();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    private void jbInit()
    {
        this.setLayout( new GridBagLayout() );

        // "<" adds modules into the left list and ">" removes them from it.
        BGButton addButton = new BGButton( "<" );
        addButton.setColumns( 5 );
        addButton.addActionListener( e -> newItem() );

        BGButton delButton = new BGButton( ">", "delModule" );
        delButton.addActionListener( e -> deleteItem() );

        JPanel controlPanel = new JPanel( new GridBagLayout() );

        // A 50-pixel strut at the top pushes the buttons down, and glue at row 6 with weighty 1
        // absorbs the remaining height.
        controlPanel.add( Box.createVerticalStrut( 50 ), new GridBagConstraints( 0, 0, 1, 1, 1, 0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        controlPanel.add( addButton, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 5, 0, 5, 0 ), 0, 0 ) );
        controlPanel.add( delButton, new GridBagConstraints( 0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 5, 0, 5, 0 ), 0, 0 ) );

        controlPanel.add( Box.createGlue(), new GridBagConstraints( 0, 6, 1, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        // RELATIVE x lays out the three parts left to right in row 1; only the side lists get
        // horizontal weight, so the button column keeps its width.
        add( wrapListToPanel( selectedList, "Выбранные модули" ), new GridBagConstraints( GridBagConstraints.RELATIVE,
            1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        add( controlPanel, new GridBagConstraints( GridBagConstraints.RELATIVE, 1, 1, 1, 0, 1,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        add( wrapListToPanel( availableList, "Доступные модули" ), new GridBagConstraints(
            GridBagConstraints.RELATIVE, 1, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(
                0, 0, 0, 0 ), 0, 0 ) );
    }

    private JPanel wrapListToPanel(BGControlPanelListSelect list, String title)
    {
        // Setting both the minimum and preferred size to 200 by 200 keeps each list from
        // collapsing below that size.
        Dimension dimension = new Dimension( 200, 200 );
        final JPanel selectedListPanel = new JPanel( new GridBagLayout() );
        selectedListPanel.setMinimumSize( dimension );
        selectedListPanel.setPreferredSize( dimension );
        selectedListPanel.setBorder( new BGTitleBorder( title ) );
        selectedListPanel.add( list, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        return selectedListPanel;
    }

    @Override
    public void setData()
    {
        try
        {
            // Both lists are rebuilt on every call; a BGException shows a dialog, and any list
            // already rebuilt before it stays updated.
            ModuleService moduleService = getContext().getPort( ModuleService.class, 0 );
            ClientUtils.buildList( availableList.getList(), moduleService.moduleList() );
            ClientUtils.buildList( selectedList.getList(), moduleService.contractModules( getContractId() ) );
        }
        catch( BGException e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    @Override
    public void newItem()
    {
        // The ids selected in the available list come as a string that Utils.toIntegerList
        // converts; a blank string means nothing is selected, and no call is made.
        String selectIds = availableList.getListValues();

        if( Utils.notBlankString( selectIds ) )
        {
            try
            {
                getContext().getWebService( ContractService.class, 0 )
                    .contractModuleAdd( getContractId(), Utils.toIntegerList( selectIds ) );
                setData();
                // The tree event is published only after a successful add and reload.
                EventBus.publish( new UpdateContractTreeEvent( 0, getContractId() ) );
            }
            catch( Exception ex )
            {
                ClientUtils.showErrorMessageDialog( ex );
            }
        }
    }

    @Override
    public void deleteItem()
    {
        String selectIds = selectedList.getListValues();
        // The length check comes first, so with nothing selected no confirmation dialog appears;
        // the dialog warns that all contract data for the chosen modules will be lost.
        if( selectIds.length() > 0 && ClientUtils.confirm( "Вся информация выбранных модулей, связанная с данным договором будет утеряна!\nВы уверены, что хотите удалить выбранные модули?", "Удаление модулей" ) )
        {
            try
            {
                getContext().getWebService( ContractService.class, 0 )
                    .contractModuleDelete( getContractId(), Utils.toIntegerList( selectIds ) );
                setData();
                EventBus.publish( new UpdateContractTreeEvent( 0, getContractId() ) );
            }
            catch( Exception ex )
            {
                // On failure the error is shown and the lists are not reloaded.
                ClientUtils.showErrorMessageDialog( ex );
            }
        }
    }
}
