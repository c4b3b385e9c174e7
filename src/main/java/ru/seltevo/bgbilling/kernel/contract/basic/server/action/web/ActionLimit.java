/*
 * Lets a customer view and temporarily lower the contract's balance limit and see the limit's
 * movement history. limit() reads the contract and the limit parameters from setup. On a submitted
 * sum it checks a guard token held in the session and asks a ChangeContractLimitEvent whether a
 * handler rejects or takes over the change; if not, it validates the sum, lowers the limit through
 * LimitManager and queues events after commit. Errors raised as BGMessageException go to the error
 * result, and the form is still shown with the freshly read limit.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitParameters;
import ru.seltevo.bgbilling.kernel.contract.limit.server.bean.LimitManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ChangeContractLimitEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractLimitUserLow;
import ru.seltevo.bgbilling.kernel.event.events.LimitChangedEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.SystemLimitChangedEvent;
import ru.seltevo.common.Utils;

public class ActionLimit
	extends AbstractAction
{
	/**
	 * Suffixes for day counts 1 to 10 in their Russian word forms, handed to the view as dMap;
	 * there is no entry above 10.
	 */
	private static final Map<Integer, String> dMap = new HashMap<>();
	static
	{
		dMap.put( 1, " день" );
		dMap.put( 2, " дня" );
		dMap.put( 3, " дня" );
		dMap.put( 4, " дня" );
		dMap.put( 5, " дней" );
		dMap.put( 6, " дней" );
		dMap.put( 7, " дней" );
		dMap.put( 8, " дней" );
		dMap.put( 9, " дней" );
		dMap.put( 10, " дней" );
	}

	public ActionLimit()
	{
		super( "contract" );
	}

	@Override
	public void execute()
		throws BGException
	{
		setResultParam( "jspPage", "contract/limit.jsp" );

		if( req.getBoolean( "getBody", false ) )
			requestDispatcher( moduleName, "../contract/limit" );
	}

	public void log()
		throws BGException
	{
		Calendar dateFrom = new GregorianCalendar();
		// The history covers the last three months, with a null end leaving the period open.
		dateFrom.add( Calendar.MONTH, -3 );

		setResultParam( "moveList", new LimitManager( con ).getUserLimitMove( contractId, dateFrom, null ) );

		requestDispatcher( moduleName, "limit_log" );
	}

	public void limit()
		throws BGException
	{
		try( ContractDao contractDao = new ContractDao( con, -1 ) )
		{
			LimitManager limitManager = new LimitManager( con );
			Contract contract = contractDao.get( contractId );

			setResultParam( "limit", contract.getBalanceLimit() );
			setResultParam( "dMap", dMap );

			ContractLimitParameters contractLimitParameters = limitManager.getContractLimitParameters( this.setup, contract );
			if( contractLimitParameters != null )
			{
				setResultParam( "contractLimitParameters", contractLimitParameters );
			}
			// Each rendered form gets a new token, which a submit carries back as rand.
			setResultParam( "rand", Utils.guid() );

			if( context.getRequest().getParameter( "sum" ) != null )
			{
				String requestRand = req.get( "rand" );
				String sessionRand = (String)context.getRequest().getSession().getAttribute( "rand" );

				// the form token guards against submitting the same request twice
				if( !Utils.notBlankString( sessionRand ) || !requestRand.equals( sessionRand ) )
				{
					// A token equal to the one stored by the previous accepted submit is ignored.
					// Otherwise it is stored before any checks, so even a submit that later fails
					// validation uses up its token.
					context.getRequest().getSession().setAttribute( "rand", requestRand );

					// The lowering lasts the configured maximum number of days; without parameters
					// days is 0 and nothing is lowered.
					int days = contractLimitParameters != null ? contractLimitParameters.getMaxDays() : 0;
					// Negative input is taken by its magnitude, so -500 and 500 both lower the
					// limit by 500; a missing sum becomes zero and changes nothing.
					BigDecimal sum = req.getBigDecimal( "sum", BigDecimal.ZERO ).abs();

					ChangeContractLimitEvent event = new ChangeContractLimitEvent( contractId, -1 );
					event = EventProcessor.getInstance().request( event );
					// A handler can veto the change with a message, which is shown as the form
					// error.
					if( Utils.notBlankString( event.getMessage() ) )
					{
						throw new BGMessageException( event.getMessage() );
					}

					// The limit is lowered only when no handler processed the event, parameters
					// exist, sum and days are positive and the contract's balance mode is 1.
					if( !event.isProcessed() && contractLimitParameters != null && sum.compareTo( BigDecimal.ZERO ) > 0 && days > 0 && contract.getBalanceMode() == 1 )
					{

						if( sum.compareTo( contractLimitParameters.getMinSumm() ) < 0 || sum.compareTo( contractLimitParameters.getMaxSumm() ) > 0 )
						{
							throw new BGMessageException( "Сумма должна быть в пределах от " + Utils.formatBigDecimalSumm( contractLimitParameters.getMinSumm() ) + " до " + Utils.formatBigDecimalSumm( contractLimitParameters.getMaxSumm() ) );
						}

						// Example: with limit 0 and minimum limit -1000, a sum of 500 leaves -500
						// and passes, while 1500 would leave -1500 and is refused.
						if( contract.getBalanceLimit().subtract( sum ).compareTo( contractLimitParameters.getMinLimit() ) < 0 )
						{
							throw new BGMessageException( "Понижение лимита ниже " + Utils.formatBigDecimalSumm( contractLimitParameters.getMinLimit() ) + " невозможно." );
						}

						limitManager.lowLimit( contractId, sum, days );

						// The three events are queued on the context with publishAfterCommit
						// rather than sent at once.
						context.publishAfterCommit( new ContractLimitUserLow( userId, contractId, sum, days ) );
						context.publishAfterCommit( new SystemLimitChangedEvent( contractId, contract.getBalanceLimit() ) );
						context.publishAfterCommit( new LimitChangedEvent( contractId, contract.getBalanceLimit() ) );
					}
				}
			}

			// The contract is read again so the form shows the limit after any lowering.
			contract = contractDao.get( contractId );
			setResultParam( "limit", contract.getBalanceLimit() );
		}
		catch( BGMessageException ex )
		{
			// Only message exceptions become a form error; other BGExceptions propagate.
			setResultParam( "error", ex.getMessage() );
		}
		requestDispatcher( moduleName, "limit_form" );
	}
}
