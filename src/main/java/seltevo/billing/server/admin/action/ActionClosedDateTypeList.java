/*
 * Builds the list of closed-period types: id 1 is always present, and further types come from the
 * closed.date.types setting.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

/**
 * Список типов закрытых периодов
 */ 
public class ActionClosedDateTypeList extends ActionBase {
	
	public void doAction() throws SQLException, BGException {
		Element list = createElement( rootNode, "list" );
		
		addListItem( list, 1, "Основной" );
		
		// Entries are id:title separated by commas or semicolons, for example 2:Quarter;3:Year; an
		// entry without exactly one colon is logged and skipped.
		StringTokenizer st = new StringTokenizer( setup.get( "closed.date.types", "" ), ",;" );
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			
			String[] pair = token.split( ":" );
			if ( pair.length != 2 ) {
				log.error("Incorrect closed date type token: " + token);
				continue;
			}
			
			int id = Utils.parseInt( pair[0] );
			// Id 1 belongs to the fixed entry, so ids of 1 or less are logged and skipped.
			if ( id <= 1 ) {
				log.error("Closed date type id must be more when 1, skip: " + pair[0]);
				continue;
			}

			addListItem( list, id, pair[1] );
		}
	}
}
