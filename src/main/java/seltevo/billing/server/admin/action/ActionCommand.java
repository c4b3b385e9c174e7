/*
 * Passes one string value per user between requests through the shared CommandMap: command=put
 * stores a non-blank value, and command=get hands it back.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import ru.seltevo.bgbilling.kernel.command.server.bean.CommandMap;
import ru.seltevo.common.Utils;

public class ActionCommand extends ActionBase {
	@Override
	public void doAction() throws Exception {
		String command = getParameter( "command" );
		
		if( "put".equals( command ) ) {
			String value = getParameter( "value" ); 
			if( Utils.notBlankString( value ) ) {
				 CommandMap.getCommandMap().put( userId, value );
			} 
		} else if( "get".equals( command ) ) {
			// remove rather than get, so each stored value is returned at most once.
			String value = CommandMap.getCommandMap().remove( userId );
			if( value != null ) 				
				rootNode.setAttribute( "value", value );
		}
	}
}
