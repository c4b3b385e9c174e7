/*
 * Reads and writes payment_register rows over a connection supplied by the caller, and posts
 * registers into contract balances. processRegister ties the parts together: it reads the
 * register's items through RegisterItemManager and writes a Payment or Charge for each unposted
 * item. It then records the new id on the item, recalculates that contract's balance from the item
 * date and publishes a balance-changed event. Finally it saves the register as processed through
 * updateRegister. This class neither opens, commits nor closes the connection, so transaction
 * boundaries belong to the caller.
 */
package ru.seltevo.bgbilling.kernel.integration.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.AbstractBalanceBean;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.integration.common.bean.Register;
import ru.seltevo.bgbilling.kernel.integration.common.bean.RegisterItem;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

/**
 * Реестры платежей (тип 0) и расходов (тип 1), таблица payment_register; проводка реестра
 * создаёт по каждой его записи платёж или расход договора.
 */
public class RegisterManager
{
	/**
	 * Shared by every method and by the DAOs that processRegister creates; its lifetime is the
	 * caller's.
	 */
	private final Connection con;

	public RegisterManager( Connection con )
	{
		this.con = con;
	}

	/**
	 * Реестры типа registerType с датой в периоде (границы необязательны), новые первыми.
	 */
	public List<Register> getRegisterList( Period period, int limit, int registerType )
		throws BGException
	{
		List<Register> result = new ArrayList<>();
		Date from = period != null ? period.getDateFrom() : null;
		Date to = period != null ? period.getDateTo() : null;
		// Each optional bound adds both a clause and a parameter. With both bounds the
		// placeholders are type, from, to and limit, and the bounds are inclusive.
		String query = "SELECT * FROM payment_register WHERE type=?" + (from != null ? " AND date>=?" : "") + (to != null ? " AND date<=?" : "")
			+ " ORDER BY date DESC, id DESC LIMIT ?";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			// The index follows the optional placeholders: with only to set, the date goes to 2
			// and the limit to 3.
			int index = 1;
			ps.setInt( index++, registerType );
			if( from != null )
			{
				ps.setDate( index++, TimeUtils.convertDateToSqlDate( from ) );
			}
			if( to != null )
			{
				ps.setDate( index++, TimeUtils.convertDateToSqlDate( to ) );
			}
			ps.setInt( index, limit );
			// The ResultSet is closed together with its statement when the try block exits.
			ResultSet rs = ps.executeQuery();
			while( rs.next() )
			{
				result.add( getFromRS( rs ) );
			}
		}
		catch( SQLException e )
		{
			throw new BGException( e );
		}
		return result;
	}

	/**
	 * @return реестр или null, если его нет
	 */
	public Register getRegisterById( int id )
		throws BGException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM payment_register WHERE id=?" ) )
		{
			ps.setInt( 1, id );
			ResultSet rs = ps.executeQuery();
			// Only the first row is read; no row gives null.
			return rs.next() ? getFromRS( rs ) : null;
		}
		catch( SQLException e )
		{
			throw new BGException( e );
		}
	}

	/**
	 * Новый реестр (код не больше 0) добавляется и получает код, иной обновляется.
	 */
	public void updateRegister( Register register )
		throws BGException
	{
		// A zero or negative id means the register is not yet stored, as with a freshly built
		// Register that keeps its default id.
		boolean insert = register.getId() <= 0;
		// Uses MySQL's INSERT ... SET form so both branches share one column list. The id
		// placeholder is appended only for UPDATE.
		String query = (insert ? "INSERT INTO" : "UPDATE") + " payment_register SET type=?, date=?, title=?, processed=?, process_time=?, load_time=?,"
			+ " strings_count=?, error_count=?, summa=?, load_log=?, pattern_title=?" + (insert ? "" : " WHERE id=?");
		// Generated keys are requested for updates too, but they are read only after an insert.
		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			int index = 1;
			ps.setInt( index++, register.getRegisterType() );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( register.getDate() ) );
			ps.setString( index++, register.getTitle() );
			ps.setBoolean( index++, register.isProcessed() );
			ps.setTimestamp( index++, TimeUtils.convertCalendarToTimestamp( register.getProcessTime() ) );
			ps.setTimestamp( index++, TimeUtils.convertCalendarToTimestamp( register.getLoadTime() ) );
			ps.setInt( index++, register.getStringsCount() );
			ps.setInt( index++, register.getErrorCount() );
			ps.setBigDecimal( index++, register.getSumm() );
			ps.setString( index++, register.getLoadLog() );
			ps.setString( index++, register.getPatternTitle() );
			if( !insert )
			{
				// The id takes placeholder 12, after the eleven column values.
				ps.setInt( index, register.getId() );
			}
			ps.executeUpdate();
			if( insert )
			{
				ResultSet rs = ps.getGeneratedKeys();
				rs.next();
				// The new key is written back into the caller's object, so a later call with it
				// updates instead of inserting.
				register.setId( rs.getInt( 1 ) );
			}
		}
		catch( SQLException e )
		{
			throw new BGException( e );
		}
	}

	public void deleteRegister( int id )
		throws BGException
	{
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM payment_register WHERE id=?" ) )
		{
			ps.setInt( 1, id );
			ps.executeUpdate();
		}
		catch( SQLException e )
		{
			throw new BGException( e );
		}
	}

	/**
	 * Проводит реестр: по каждой ещё не проведённой записи создаёт платёж (расход - для реестра типа
	 * 1) договора с датой записи или реестра, запоминает его код в записи, пересчитывает баланс и
	 * отмечает реестр проведённым.
	 */
	public void processRegister( int userId, Register register )
		throws BGException
	{
		// Items are read and saved through the same connection.
		RegisterItemManager itemManager = new RegisterItemManager( con );
		// Any type other than 1 posts payments.
		boolean charge = register.getRegisterType() == 1;
		try( PaymentDao paymentDao = new PaymentDao( con ); ChargeDao chargeDao = new ChargeDao( con ); BalanceUtils balanceUtils = new BalanceUtils( con ) )
		{
			for( RegisterItem item : itemManager.getRegisterItems( register ) )
			{
				// An item already linked to a balance record is skipped, so running the register
				// again posts only the items left unposted.
				if( item.getBalanceItemId() > 0 )
				{
					continue;
				}
				// An item without its own date takes the register date, and that date drives both
				// the record and the balance recalculation.
				Date date = item.getDate() != null ? item.getDate() : register.getDate();
				AbstractBalanceBean bean = charge ? new Charge() : new Payment();
				bean.setContractId( item.getContractId() );
				bean.setTypeId( item.getBalanceItemTypeId() );
				bean.setSum( item.getSumma() );
				bean.setDate( date );
				bean.setComment( item.getBalanceItemComment() );
				bean.setUserId( userId );
				if( charge )
				{
					chargeDao.update( (Charge)bean );
				}
				else
				{
					paymentDao.update( (Payment)bean );
				}
				// The id the DAO update leaves on the bean links the item to its record, and the
				// check above reads it on later runs.
				item.setBalanceItemId( bean.getId() );
				itemManager.updateRegisterItem( register, item );
				// The balance is recalculated once per item, so a contract with three items is
				// recalculated three times.
				balanceUtils.updateBalance( date, item.getContractId() );
				// Each item publishes its own event, with the item sum as the change.
				EventProcessor.getInstance().publish( new ContractBalanceChangedEvent( item.getContractId(),
					charge ? ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE : ContractBalanceChangedEvent.TYPE_PAYMENT_CHANGE, item.getSumma() ) );
			}
		}
		// Reached only if every item posted without an exception. The register row is then
		// rewritten in full through updateRegister, stamped with the current time.
		register.setProcessed( true );
		register.setProcessTime( new GregorianCalendar() );
		updateRegister( register );
	}

	/**
	 * Maps one row by column name; the caller must position the cursor first.
	 */
	private Register getFromRS( ResultSet rs )
		throws SQLException
	{
		Register register = new Register();
		register.setId( rs.getInt( "id" ) );
		register.setRegisterType( rs.getInt( "type" ) );
		register.setDate( TimeUtils.convertSqlDateToDate( rs.getDate( "date" ) ) );
		register.setTitle( rs.getString( "title" ) );
		register.setProcessed( rs.getBoolean( "processed" ) );
		register.setProcessTime( TimeUtils.convertTimestampToCalendar( rs.getTimestamp( "process_time" ) ) );
		register.setLoadTime( TimeUtils.convertTimestampToCalendar( rs.getTimestamp( "load_time" ) ) );
		register.setStringsCount( rs.getInt( "strings_count" ) );
		register.setErrorCount( rs.getInt( "error_count" ) );
		register.setSumm( rs.getBigDecimal( "summa" ) );
		register.setLoadLog( rs.getString( "load_log" ) );
		register.setPatternTitle( rs.getString( "pattern_title" ) );
		return register;
	}
}
