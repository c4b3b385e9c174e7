/*
 * Web service endpoint for billing registers. It lists load patterns and registers, loads a
 * register from a Base64-encoded file, lists a register's items with readable labels, and deletes,
 * processes or rolls back a register. Each method opens managers or DAOs over getConnection() and
 * passes storage work to them. Register type 1 is treated as charges and other types as payments,
 * and rollback sends type 0 through its payment path. Deletion needs an unprocessed register and
 * rollback a processed one; rollback is the only method here that commits explicitly.
 */
package ru.seltevo.bgbilling.kernel.integration.server.service;

import jakarta.jws.WebService;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentDeletedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.integration.common.bean.Register;
import ru.seltevo.bgbilling.kernel.integration.common.bean.RegisterItem;
import ru.seltevo.bgbilling.kernel.integration.common.service.IntegrationService;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterHandler;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterItemManager;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterLoadData;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterLoadPattern;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterLoadPatternManager;
import ru.seltevo.bgbilling.kernel.integration.server.bean.RegisterManager;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.io.Base64;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.integration.common.service.IntegrationService")
public class IntegrationServiceImpl extends AbstractService
	implements IntegrationService
{
	@Override
	public List<KeyValue> getLoadPatternList( int registerType )
		throws BGException, BGMessageException
	{
		List<KeyValue> list = new ArrayList<KeyValue>();
		for( RegisterLoadPattern pattern : getLoadPatterns( registerType ) ) {
			// Each pattern key is sent to the client with ":enc" appended. loadRegister passes the
			// id it receives to getLoadPatternByKey unchanged.
			list.add( new KeyValue( pattern.getKey() + ":enc", pattern.getTitle() ) );
		}

		return list;
	}

	protected List<RegisterLoadPattern> getLoadPatterns( int regtype )
		throws BGMessageException
	{
		return new RegisterLoadPatternManager( Setup.getSetup() ).getLoadPatterns( regtype );
	}

	@Override
	public SearchResult<Register> searchRegistersRowList( int registerType, Period period )
		throws BGException, BGMessageException
	{
		// The result is built with the period and no second value, and the register list is filled
		// through getList rather than set.
		SearchResult<Register> searchResult = new SearchResult<Register>( period, null );
		List<Register> list = searchResult.getList();

		RegisterManager registerManager = new RegisterManager( getConnection() );
		// A fixed 1000000 is passed as the second argument, together with the period and the
		// register type.
		list.addAll( registerManager.getRegisterList( period, 1000000, registerType ) );

		return searchResult;
	}

	@Override
	public int loadRegister( String patternId, int registerType, String file, Date date,
							 String title ) throws BGException, BGMessageException
	{

		RegisterLoadPattern pattern = new RegisterLoadPatternManager( Setup.getSetup() ).getLoadPatternByKey( patternId, registerType );

		byte[] fileArray;
		try {
			// The upload arrives as Base64 text. If the pattern names a handler class, an instance
			// is created through DynamicClassManager and its preload output replaces the decoded
			// bytes.
			fileArray = Base64.decode( file.getBytes() );
			if( pattern.getHandlerClassName() != null ) {
				RegisterHandler registerHandler = DynamicClassManager.getInstance().newInstance( RegisterHandler.class, pattern.getHandlerClassName() );
				fileArray = registerHandler.preload( new ByteArrayInputStream( fileArray ) );
			}

		} catch( Exception e ) {
			// Any decoding, class-loading or preload failure is rethrown as a BGException that
			// carries only the original message.
			throw new BGException( e.getMessage() );
		}

		RegisterLoadData data = new RegisterLoadData();
		data.date = date;
		data.title = title;
		data.file = fileArray;

		// A missing pattern, file content or date is reported as an illegal argument before
		// anything is stored.
		if( pattern == null || data.file == null || data.date == null ) {
			throw new BGIllegalArgumentException();
		}
		// The pattern parses the data and stores the register, and the new register's id is
		// returned.
		return pattern.loadRegister( getConnection(), data ).getId();
	}

	@Override
	public Result<RegisterItem> registerItems( int registerId )
		throws BGException
	{
		Result<RegisterItem> result = new Result<RegisterItem>();
		List<RegisterItem> list = new ArrayList<RegisterItem>();
		RegisterManager registerManager = new RegisterManager( getConnection() );
		RegisterItemManager registerItemManager = new RegisterItemManager( getConnection() );

		// Both type directories are fetched once before the loop, and each item then looks up its
		// type in whichever one its register type needs.
		Directory<PaymentType> paymentTDirectory = context.getDirectory( PaymentType.class, 0 );
		Directory<ChargeType> chargeTDirectory = context.getDirectory( ChargeType.class, 0 );

		Register register = registerManager.getRegisterById( registerId );
		if( register == null ) {
			throw new BGMessageException( "Реестр с данным кодом не найден" );
		}

		Contract contract = null;
		for( RegisterItem item : registerItemManager.getRegisterItems( register ) ) {
			// A ContractDao is opened and closed for each item. If the contract is not found, the
			// item keeps its own contract label.
			ContractDao contractDao = new ContractDao( getConnection(), userId );
			contract = contractDao.get( item.getContractId() );
			contractDao.close();
			if( contract != null ) {
				item.setContract( contract.getTitle() + " (" + contract.getComment() + ")" );
			}
			if( register.getRegisterType() == 1 ) {
				ChargeType chargeType = chargeTDirectory.get( item.getBalanceItemTypeId() );
				// An unknown type id falls back to a placeholder label; for example, a missing
				// charge type 7 shows as "???id=7".
				item.setOperationTypeTitle( chargeType != null ? String.valueOf( chargeType ) : "???id=" + item.getBalanceItemTypeId() );
			} else {
				PaymentType paymentType = paymentTDirectory.get( item.getBalanceItemTypeId() );
				item.setOperationTypeTitle( paymentType != null ? String.valueOf( paymentType ) : "???id=" + item.getBalanceItemTypeId() );
			}
			list.add( item );
		}

		result.setList( list );

		if( register.getLoadLog() != null ) {
			// The character class matches control characters other than tab, CR and LF, so a NUL
			// byte in the load log becomes "?" while line breaks remain.
			String log = register.getLoadLog().replaceAll( "[^\\P{Cc}\\t\\r\\n]", "?" );
			result.setAttribute( "load_log", log );
		}

		return result;
	}

	@Override
	public void deleteRegister( int registerType, int registerId )
		throws BGException, BGMessageException
	{
		RegisterManager registerManager = new RegisterManager( getConnection() );
		Register register = registerManager.getRegisterById( registerId );
		// An unknown register id is ignored without an error.
		if( register != null ) {
			if( register.isProcessed() ) {
				throw new BGMessageException( "Нельзя удалять проведенный реестр!" );
			}

			RegisterItemManager registerItemManager = new RegisterItemManager( getConnection() );
			// Items are deleted before the register row itself.
			registerItemManager.deleteRegisterItems( register );
			registerManager.deleteRegister( registerId );
		}
	}

	@Override
	public void rollbackRegister( int registerType, int registerId )
		throws BGException, BGMessageException
	{
		Connection con = getConnection();
		RegisterManager registerManager = new RegisterManager( con );
		Register register = registerManager.getRegisterById( registerId );
		if( register == null ) {
			throw new BGMessageException( "Не найден реестр!" );
		} else if( !register.isProcessed() ) {
			throw new BGMessageException( "Невозможно откатить непроведенный реестр!" );
		} else {
			// Rollback runs in two phases. The first loop handles every item and deletes charges
			// right away, but only collects payment ids. The second block deletes all collected
			// payments at once.
			List<Integer> paymentIds = new ArrayList<Integer>();

			try( ChargeDao chargeDao = new ChargeDao( con ); BalanceUtils balanceUtils = new BalanceUtils( con ) )

			{
				RegisterItemManager registerItemManager = new RegisterItemManager( con );
				for( RegisterItem item : registerItemManager.getRegisterItems( register ) ) {
					if( register.getRegisterType() == 1 ) {
						chargeDao.delete( item.getBalanceItemId() );
					} else {
						paymentIds.add( item.getBalanceItemId() );
					}
					// Setting the balance item id to 0 unlinks the item from the charge or payment
					// being removed.
					item.setBalanceItemId( 0 );
					registerItemManager.updateRegisterItem( register, item );
					if( register.getRegisterType() == 1 ) {
						// For charges, the commit happens before the balance is recalculated, so
						// the recalculation runs after the charge deletion and item update are
						// saved. The item date is used when present, otherwise the register date.
						con.commit();

						Date date = item.getDate();
						balanceUtils.updateBalance( date != null ? date : register.getDate(), item.getContractId() );

						// The event carries the negated item sum because the charge no longer
						// applies.
						EventProcessor.getInstance().publish( new ContractBalanceChangedEvent(
								item.getContractId(), ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE, item.getSumma().negate() ) );
					}
				}
			} catch( SQLException e ) {
				throw new BGException( "sql error", e );
			}
			if( register.getRegisterType() == 0 ) {
				try( PaymentDao paymentDao = new PaymentDao( con ); BalanceUtils balanceUtils = new BalanceUtils( con ); ContractDao contractManager = new ContractDao( con, userId ) ) {
					String idList = Utils.toString( paymentIds );

					// Payments are read before they are deleted, so their contract, date and sum
					// remain available for the balance update and events afterwards.
					List<Payment> payments = paymentDao.getPaymentsById( idList );

					paymentDao.deletePaymentsById( idList );
					con.commit();

					for( Payment payment : payments ) {
						Contract contract = contractManager.get( payment.getContractId() );
						balanceUtils.updateBalance( payment.getDate(), contract );
						// Each contract's balance is committed before its deletion and
						// balance-change events are published.
						con.commit();
						EventProcessor.getInstance().publish( new PaymentDeletedEvent( 0, payment ) );
						EventProcessor.getInstance().publish( new ContractBalanceChangedEvent( contract.getId(), ContractBalanceChangedEvent.TYPE_PAYMENT_CHANGE,
								payment.getSum().negate() ) );
					}
				} catch( SQLException e ) {
					throw new BGException( "sql error", e );
				}
			}
			// The register is marked unprocessed only after both phases finish without throwing.
			register.setProcessed( false );
			registerManager.updateRegister( register );
		}
	}

	@Override
	public void processRegister( int registerType, int registerId )
		throws BGException, BGMessageException
	{
		RegisterManager registerManager = new RegisterManager( getConnection() );
		Register register = registerManager.getRegisterById( registerId );
		// An unknown id is ignored without an error. A processed register is refused, and
		// otherwise RegisterManager processes it on behalf of the current userId.
		if( register != null ) {
			if( register.isProcessed() )
				throw new BGMessageException( "Реестр уже проведен!" );
			else {
				registerManager.processRegister( userId, register );
			}
		}
	}
}
