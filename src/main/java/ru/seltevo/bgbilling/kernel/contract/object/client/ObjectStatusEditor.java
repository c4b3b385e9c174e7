/*
 * A Swing panel with a status control panel above a status log for one contract object. The id
 * given to setObjectId goes to the log and is also kept for changeStatus. changeStatus sends the
 * chosen status to the server for the current contract, refreshes the log and notifies listeners
 * through a property change. Until setObjectId is called, objectId stays -1, and that is the value
 * changeStatus would send.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.status.client.ClientStatusUtil;
import ru.seltevo.bgbilling.kernel.contract.status.client.StatusControlPanel;
import ru.seltevo.bgbilling.kernel.contract.status.client.StatusLogPanel;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.common.client.AbstractBGUPanel;

/**
 * The status of a contract object: a new status for a period, and the object's status history.
 * A change fires "statusUpdate".
 */
public class ObjectStatusEditor
    extends BGUPanel
{
    private final StatusControlPanel statusControlPanel = new StatusControlPanel();

    private final StatusLogPanel statusLogPanel = new StatusLogPanel();

    private int objectId = -1;

    @Override
    protected void jbInit()
    {
        statusControlPanel.addActionListener( e -> changeStatus() );

        setLayout( new GridBagLayout() );
        // The control row keeps its preferred size at the left, and the log below takes all the
        // remaining space in both directions.
        add( statusControlPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( statusLogPanel, new GridBagConstraints( 0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
    }

    @Override
    protected void initActions()
    {
        new AbstractBGUPanel.BGActionRefresh( e -> statusLogPanel.performAction( "refresh" ) );
    }

    public void setObjectId( int objectId )
    {
        this.objectId = objectId;
        statusLogPanel.setObjectId( objectId );
    }

    public void setStatusList( List<Status> statusList )
    {
        statusControlPanel.setStatusList( statusList );
        // Both panels get the same list, so the statuses offered and those named in the log come
        // from one source.
        statusLogPanel.setStatusList( statusList );
    }

    private void changeStatus()
    {
        // Only the start is checked; a null end date is passed on unchanged.
        if( statusControlPanel.getDateFrom() == null )
        {
            ClientUtils.showErrorMessageDialog( "Укажите начало периода" );
            return;
        }
        ClientContext context = getContext();
        // The contract id comes from the panel's context and is wrapped in a one-element array,
        // because the call takes an array of contract ids.
        ClientStatusUtil.changeStatusOnServer( this, context, new int[] { context.getContractId() }, objectId, statusControlPanel.getStatusId(),
                                               statusControlPanel.getDateFrom(), statusControlPanel.getDateTo(), statusControlPanel.getComment() );
        statusLogPanel.performAction( "refresh" );
        // false and true always differ, so the event always reaches the statusUpdate listeners.
        firePropertyChange( "statusUpdate", false, true );
    }
}
