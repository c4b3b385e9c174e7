/*
 * Holds one login's admission state: its lock flag, session cap, current session count and the
 * limit conditions loaded from the module's user_login_limit table. canLoginComeIn checks the lock
 * first, then the session cap, then walks the conditions group by group. getRests asks the
 * matching condition for remaining amounts and passes subst through.
 */
package seltevo.billing.server.processor;

import seltevo.billing.server.call.bean.Login;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import ru.seltevo.common.TimeUtils;

public class LC_CheckingLogin
{
	private int lid = 0;
	/**
	 * Stays at 1 until setConnectionsCount supplies the real count.
	 */
	private volatile int connections_count = 1;
	protected List<LC_LoginServiceCondition> login_conditions = new ArrayList<>();
	/**
	 * Zero means there is no cap.
	 */
	protected int max_sessions = 0;
	protected boolean status;
	protected int moduleId;
	
	public LC_CheckingLogin( Login login, int moduleId, Connection con )
	{
		this.lid = login.getId();
		this.moduleId = moduleId;
		status = login.getStatus();
		max_sessions = login.getMaxSession();
		loadConditions( con );
	}
	
	/**
	 * True when any condition is of type 3 or 4, the types that canLoginComeIn reports as
	 * service-limit and money-limit errors.
	 */
	public boolean hasConditions()
	{
		boolean result = false;
		for( int i = 0; i < login_conditions.size(); i++ )
		{
			LC_LoginServiceCondition condition = login_conditions.get( i );
			if( condition.getConditionType() == 3 || condition.getConditionType() == 4 )
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Only conditions that are working for params and cover sid are asked, and the last one wins;
	 * returns null when none match.
	 */
	public Hashtable<String, Object> getRests( Hashtable<String, Object> params, int sid, boolean subst )
	{
		Hashtable<String, Object> rests = null;
		for( int i = 0; i < login_conditions.size(); i++ )
		{
			LC_LoginServiceCondition condition = login_conditions.get( i );
			if( condition.isConditionWorking( params ) && condition.workForServiceId( sid ) )
			{
				rests = condition.getRests( params, subst );
			}
		}
		return rests;
	}
	
	private void loadConditions( Connection con )
	{
		try
		{
			// The module id is part of the table name, for example user_login_limit_5 for module
			// 5. Only rows whose window covers the database's now() are loaded, and sorting by
			// type_con keeps conditions of one type next to each other.
			PreparedStatement ps = con.prepareStatement( "SELECT * FROM user_login_limit_" + moduleId + " WHERE lid=? AND " + 
				"( isNull( date1 ) or date1 <= now() ) AND ( isNull( date2 ) OR date2 >= now() ) ORDER BY type_con, num" );
			ps.setInt( 1, getLid() );
			ResultSet rs = ps.executeQuery();
			while( rs.next() )
			{
				LC_LoginServiceCondition condition = new LC_LoginServiceCondition( rs.getInt( "id" ), moduleId, con );
				login_conditions.add( condition );
			}
			ps.close();
		} catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	public LoginError canLoginComeIn( Connection con, Hashtable<String, Object> params )
	{
		LoginError result = null;
		
		if( !status )
		{
			result = new LC_LimitCheckerError( LC_LimitCheckerError.LOGIN_IS_LOCKED );
		}
		else if( max_sessions != 0 && max_sessions <= connections_count )
		{
			result = new LC_LimitCheckerError( LC_LimitCheckerError.LC_TOO_MANY_SESSIONS_ERROR );
		}
		else if( login_conditions.size() == 0 )
		{
			result = null;
		}
		else
		{
			Calendar time = (Calendar)params.get( "time" );
			time = TimeUtils.clear_MIN_MIL_SEC( time );
			
			boolean access = true;
			int condition_type = 0;
			// Within a type group, access is threaded through canComeIn, so a later condition can
			// restore access and clear the error. An error is set only when access flips from true
			// to false, and it names that condition's type. If a new type starts while access is
			// false, the previous group's error is returned at once.
			for( int i = 0; i < login_conditions.size(); i++ )
			{
				LC_LoginServiceCondition condition = login_conditions.get( i );
				if( condition.isConditionWorking( params ) )
				{
					if( condition.getConditionType() != condition_type )
					{
						if( !access )
							return result;
					}
					
					boolean accessPrev = access;
					access = condition.canComeIn( params, access );
					if( access )
						result = null;
					else if( !access && accessPrev )
					{
						switch( condition.getConditionType() )
						{
							case 1:
								result = new LC_LimitCheckerError( LC_LimitCheckerError.LC_INCOMING_PHONE_ERROR );
								break;
							case 2:
								result = new LC_LimitCheckerError( LC_LimitCheckerError.LC_INCOMING_TIME_ERROR );
								break;
							case 3:
								result = new LC_LimitCheckerError( LC_LimitCheckerError.LC_SERVICE_LIMIT_OVER_ERROR );
								break;
							case 4:
								result = new LC_LimitCheckerError( LC_LimitCheckerError.LC_MONEY_LIMIT_OVER_ERROR );
								break;
							case 5:
								result = new LC_LimitCheckerError( LC_LimitCheckerError.LC_FROM_PHONE_ERROR );
								break;
							default:
								break;
						}
					}
					condition_type = condition.getConditionType();
				}
			}
		}
		return result;
	}
	
	public int getLid()
	{
		return lid;
	}
	
	public void setConnectionsCount( int value )
	{
		connections_count = value;
	}
}
