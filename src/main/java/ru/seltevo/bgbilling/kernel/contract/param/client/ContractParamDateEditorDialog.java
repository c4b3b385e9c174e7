/*
 * Edits the date parameter of a contract with a calendar and a no-date check box. The starting
 * date comes from data.value when it is an EntityAttrDate. doApply always saves through
 * ContractService as a contract parameter and then publishes a contract tree update.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import seltevo.billing.module.common.CalendarPanel_v2;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JCheckBox;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.client.BGTitleLabel;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;

/**
 * Editor of a date parameter of a contract; "no date" clears the value.
 */
public class ContractParamDateEditorDialog
    extends BGEditorDialog<ContractParamEditorData>
{
    private final CalendarPanel_v2 calendar = new CalendarPanel_v2();

    private final JCheckBox empty = new JCheckBox( "Дата не задана" );

    public ContractParamDateEditorDialog( String title, ContractParamEditorData data )
    {
        super( title, data );
    }

    @Override
    public void doDialogPanel()
    {
        Date date = data.value instanceof EntityAttrDate ? ( (EntityAttrDate)data.value ).getValue() : null;
        // Without a date, the calendar still shows the current time, but it is disabled behind the
        // checked box.
        Calendar value = new GregorianCalendar();
        if( date != null )
        {
            value.setTime( date );
        }
        calendar.setCalendar( value );
        empty.setSelected( date == null );
        calendar.setEnabled( date != null );
        // Toggling the box only enables or disables the calendar. The date picked in the calendar
        // is kept and is used again if the box is unchecked.
        empty.addActionListener( e -> calendar.setEnabled( !empty.isSelected() ) );

        // A RELATIVE gridy stacks the title, the calendar and the check box in the order they are
        // added, and only the calendar grows vertically.
        panel.add( new BGTitleLabel( data.parameterTitle ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
        panel.add( calendar, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        panel.add( empty, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    public boolean doApply()
        throws Exception
    {
        // A checked box and a calendar with no value both give null, and that null is sent as the
        // value.
        Date date = empty.isSelected() || calendar.getCalendar() == null ? null : calendar.getCalendar().getTime();
        EntityAttrDate value = new EntityAttrDate( data.contractId, data.parameterId, date );
        data.clientContext.getWebService( ContractService.class, 0 ).contractParameterDateUpdate( data.contractId, value );
        // The tree event follows a successful call; if the update throws, doApply passes the
        // exception on and no event is published.
        EventBus.publish( new UpdateContractTreeEvent( 0, data.contractId ) );
        return true;
    }
}
