/*
 * Asks event listeners whether a contract status change may go ahead, by sending a
 * ContractStatusChangingCheck through EventProcessor and translating its result code for the
 * caller.
 */
package ru.seltevo.bgbilling.kernel.contract.status.server;

import java.util.Date;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusChangingCheck;

public class ServerStatusUtil
{
	/**
	 * Unpacks the bean's object, status, dates and comment; the contract id comes from the
	 * separate argument, not from contractStatus.getContractId().
	 */
	public static boolean checkStatusChange( int contractId, int userId,
			ContractStatus contractStatus, boolean confirmChecked, Map<String, String> result ) throws BGMessageException, BGException
	{
		return checkStatusChange( contractId, contractStatus.getObjectId(), userId,
				contractStatus.getStatus(), contractStatus.getDateFrom(), contractStatus.getDateTo(),
				contractStatus.getComment(), confirmChecked, result );
	}

	public static boolean checkStatusChange( int contractId, int objectId, int userId, int status, Date dateFrom,
			Date dateTo, String comment, boolean confirmChecked, Map<String, String> result )
			throws BGException, BGMessageException
	{
		ContractStatusChangingCheck contractStatusChangingCheck = new ContractStatusChangingCheck( contractId, objectId,
				userId, status, dateFrom, dateTo, comment, confirmChecked );

		contractStatusChangingCheck = EventProcessor.getInstance().request( contractStatusChangingCheck );
		// Result 1 rejects the change by throwing a BGMessageException with the check's message; 2
		// asks for confirmation by putting result=confirm and the message into the map and
		// returning false; 0 with a message allows the change and passes the message on; any other
		// code, or 0 without a message, allows it and leaves the map untouched.
		if( contractStatusChangingCheck.getResult() == 1 )
		{
			throw new BGMessageException( contractStatusChangingCheck.getMessage() );
		}
		else if( contractStatusChangingCheck.getResult() == 2 )
		{
			result.put( "result", "confirm" );
			result.put( "message", contractStatusChangingCheck.getMessage() );
			return false;
		}
		else if( contractStatusChangingCheck.getResult() == 0 && contractStatusChangingCheck.getMessage() != null )
		{
			result.put( "message", contractStatusChangingCheck.getMessage() );
		}
		return true;
	}

}
