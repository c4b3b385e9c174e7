/*
 * Panel of tariff options on the current contract. Refresh loads either the options in effect now
 * or the full history, depending on the history checkbox. New opens a dialog that picks an
 * available option and one of its activation modes, then activates it. Edit, reached from the
 * Deactivate button, deactivates the selected row, and Delete removes it. Each call passes the
 * contract id from the panel context. Every change is followed by a refresh, so the table always
 * shows the server's state.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.client;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Тарифные опции договора: действующие (или вся история), активация доступной опции в одном
 * из её режимов, деактивация и удаление выбранной.
 */
public class ContractTariffOptionEditor
    extends BGUPanel
{
    private final BGTableModel<ContractTariffOption> model = new BGTableModel<ContractTariffOption>( "contractTariffOption" )
    {
        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Опция", 150, 200, -1, "optionTitle", true );
            addColumn( "С", 120, 130, -1, "timeFrom", true );
            addColumn( "По", 120, 130, -1, "timeTo", true );
            addColumn( "Сумма", 80, 100, -1, "sum", true );
            addColumn( "Пользователь", 100, 120, -1, "userTitle", true );
        }
    };

    /**
     * Checked means the full history; unchecked means only options active now. Toggling it reloads
     * at once.
     */
    private final JCheckBox history = new JCheckBox( "история" );

    public ContractTariffOptionEditor()
    {
        super( new BorderLayout() );
    }

    @Override
    protected void jbInit()
    {
        history.addActionListener( e -> performAction( "refresh" ) );
        JButton deactivate = new JButton( "Деактивировать" );
        // The Deactivate button runs the "edit" action, which deactivates rather than opens an
        // editor.
        deactivate.addActionListener( e -> performAction( "edit" ) );
        JPanel top = new JPanel();
        top.add( history );
        top.add( deactivate );
        add( top, BorderLayout.NORTH );
        add( new JScrollPane( new BGUTable( model ) ), BorderLayout.CENTER );
    }

    private TariffOptionService service()
    {
        return getContext().getPort( TariffOptionService.class );
    }

    private int contractId()
    {
        return getContext().getContractId();
    }

    @Override
    protected void initActions()
    {
        // Both calls use the current time; the false flag to the history call is passed as is.
        new BGActionRefresh( e -> model.setData( history.isSelected() ? service().contractTariffOptionHistory( contractId(), new Date(), false )
                                                                      : service().contractTariffOptionList( contractId(), new Date() ) ) );
        new BGActionNew( e -> activate() );
        new BGActionEdit( e -> {
            // With no row selected the action does nothing and does not refresh.
            if( model.getSelectedRow() != null )
            {
                service().contractTariffOptionDeactivate( contractId(), model.getSelectedRow().getId() );
                performAction( "refresh" );
            }
        } );
        new BGActionDelete( e -> {
            if( model.getSelectedRow() != null )
            {
                // Same guard as deactivation; the false flag is passed through unchanged.
                service().contractTariffOptionDelete( contractId(), model.getSelectedRow().getId(), false );
                performAction( "refresh" );
            }
        } );
    }

    /**
     * Диалог выбора опции и режима; подтверждение активирует опцию с текущего момента.
     */
    private void activate()
        throws Exception
    {
        // Options the contract can take at this moment, with the flag arguments passed as shown.
        List<TariffOption> options = service().tariffOptionListAvailable( contractId(), new Date(), null, true, false );
        JComboBox<TariffOption> optionCombo = new JComboBox<>( options.toArray( new TariffOption[0] ) );
        JComboBox<TariffOptionActivateMode> modeCombo = new JComboBox<>();
        // The listener reloads modes on every option change. The direct call fills them for the
        // option the combo starts on.
        optionCombo.addActionListener( e -> loadModes( optionCombo, modeCombo ) );
        loadModes( optionCombo, modeCombo );
        JPanel panel = new JPanel( new GridLayout( 0, 2 ) );
        panel.add( new JLabel( "Опция:" ) );
        panel.add( optionCombo );
        panel.add( new JLabel( "Режим:" ) );
        panel.add( modeCombo );
        // Cancel, or a missing option or mode (for example no options available, or an option with
        // no modes), ends without any service call.
        if( JOptionPane.showConfirmDialog( this, panel, "Активация опции", JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION
            && optionCombo.getSelectedItem() != null && modeCombo.getSelectedItem() != null )
        {
            ContractTariffOptionData data = new ContractTariffOptionData();
            data.setContractId( contractId() );
            data.setOptionId( ((TariffOption)optionCombo.getSelectedItem()).getId() );
            // Only contract, option and mode are set; the activation time is left to the service.
            data.setModeId( ((TariffOptionActivateMode)modeCombo.getSelectedItem()).getId() );
            service().contractTariffOptionActivate( data );
            performAction( "refresh" );
        }
    }

    private void loadModes( JComboBox<TariffOption> optionCombo, JComboBox<TariffOptionActivateMode> modeCombo )
    {
        // Cleared first, so a failed load or an option with no modes leaves the combo empty.
        modeCombo.removeAllItems();
        if( optionCombo.getSelectedItem() != null )
        {
            try
            {
                for( TariffOptionActivateMode mode : service().tariffOptionActivateModeList( ((TariffOption)optionCombo.getSelectedItem()).getId(), new Date() ) )
                {
                    modeCombo.addItem( mode );
                }
            }
            catch( Exception e )
            {
                // Errors go to processException instead of escaping from the combo listener.
                processException( e );
            }
        }
    }
}
