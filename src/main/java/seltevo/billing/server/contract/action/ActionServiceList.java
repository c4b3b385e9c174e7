/*
 * For contract cid and parameter pid, returns the directory values of
 * contract_parameter_type_4_directory as serviceList and a parameterList of type-2 parameters with
 * the value stored for each. The parameter set comes from the contract's parameter group when it
 * has one, and otherwise from all type-2 parameter prefs. Stored values are read from
 * contract_parameter_type_4, keyed by val1.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;
import ru.seltevo.common.model.IdTitle;

public class ActionServiceList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException,
            BGException
    {
        int cid = getIntParameter( "cid", -1 );
        int pid = getIntParameter( "pid", -1 );

        // Either id missing leaves it at its default of -1 and ends the action with an empty
        // response.
        if( cid < 0 || pid < 0 )
        {
            return;
        }

        String query = "SELECT id, title FROM contract_parameter_type_4_directory ORDER BY title";
        buildListItem( query, "serviceList" );

        // pgid stays 0 when no contract row matches, which falls through to the full list of
        // type-2 parameters.
        int pgid = 0;
        query = "SELECT pgid FROM contract WHERE id=?";
        PreparedStatement ps = con.prepareStatement( query );
        ps.setInt( 1, cid );
        ResultSet rs = ps.executeQuery();
        if( rs.next() )
        {
            pgid = rs.getInt( 1 );
        }
        rs.close();
        ps.close();

        // These two vectors run in parallel, with the id and title of a parameter at the same
        // index, so they must always be filled together.
        Vector<Integer> parameterGroupId = new Vector<Integer>();
        Vector<String> parameterGroupTitle = new Vector<String>();

        if( pgid > 0 )
        {
            // t2.pt=2 limits the group to parameters of type 2, ordered by the group's sort
            // column.
            query = "SELECT id, title FROM contract_parameter_group as t1, contract_parameters_pref as t2 WHERE t1.gid=? AND t1.pid=t2.id AND t2.pt=2 ORDER BY sort";
            ps = con.prepareStatement( query );
            ps.setInt( 1, pgid );
            rs = ps.executeQuery();
            while( rs.next() )
            {
                parameterGroupId.addElement( rs.getInt( 1 ) );
                parameterGroupTitle.addElement( rs.getString( 2 ) );
            }
            rs.close();
            ps.close();
        }
        else
        {
            for( IdTitle idTitle : new ContractParameterPrefDao( con ).getContractParameterPrefIdTitleList( 2 ) )
            {
                parameterGroupId.addElement( idTitle.getId() );
                parameterGroupTitle.addElement( idTitle.getTitle() );
            }
        }

        // Maps val1 to val2 for this cid and pid; when val1 repeats, the last row read wins.
        Hashtable<Integer, String> dataTypeVal = new Hashtable<Integer, String>();
        query = "SELECT val1, val2 FROM contract_parameter_type_4 WHERE cid=? AND pid=?";
        ps = con.prepareStatement( query );
        ps.setInt( 1, cid );
        ps.setInt( 2, pid );
        rs = ps.executeQuery();
        while( rs.next() )
        {
            dataTypeVal.put( rs.getInt( 1 ), rs.getString( 2 ) );
        }
        rs.close();
        ps.close();

        Element parameters = createElement( rootNode, "parameterList" );

        for( int i = 0; i < parameterGroupId.size(); i++ )
        {
            Integer id = parameterGroupId.elementAt( i );
            // "0" is the sid sent for a parameter with no stored value.
            String value = "0";
            if( dataTypeVal == null || dataTypeVal.containsKey( id ) )
            {
                value = dataTypeVal.get( id );
            }

            Element parameter = createElement( parameters, "parameter" );
            parameter.setAttribute( "id", id.toString() );
            parameter.setAttribute( "sid", value );
            parameter.setAttribute( "title", parameterGroupTitle.elementAt( i ) );
        }
    }
}
