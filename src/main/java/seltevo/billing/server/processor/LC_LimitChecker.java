/*
 * Registry of per-login checkers keyed by login id, reached through a static instance set with
 * setLimitChecker. Subclasses supply the live session count. canComeIn rebuilds the login's
 * checker from the database and replaces any earlier entry; the rest-and-limit methods then use
 * that entry, and unregisterLogin drops it once no sessions remain. init must run first, because
 * moduleId selects the limit table.
 */
package seltevo.billing.server.processor;

import seltevo.billing.server.call.bean.Login;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class LC_LimitChecker
{
	private static LC_LimitChecker limitChecker;
	protected int moduleId;
	protected ConcurrentMap<Integer, LC_CheckingLogin> registredLogins = new ConcurrentHashMap<>();
	
	public void init( int moduleId )
	{
		this.moduleId = moduleId;
	}
	
	public static void setLimitChecker( LC_LimitChecker value )
	{
		limitChecker = value;
	}
	
	public static LC_LimitChecker getLimitChecker()
	{
		return limitChecker;
	}
	
	/**
	 * Each call reloads the conditions and refreshes the session count, then overwrites any
	 * existing entry.
	 */
	public LC_CheckingLogin registerLogin( Login login, Connection con )
	{
		Integer loginId = login.getId();
		LC_CheckingLogin checkingLogin = createCheckingLogin( login, moduleId, con );
		int connectionCount = getLoginSessionsCount( loginId );
		checkingLogin.setConnectionsCount( connectionCount );
		registredLogins.put( loginId, checkingLogin );
		return checkingLogin;
	}
	
	public void unregisterLogin( int lid )
	{
		Integer loginKey = lid;
		LC_CheckingLogin checkingLogin = registredLogins.get( loginKey );
		if( checkingLogin != null )
		{
			int connectionCount = getLoginSessionsCount( lid );
			// The two-argument remove drops the entry only if it is still this instance, so a
			// checker registered in between survives.
			if( connectionCount == 0 )
				registredLogins.remove( loginKey, checkingLogin );
		}
	}
	
	protected abstract int getLoginSessionsCount( int lid );
	
	public Hashtable<String, Object> getRests( Hashtable<String, Object> params, int lid, int sid, boolean subst )
	{
		Hashtable<String, Object> result = null;
		
		LC_CheckingLogin checkingLogin = getCheckingLogin( lid );
		if( checkingLogin != null )
			result = checkingLogin.getRests( params, sid, subst );
		
		return result;
	}
	
	public LoginError canComeIn( Connection con, Hashtable<String, Object> params, Login login )
	{
		LC_CheckingLogin checkingLogin = registerLogin( login, con );
		
		LoginError error = null;
		
		if( checkingLogin != null )
			error = checkingLogin.canLoginComeIn( con, params );
			
		return error;
	}
	
	protected LC_CheckingLogin getCheckingLogin( int lid )
	{
		return registredLogins.get( lid );
	}
	
	protected LC_CheckingLogin createCheckingLogin( Login login, int moduleId, Connection con )
	{
		return new LC_CheckingLogin( login, moduleId, con );
	}
	
	/**
	 * @return vector of { service amount (Long), sum (Float) } cut down to the login limits
	 */
	public Vector<Object> limitServiceAndMoney( int lid, int sid, Long needService, Float needMoney, Calendar time, float tariff )
	{
		Vector<Object> returnVect = new Vector<Object>();
		long serviceAmount = needService;
		float summa = needMoney;
		
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		{
			params.put( "need_service", needService );
			params.put( "need_money", needMoney );
			params.put( "time", time.clone() );
		}
		
		// subst false only reads the rests. With no registered login, no matching condition, or
		// money or service missing, the inputs come back unchanged.
		Hashtable<String, Object> result = getRests( params, lid, sid, false );
		
		if( result != null )
		{
			float summa_limit = 0;
			long service_limit = 0;
			
			Float money = (Float)result.get( "money" );
			Long service = (Long)result.get( "service" );
			
			if( money != null && service != null )
			{
				service_limit = service;
				summa_limit = money;
				
				float delta_money = summa - summa_limit;
				long delta_service = serviceAmount - service_limit;

				// Example with tariff 0.5, a need of 100 units and 50 money, and rests of 80 units
				// and 45 money. delta_service is 20 and 20*0.5=10 exceeds delta_money 5, so the
				// amount is cut to 80 and the sum is 40. With rests of 80 and 30, the amount
				// becomes (50-20)/0.5=60 and the sum 30.
				if( (delta_service > 0) && ((delta_service * tariff > delta_money) || tariff == 0) )
					// cut down to the service limit
					serviceAmount = (serviceAmount - delta_service);
				else if( delta_money > 0 )
				{
					// cut down to what the money limit allows
					serviceAmount = (int)((summa - delta_money) / tariff);
				}
				
				// The sum is recomputed even when nothing was cut.
				summa = serviceAmount * tariff;
			}
		}
		
		returnVect.add( 0, serviceAmount );
		returnVect.add( 1, summa );
		return returnVect;
	}
	
	public boolean hasConditions( int lid )
	{
		boolean result = false;
		LC_CheckingLogin checkingLogin = getCheckingLogin( lid );
		if( checkingLogin != null )
			result = checkingLogin.hasConditions();
		return result;
	}
	
	public void substFromLimits( int lid, int sid, Calendar time, long serviceAmount, float summa )
	{
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put( "need_service", serviceAmount );
		params.put( "need_money", summa );
		params.put( "time", time.clone() );
		// Uses the same keys as limitServiceAndMoney but with subst true; the returned rests are
		// ignored.
		getRests( params, lid, sid, true );
	}

	public String getStatus()
	{
		// For example, "LC_LimitChecker logins:3".
		StringBuffer result = new StringBuffer( "LC_LimitChecker logins:" );
		result.append( registredLogins.size() );
		return result.toString();
	}
}
