/*
 * Rules for which status changes are allowed through the web, parsed from the
 * web.allow.status.change setting into from:to:time triples separated by semicolons. The default
 * permits 0 to 4 from the next day and 4 to 0 from the current date; every query scans the whole
 * rule set.
 */
package ru.seltevo.bgbilling.kernel.contract.status.server;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class WebStatusChangeRules
{
	private static final int FROM_CURDATE = 1;
	private static final int FROM_NEXTDAY = 2;
	
	private static class StatusChange
	{
		public final int from;
		public final int to;
		public final int changeTime;
		
		public StatusChange( int from, int to, String changeTime ) 
		{
			this.from = from;
			this.to = to;
			
			// Only curdate selects the current date; tomorrow and any other or misspelled word
			// fall back to the next day.
			if( "curdate".equals( changeTime ) ) 
			{
				this.changeTime = FROM_CURDATE;
			}
			else if( "tomorrow".equals( changeTime ) ) 
			{
				this.changeTime = FROM_NEXTDAY;
			}
			else
			{
				this.changeTime = FROM_NEXTDAY;
			}
		}
	}
	
	private final Set<StatusChange> changeSet = new HashSet<>();
	
	public WebStatusChangeRules( Preferences setup ) 
	{
		StringTokenizer tokens = new StringTokenizer( setup.get( "web.allow.status.change", "0:4:tomorrow;4:0:curdate" ), ";" );
		while( tokens.hasMoreTokens() )
		{
			String token = tokens.nextToken();
			String[] pair = token.split( "\\:" );
			// Tokens without exactly three parts are ignored; since StatusChange keeps identity
			// equality, repeated triples are stored as separate entries.
			if( pair.length == 3 )
			{
				changeSet.add( new StatusChange( Utils.parseInt( pair[0] ), Utils.parseInt( pair[1] ), pair[2] ) );
			}
		}
	}
	
	/**
	 * Вернем множество статусов, которые можно изменить.
	 */
	public Set<Integer> getChangeableStatusIds() 
	{
		Set<Integer> result = new HashSet<>();
		for( StatusChange change : changeSet )
		{
			result.add( change.from );
		}
		return result;
	}
	
	/**
	 * Вернем признак допустимости смены данного статуса.
	 */
	public boolean isStatusChangeAllow( int fromStatus, int toStatus )
	{
		for( StatusChange change : changeSet )
		{
			if( change.from == fromStatus && change.to == toStatus )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Время, с которого можно выставить статус, или {@code null} если его нельзя выставить.
	 */
	public Date getFromStatusChangeDate( int statusId )
	{
		for( StatusChange change : changeSet )
		{
			// Matches the rule's source status; if several rules share it with different times,
			// HashSet iteration order decides which answers. With the defaults, status 0 gives the
			// next day, 4 gives now, others null.
			if( change.from == statusId ) 
			{
				if( change.changeTime == FROM_CURDATE )
					return new Date();
				else
					return TimeUtils.getNextDay( new Date() );
			}
		}
		return null;
	}
}
