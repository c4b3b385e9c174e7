/*
 * Web service for global scripts. It keeps script links through a lazily created DAO and runs a
 * linked script by class name, catching its output, error text and stack traces in memory. It
 * writes these to a monthly log table, which it also reads back page by page or as a title list.
 * Each log method borrows its own pooled connection and returns it in a finally block.
 */
package ru.seltevo.bgbilling.kernel.script.server.service;

import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;
import ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService;
import ru.seltevo.bgbilling.kernel.script.server.bean.GlobalScriptInvoker;
import ru.seltevo.bgbilling.kernel.script.server.bean.GlobalScriptLinkDao;
import ru.seltevo.bgbilling.kernel.script.server.bean.GlobalScriptLogDao;
import ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScript;
import ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScriptBase;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService" )
public class GlobalScriptServiceImpl
	extends AbstractService
	implements GlobalScriptService
{
	/**
	 * Менеджер для работы с ссылками на глобальные скрипты.
	 */
	private GlobalScriptLinkDao linkDao = null;

	/**
	 * Created on first use with the service's connection and reused for the rest of this
	 * instance's calls.
	 */
	private GlobalScriptLinkDao getLinkDao()
	{
		if( linkDao == null )
		{
			linkDao = new GlobalScriptLinkDao( getConnection() );
		}

		return linkDao;
	}

	@Override
	public void updateGlobalScriptLink( GlobalScriptLink link ) throws BGException
	{
		getLinkDao().update( link );
	}

	@Override
	public GlobalScriptLink getGlobalScriptLink( int id ) throws BGException
	{
		return getLinkDao().get( id );
	}
	
	@Override
	public List<GlobalScriptLink> getGlobalScriptLinkList() throws BGException
	{
		return getLinkDao().getList();
	}

	@Override
	public void deleteGlobalScriptLink( int id ) throws BGException
	{
		getLinkDao().delete( id );
	}
	
	@Override
	public String executeGlobalScript( int id ) throws BGException
	{
		// Runs with no parameter map, passing null.
		return executeGlobalScriptParams( id, null );
	}

	@Override
	public String executeGlobalScriptParams( int id, ParameterMap params ) throws BGException
	{
		GlobalScriptLink globalScriptLink = getLinkDao().get( id );
		
		// An unknown id is rejected before any stream is created or the script runs.
		if( globalScriptLink == null )
		{
			throw new BGIllegalArgumentException();
		}
		
		// Three in-memory buffers collect what the script prints, what it writes as errors, and
		// the stack trace of anything it throws; each becomes one text argument of writeLog.
		ByteArrayOutputStream outBaos = new ByteArrayOutputStream();
		PrintStream out = new PrintStream( outBaos );

		ByteArrayOutputStream errBaos = new ByteArrayOutputStream();
		PrintStream err = new PrintStream( errBaos );

		ByteArrayOutputStream exBaos = new ByteArrayOutputStream();
		PrintStream ex = new PrintStream( exBaos );
		
		// Taken before the run, so the log records when execution began.
		Calendar startTime = new GregorianCalendar();
		
		try
		{
			GlobalScriptInvoker.invoke( globalScriptLink.getClassName(), getConnectionSet(), out, err, params );
		}
		catch( Throwable e )
		{
			// Catching Throwable lets even errors end up in the log instead of stopping the write;
			// the trace also goes to standard error.
			e.printStackTrace( ex );
			e.printStackTrace();
		}

		// The month is taken from the time after the run finishes, not from startTime.
		final String tableName = ServerUtils.getMonthTableName( "log_gscript_process", new GregorianCalendar().getTime() );
		Connection trashCon = Setup.getSetup().getDBTrashOrMasterConnectionFromPool( tableName );
		try( GlobalScriptLogDao logDao = new GlobalScriptLogDao( trashCon, tableName ) )
		{
			// The service returns whatever writeLog returns for this entry.
			return logDao.writeLog( globalScriptLink.getTitle(), outBaos.toString(), errBaos.toString(), exBaos.toString(), startTime );
		}
		finally
		{
			ServerUtils.closeConnection( trashCon );
		}
	}
	
	@Override
	public String getInterfaceName()
	{
		return GlobalScript.class.getName();
	}

	@Override
	public String getSuperclassName()
	{
		return GlobalScriptBase.class.getName();
	}

	@Override
	public List<GlobalScriptLog> getGlobalScriptLogList( Period period, String title, Holder<Page> pageHolder ) throws BGException, BGMessageException
	{
		// Only the period's start date picks the table, so a period spanning months reads from the
		// first month's table alone.
		final String tableName = ServerUtils.getMonthTableName( "log_gscript_process", period.getDateFrom() );
		Connection trashCon = Setup.getSetup().getDBTrashOrMasterConnectionFromPool( tableName );
		
		try( GlobalScriptLogDao logDao = new GlobalScriptLogDao( trashCon, tableName ) )
		{
			// A null holder passes a null page to the DAO.
			return logDao.getScriptLogList( period, title, pageHolder != null ? pageHolder.value : null );
		}
		finally
		{
			ServerUtils.closeConnection( trashCon );
		}
	}
	
	@Override
	public List<String> getScriptLogTitleList( Period period ) throws BGException, BGMessageException
	{
		// Rejected up front because the start date names the monthly table.
		if( period == null || period.getDateFrom() == null )
		{
			throw new BGIllegalArgumentException();
		}
		
		final String tableName = ServerUtils.getMonthTableName( "log_gscript_process", period.getDateFrom() );
		// Unlike the other log methods, this one borrows from getDBTrashOrSlaveConnectionFromPool.
		Connection con = getSetup().getDBTrashOrSlaveConnectionFromPool( tableName );
		
		try( GlobalScriptLogDao logDao = new GlobalScriptLogDao( con, tableName ) )
		{
			return logDao.getScriptLogTitleList( period );
		}
		finally
		{
			ServerUtils.closeConnection( con );
		}
	}
}
