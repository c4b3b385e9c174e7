/*
 * Lists the sources of the module given by mid as a table, with one "row" per source under
 * table/data; columns f0 to f3 hold id, title, the date1 to date2 period and comment.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;
import seltevo.billing.server.load.bean.Source;
import seltevo.billing.server.load.bean.SourceManager;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.common.TimeUtils;

/**
 * Получить таблицу источников модуля
 */
public class ActionSourceInfo extends ActionBase
{	
	@Override
	public void doAction() throws SQLException
	{
		int mid = getIntParameter( "mid", -1 );
		// Only the default -1 stops here; other negative values still reach the query.
		if( mid == -1 )
			return;

		Element table = createElement( rootNode, "table" );
		Element data = createElement( table, "data" );

		// An empty list leaves the table holding an empty data element.
		List<Source> list = new SourceManager(con).getSourceList( mid );
		for( Source source : list )
		{
			Element row = createElement( data, "row" );

			row.setAttribute( "f0", String.valueOf( source.getId() ) );
			row.setAttribute( "f1", source.getTitle() );
			row.setAttribute( "f2", TimeUtils.formatPeriod(source.getDate1(), source.getDate2()) );
			row.setAttribute( "f3", source.getComment() );
		}
	}
}
