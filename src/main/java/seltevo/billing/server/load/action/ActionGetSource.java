/*
 * Answers a request for one source by id. It reads the source through SourceManager and writes its
 * fields as attributes of a single "source" element under rootNode, with config and comment placed
 * in child elements.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;
import seltevo.billing.server.load.bean.Source;
import seltevo.billing.server.load.bean.SourceManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

/**
 * Получить инфо об источнике
 */
public class ActionGetSource extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		// A missing or negative id returns before any element is built, so the response stays
		// empty.
		int id = getIntParameter( "id", -1 );
		if( id < 0 )
			return;

		Element sourceEl = createElement( rootNode, "source" );

		// The "source" element is already attached at this point, so an id with no matching source
		// yields an empty element rather than nothing.
		Source source = new SourceManager(con).getSource( id );
		if( source != null )
		{
			sourceEl.setAttribute( "title", source.getTitle() );
			sourceEl.setAttribute( "type", String.valueOf( source.getType() ) );
			sourceEl.setAttribute( "host_or_dir", source.getHostOrDir() );
			sourceEl.setAttribute( "user", source.getUser() );
			sourceEl.setAttribute( "pswd", source.getPswd() );
			sourceEl.setAttribute( "date1", TimeUtils.formatDate( source.getDate1() ) );
			sourceEl.setAttribute( "date2", TimeUtils.formatDate( source.getDate2() ) );
			stringToLines( createElement( sourceEl, "config" ), source.getConfig() );
			stringToLines( createElement( sourceEl, "comment" ), source.getComment() );
		}
	}
}
