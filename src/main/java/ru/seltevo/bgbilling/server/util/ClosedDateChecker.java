/*
 * Decides whether a billing action may touch dates inside a closed accounting period. A closed
 * date is stored per period type in the database setup under closed_date_<type>, and the type for
 * an action comes from configuration keyed by action and module. getClosePeriodDateIfChecking
 * first decides whether checking applies to the user, role, action and module. If not, it returns
 * the early default date; otherwise it returns the stored date for the action's type. Callers pass
 * that date to the static checkDatesForDelete or checkDatesForUpdate overloads, which throw
 * BGMessageException when a bound falls before it.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ClosedDateChecker {
	/**
	 * Early fixed date used when no closed date is stored or checking is off. Every use hands out
	 * a clone, because Calendar is mutable and this object is shared.
	 */
	private static Calendar DEFAULT_CLOSED_DATE = new GregorianCalendar( 1990, 0, 1 );
	private static ClosedDateChecker instance = new ClosedDateChecker();

	public static ClosedDateChecker getInstance() {
		return instance;
	}

	/**
	 * Возвращает дату закрытого периода.
	 */
	public Calendar getClosePeriodDate( int typeId ) {
		Calendar dt = null;
		Connection con = Setup.getSetup().getDBConnectionFromPool();
		dt = TimeUtils.convertStringToCalendar( ServerUtils.getSetupValue( con, "closed_date_" + typeId ) );
		ServerUtils.closeConnection( con );

		// With no stored date the early default applies; cloning keeps callers from changing the
		// shared default.
		if( dt == null )
			dt = (Calendar)DEFAULT_CLOSED_DATE.clone();

		return dt;
	}

	/**
	 * Возвращает тип закрытого периода для указанного действия.
	 */
	private int getClosePeriodType( String key, int mid ) {
		Setup setup = Setup.getSetup();
		// A positive module id reads the type from that module's setup and anything else reads the
		// global setup; a missing key gives type 1. With key x and mid 3, the type comes from
		// closed.date.type.x in module 3.
		if( mid > 0 ) {
            return setup.getModuleSetup( mid ).getInt( "closed.date.type." + key, 1 );
		} else {
        	return setup.getInt( "closed.date.type." + key, 1 );
    	}
	}

	/**
	 * Установка даты закрытого периода.
	 */
	public void setClosePeriodDate( int typeId, Date dt ) {
		Connection con = Setup.getSetup().getDBConnectionFromPool();
		// Stores the formatted date under the same closed_date_<typeId> key that
		// getClosePeriodDate reads back.
		ServerUtils.setSetupValue( con, "closed_date_" + typeId, TimeUtils.formatDate( dt ) );
		ServerUtils.closeConnection( con );
	}

	/**
	 * Возвращает дату закрытого периода, если действие не входит в перечень
	 * тех, к которым не нужно применять проверку. Если входит, то возвращается
	 * дата, заведомо меньшая всех остальных.
	 */
	public static Calendar getClosePeriodDateIfChecking( String key, int mid, int userId ) {
		return getInstance().getClosePeriodDateIfCheckingNoStatic( key, mid, userId );
	}

	/**
	 * Returning the default instead of a flag lets callers run the same before-closed-date checks
	 * unchanged, and those checks then pass for later dates.
	 */
	private Calendar getClosePeriodDateIfCheckingNoStatic( String key, int mid, int userId ) {
		// если отключена проверка нарушения закрытого периода или действие в списке отключенных
		if( !isDateCheckingEnabled( key, mid, userId ) )
			return (Calendar)DEFAULT_CLOSED_DATE.clone();
		// в остальных случаях возвращаем дату закрытого периода
		return getClosePeriodDate( getClosePeriodType( key, mid ));
	}

	/**
	 * Order decides the result. A global switch at 0 gives false. A configured user list without
	 * this user, for a user with no role, gives true. Otherwise a role listed in
	 * closed.date.roles.id gives false, and a listed user gives false. A null key gives true.
	 * Finally, closed.date.disabled.<key> in the module setup (positive moduleId) or the global
	 * setup (moduleId -1) gives false. Any other moduleId, such as 0, skips both per-action
	 * lookups and returns true.
	 */
	private boolean isDateCheckingEnabled( String key, int moduleId, Integer userId ) {
		if( Setup.getSetup().getInt( "closed.date.enabled", 0 ) == 0 )
			return false;
		
        List<Integer> listUsers;
        Optional<Role> roleOpt = PermissionOfRoles.getRoleByUserId( userId );
        
        listUsers = Setup.getSetup().getIntegerList( "closed.date.users.id", null);
        // Example: with users list [5,7], user 9 without a role gets true here before any
        // per-action setting is read; user 9 with a role falls through to the role check.
        if (listUsers != null && !listUsers.contains( userId ) && PermissionOfRoles.getRoleByUserId( userId ).isEmpty() ) {
        	return true;
        } else {
        	List<Integer> nonCheckedRolesIds = Setup.getSetup().getIntegerList( "closed.date.roles.id", null);
        	if (Utils.notEmptyCollection(nonCheckedRolesIds) && roleOpt.isPresent() && nonCheckedRolesIds.contains( roleOpt.get().getId()))
        		return false;
        }
        
        if (listUsers != null && listUsers.contains(userId)) {
        	return false;
        }

		if( key == null ) // переданные значения более низкого уровня должны проигнорировать значение setup
		{
			return true;
		}

		if( moduleId > 0  )
		{
			if (Setup.getSetup().getModuleSetup( moduleId ).getInt( "closed.date.disabled." + key, 0 ) != 0) {
				return false;
		    }
		}

		if( moduleId == -1  )
		{
			if (Setup.getSetup().getInt( "closed.date.disabled." + key, 0 ) != 0) {
				return false;
		    }
		}

		return true;
	}

	/**
	 * The Date and LocalDate overloads convert and funnel into the Calendar version; the LocalDate
	 * one goes through Date first.
	 */
	public static void checkDatesForDelete( Calendar closedDate, Date date ) throws BGMessageException {
		checkDatesForDelete( closedDate, TimeUtils.convertDateToCalendar( date ) );
	}

	public static void checkDatesForDelete(Calendar closedDate, LocalDate date) throws BGMessageException {
		checkDatesForDelete(closedDate, TimeUtils.convertLocalDateToDate(date));
	}

	/**
	 * Only the start matters for deletion: a start before closedDate is rejected, and a null start
	 * passes.
	 */
	public static void checkDatesForDelete( Calendar closedDate, Calendar dateFrom ) throws BGMessageException {
		boolean leftBeforeClosed = dateFrom != null && TimeUtils.dateBefore( dateFrom, closedDate );
		if( leftBeforeClosed )
			throw new BGMessageException( "Дата пересекает закрытый период - удаление невозможно!" );
	}

	public static void checkDatesForUpdate( Calendar closedDate, Date dateFrom, Date dateTo, Date newDateFrom, Date newDateTo ) throws BGMessageException {
		checkDatesForUpdate( closedDate, TimeUtils.convertDateToCalendar( dateFrom ), TimeUtils.convertDateToCalendar( dateTo ), TimeUtils.convertDateToCalendar( newDateFrom ), TimeUtils.convertDateToCalendar( newDateTo ) );
	}

	public static void checkDatesForUpdate( Calendar closedDate, Date date, Date newDate ) throws BGMessageException {
		checkDatesForUpdate( closedDate, TimeUtils.convertDateToCalendar( date ), TimeUtils.convertDateToCalendar( newDate ) );
	}

	public static void checkDatesForUpdate(Calendar closedDate, LocalDate date, LocalDate newDate) throws BGMessageException {
		checkDatesForUpdate(closedDate, TimeUtils.convertLocalDateToDate(date), TimeUtils.convertLocalDateToDate(newDate));
	}

	/**
	 * Checks run in a fixed order, and the first failure is thrown with a message key. A period
	 * ending before closedDate cannot change at all, and an old start before it cannot move. A
	 * changed end or a changed start cannot land before it. Null bounds skip their test. Example:
	 * old start before closedDate, old end after it, with only the end moved later, passes.
	 */
	public static void checkDatesForUpdate( Calendar closedDate, Calendar dateFrom, Calendar dateTo, Calendar newDateFrom, Calendar newDateTo ) throws BGMessageException {
		boolean rightBeforeClosed = dateTo != null && TimeUtils.dateBefore( dateTo, closedDate );
		if( rightBeforeClosed )
			throw new BGMessageException( "Период полностью лежит в закрытом периоде - изменение невозможно!", "closedPeriodError.period" );
		boolean leftBeforeClosed = dateFrom != null && TimeUtils.dateBefore( dateFrom, closedDate );
		boolean leftChanged = !TimeUtils.dateEqual( dateFrom, newDateFrom );
		if( leftBeforeClosed && leftChanged )
			throw new BGMessageException( "Левая граница периода лежит в закрытом периоде - ее изменение невозможно!", "closedPeriodError.from" );
		boolean rightChanged = !TimeUtils.dateEqual( dateTo, newDateTo );
		boolean newRightBeforeClosed = newDateTo != null && TimeUtils.dateBefore( newDateTo, closedDate );
		if( rightChanged && newRightBeforeClosed )
			throw new BGMessageException( "Новое значение правой границы периода попадает в закрытый период - изменение невозможно!", "closedPeriodError.newTo" );
		boolean newLeftBeforeClosed = newDateFrom != null && TimeUtils.dateBefore( newDateFrom, closedDate );
		if( leftChanged && newLeftBeforeClosed )
			throw new BGMessageException( "Новое значение левой границы периода попадает в закрытый период - изменение невозможно!", "closedPeriodError.newFrom" );
	}

	/**
	 * Single-date form: neither the old nor the new value may be before closedDate, and a null on
	 * either side skips that side.
	 */
	public static void checkDatesForUpdate( Calendar closedDate, Calendar date, Calendar newDate ) throws BGMessageException {
		if( date != null && TimeUtils.dateBefore( date, closedDate ) )
			throw new BGMessageException( "Дата лежит в закрытом периоде - изменение невозможно!" );
		if( newDate != null && TimeUtils.dateBefore( newDate, closedDate ) )
			throw new BGMessageException( "Новая дата лежит в закрытом периоде - изменение невозможно!" );
	}
}
