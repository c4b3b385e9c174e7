/*
 * Builds the source list for the inherited module id mid through buildList, writing under
 * rootNode; a mid of -1 or below returns nothing.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;
import seltevo.billing.server.load.bean.SourceManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Получить список источников
 */
public class ActionSourceList extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		if( mid <= -1 )
            return;
		
		buildList( rootNode, new SourceManager(con).getSourceList( mid ) );
	}
}
