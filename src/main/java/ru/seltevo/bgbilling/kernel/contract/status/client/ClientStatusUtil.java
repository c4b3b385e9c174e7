/*
 * Client helper that asks the server to change the status of the given contracts and handles the
 * server's answer in dialogs, including a two-step confirmation.
 */
package ru.seltevo.bgbilling.kernel.contract.status.client;

import java.awt.Component;
import java.util.Date;

import javax.swing.JOptionPane;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.common.model.MapHolder;

public class ClientStatusUtil
{
    public static void changeStatusOnServer(final Component parentComponent,
                                             final ClientContext clientContext,
                                             final int[] cids,
                                             final int objectId,
                                             final int statusId,
                                             final Date dateFrom,
                                             final Date dateTo,
                                             final String comment )
    {
        try
        {
            final ContractStatusService contractStatusService = clientContext.getPort( ContractStatusService.class );
            // The first request passes false as the last argument. A "confirm" result means the
            // server wants user consent before it applies the change.
            MapHolder<String, String> answer = contractStatusService.changeContractStatus( cids, objectId, statusId, dateFrom, dateTo, comment, false );
            String result = answer.getMap().get( "result" );
            if( result != null && result.equals( "confirm" ) )
            {
                // The confirmation dialog shows the server's own message text.
                int answerValue = JOptionPane.showConfirmDialog( parentComponent, answer.getMap().get( "message" ), "Смена статуса", JOptionPane.YES_NO_OPTION );
                if( answerValue == JOptionPane.YES_OPTION )
                {
                    // On consent the identical request is sent again with true, and its answer
                    // replaces the first one.
                    answer = contractStatusService.changeContractStatus( cids, objectId, statusId, dateFrom, dateTo, comment, true );
                }
                else
                {
                    // If the user declines, the method stops here, and neither the first answer's
                    // message nor any further request follows.
                    return;
                }
            }
            // After a direct change or a confirmed one, a message from the final answer is shown
            // only when present.
            String message = answer.getMap().get( "message" );
            if( message != null )
            {
                ClientUtils.showMessageDialog( message, "Внимание" );
            }
        }
        catch( BGException e )
        {
            // Only BGException is caught, so other runtime exceptions reach the caller.
            ClientUtils.showErrorMessageDialog( e );
        }
    }
}
