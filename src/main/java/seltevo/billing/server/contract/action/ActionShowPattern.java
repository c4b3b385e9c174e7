/*
 * Builds the reference lists a contract pattern editor needs: pattern titles, services, parameter
 * groups, comment patterns, tariff groups and scripts, each as its own element under rootNode. pid
 * must be present, but none of the lists built here depend on its value. The parameter, comment
 * pattern and tariff group lists begin with a fixed id 0 row ahead of the rows read from the
 * database.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.CommentPatternManager;
import seltevo.billing.server.script.bean.ScriptManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractParameterGroupName;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractParameterGroupNameDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;
import ru.seltevo.bgbilling.kernel.script.common.bean.Script;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffGroupDao;

public class ActionShowPattern
    extends ActionBase
{

    @Override
    public void doAction()
        throws SQLException,
            BGException
    {
        String pid = getParameter( "pid" );

        // A missing pid aborts before any element is added to the response.
        if( pid == null )
            throw new BGIllegalArgumentException();

        Element table = null;

        Element data = null;

        Element row = null;

        Element patterns = createElement( rootNode, "patterns" );
        try( ContractPatternDao contractPatternDao = new ContractPatternDao( con ) )
        {
            contractPatternDao.contractPatternTitles().forEach(
                    idTitle -> addListItem( patterns, String.valueOf( idTitle.getId() ), idTitle.getTitle() ) );
        }

        table = createElement( rootNode, "services" );
        data = createElement( table, "data" );

        String query = "SELECT id, title FROM service ORDER BY title";
        // Both the statement and the result set are closed when the block ends, the result set
        // first.
        try( Statement st = con.createStatement(); ResultSet rs = st.executeQuery( query ) )
        {
            while( rs.next() )
            {
                row = createElement( data, "row" );
                row.setAttribute( "id", rs.getString( 1 ) );
                row.setAttribute( "title", rs.getString( 2 ) );
                // Each service row goes out with an empty value attribute.
                row.setAttribute( "value", "" );
            }
        }

        table = createElement( rootNode, "parameters" );

        data = createElement( table, "data" );

        // The id 0 row, captioned as the default covering all parameters, comes before the named
        // parameter groups.
        row = createElement( data, "row" );

        row.setAttribute( "id", "0" );

        row.setAttribute( "radio", "По умолчанию (все параметры)" );

        try( ContractParameterGroupNameDao contractParameterGroupNameDao = new ContractParameterGroupNameDao(
                con ) )
        {
            for( ContractParameterGroupName groupName : contractParameterGroupNameDao.list() )
            {
                row = createElement( data, "row" );
                row.setAttribute( "id", String.valueOf( groupName.getId() ) );
                row.setAttribute( "radio", groupName.getTitle() );
            }
        }

        table = createElement( rootNode, "comment_patterns" );
        
        // A separate variable is needed because the lambda below captures it, and data is
        // reassigned, so data itself cannot be captured.
        Element commentData = createElement( table, "data" );

        // The "---" row with id 0 heads the comment pattern list.
        Element commentRow = createElement( commentData, "row" );
        commentRow.setAttribute( "id", "0" );
        commentRow.setAttribute( "radio", "---" );

        CommentPatternManager commentPatternManager = new CommentPatternManager( con );
        commentPatternManager.getContractCommentPatternList().forEach( commentPattern -> {
            Element patternRow = createElement( commentData, "row" );
            patternRow.setAttribute( "id", String.valueOf( commentPattern.getId() ) );
            patternRow.setAttribute( "radio", commentPattern.getTitle() );
        } );

        table = createElement( rootNode, "tariff_groups" );

        data = createElement( table, "data" );

        TariffGroup group;

        try( TariffGroupDao tariffGroupManager = new TariffGroupDao( con ) )
        {
            // The "not set" row with id 0 comes first, followed by every tariff group in the order
            // list returns them.
            row = createElement( data, "row" );
            row.setAttribute( "id", "0" );
            row.setAttribute( "title", "<не установлена>" );

            for( Iterator<TariffGroup> it1 = tariffGroupManager.list().iterator(); it1.hasNext(); )
            {
                group = it1.next();
                row = createElement( data, "row" );

                row.setAttribute( "id", String.valueOf( group.getId() ) );
                row.setAttribute( "title", group.getTitle() );
            }
        }

        table = createElement( rootNode, "scripts" );

        data = createElement( table, "data" );

        ScriptManager scriptManager = new ScriptManager( con );

        List<Script> scriptList = scriptManager.getScriptList();

        for( Script script : scriptList )
        {
            row = createElement( data, "row" );

            row.setAttribute( "id", String.valueOf( script.getId() ) );

            // Every script row starts with value "false"; nothing here marks a script as selected.
            row.setAttribute( "value", "false" );

            row.setAttribute( "title", script.getTitle() );

        }

    }

}
