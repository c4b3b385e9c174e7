/*
 * Serves the old actions with contract data read straight from the database through a caller's
 * connection. getContractTitle and getCidsStringForQuery answer single queries. addContractXML
 * streams a contract with optional parameters, customers and module and plugin data, nesting sub
 * or super contracts by calling itself. addContractParameters builds DOM parameter elements
 * filtered by parameter group and by the user's read permission. Both parameter paths share the
 * helper ids to fetch all values in one call.
 */
package seltevo.billing.server.contract.bean;

import seltevo.billing.server.ApplicationModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.inpoint.SerializeContract;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Contract helpers of the old actions: a contract's title, the contract as XML for the cards, its
 * parameters as XML for the parameter table, and the ids of a contract with its dependent
 * sub-contracts.
 */
public class ContractUtils
{
    private static final Logger logger = LogManager.getLogger();

    /** xmlContractConsist item that adds the contract's customers to the card */
    private static final int CONSIST_CUSTOMER = 10;

    /**
     * Owned by the caller and never closed here.
     */
    private final Connection con;

    public ContractUtils( Connection con )
    {
        this.con = con;
    }

    /**
     * Same as asking without comment; a missing contract yields the default of the three-argument
     * form.
     */
    public String getContractTitle( int cid )
    {
        return getContractTitle( cid, false );
    }

    public String getContractTitle( int cid, boolean withComment )
    {
        return getContractTitle( cid, withComment, "" );
    }

    /**
     * The title, followed by " (comment)" when withComment and the comment isn't blank; def when
     * there is no such contract.
     */
    public String getContractTitle( int cid, boolean withComment, String def )
    {
        // Only the first row for the id is used.
        try( PreparedStatement ps = con.prepareStatement( "SELECT title, comment FROM contract WHERE id=?" ) )
        {
            ps.setInt( 1, cid );
            try( ResultSet rs = ps.executeQuery() )
            {
                if( rs.next() )
                {
                    String title = rs.getString( 1 );
                    if( withComment && Utils.notBlankString( rs.getString( 2 ) ) )
                    {
                        // For example, title "A-1" with comment "office" becomes "A-1 (office)"; a
                        // blank comment leaves "A-1".
                        title += " (" + rs.getString( 2 ) + ")";
                    }
                    return title;
                }
            }
        }
        catch( SQLException e )
        {
            // A database error is logged and falls through to def, so callers get def both for a
            // missing contract and for a failed query.
            logger.error( e.getMessage(), e );
        }
        return def;
    }

    /**
     * Ids of the contracts whose money is counted, as "1,2,3": members 2 - the contract with its
     * dependent sub-contracts, 3 - the dependent sub-contracts alone, any other - the contract
     * alone. Null when there are none.
     */
    public static String getCidsStringForQuery( int cid, int members, Connection con )
        throws BGException
    {
        List<Integer> cids = new ArrayList<>();
        // Members 3 leaves the contract itself out, so the list holds only the sub-contracts.
        if( members != 3 )
        {
            cids.add( cid );
        }
        // For cid 5 with sub_list holding 7 and 8, members 2 gives 5,7,8 and members 3 gives 7,8.
        if( members == 2 || members == 3 )
        {
            try( PreparedStatement ps = con.prepareStatement( "SELECT sub_list FROM contract WHERE id=?" ) )
            {
                ps.setInt( 1, cid );
                try( ResultSet rs = ps.executeQuery() )
                {
                    // When the contract row is missing, nothing is added, so members 3 then ends
                    // with an empty list.
                    if( rs.next() )
                    {
                        cids.addAll( Utils.toIntegerList( rs.getString( 1 ) ) );
                    }
                }
            }
            catch( SQLException e )
            {
                throw new BGException( e );
            }
        }
        // Null rather than an empty string tells callers there is nothing to query; only members 3
        // can reach it.
        return cids.isEmpty() ? null : Utils.toString( cids );
    }

    public void addContractXML( int cid, XMLStreamWriter w, boolean withParams )
        throws XMLStreamException, SQLException, BGException
    {
        // Empty sets and false flags write only the contract row and, with withParams, its
        // parameters.
        addContractXML( cid, w, withParams, false, false, Collections.emptySet(), Collections.emptySet(), Collections.emptySet() );
    }

    /**
     * Writes the contract element: the columns of its row as attributes, then its parameters
     * (withParams), its customers (item 10 of contractConsist), the data of the modules and plugins
     * listed, and the dependent sub-contracts (addSub) or the super-contract (addSuper), each as a
     * contract element of its own.
     */
    public void addContractXML( int cid, XMLStreamWriter w, boolean withParams, boolean addSub, boolean addSuper,
                                Set<Integer> contractConsist, Set<Integer> modulesConsist, Set<Integer> pluginConsist )
        throws XMLStreamException, SQLException, BGException
    {
        try
        {
            // These defaults stay when the row is missing, so neither sub nor super contracts are
            // added then.
            String subList = null;
            int superCid = 0;
            // The element is opened before the query, so a missing contract still yields an empty
            // contract element.
            w.writeStartElement( "contract" );
            try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM contract WHERE id=?" ) )
            {
                ps.setInt( 1, cid );
                try( ResultSet rs = ps.executeQuery() )
                {
                    if( rs.next() )
                    {
                        ResultSetMetaData md = rs.getMetaData();
                        // Every column becomes an attribute named by its label, with null written
                        // as an empty value, so new columns of contract appear without code
                        // changes.
                        for( int i = 1; i <= md.getColumnCount(); i++ )
                        {
                            String value = rs.getString( i );
                            w.writeAttribute( md.getColumnLabel( i ), value == null ? "" : value );
                        }
                        subList = rs.getString( "sub_list" );
                        superCid = rs.getInt( "scid" );
                    }
                }
            }

            if( withParams )
            {
                w.writeStartElement( "parameters" );
                try( ContractParameterPrefDao prefDao = new ContractParameterPrefDao( con );
                     ContractParameterManager manager = new ContractParameterManager( con ) )
                {
                    // The same empty set that addContractParameters passes when no group filter
                    // applies.
                    List<ContractParameterPref> prefs = prefDao.getContractParameterPrefList( new HashSet<Integer>() );
                    // All values are fetched in one call for the ids of the listed parameters; a
                    // parameter with no value is written through maskNull.
                    Map<Integer, String> values = manager.getValuesForPids( ids( prefs ), cid );
                    for( ContractParameterPref pref : prefs )
                    {
                        w.writeStartElement( "parameter" );
                        w.writeAttribute( "pid", String.valueOf( pref.getId() ) );
                        w.writeAttribute( "pt", String.valueOf( pref.getType().getId() ) );
                        w.writeAttribute( "title", pref.getTitle() );
                        w.writeAttribute( "value", Utils.maskNull( values.get( pref.getId() ) ) );
                        w.writeEndElement();
                    }
                }
                w.writeEndElement();
            }

            // Only item 10 of contractConsist is looked at here; other items in the set have no
            // effect in this method.
            if( contractConsist != null && contractConsist.contains( CONSIST_CUSTOMER ) )
            {
                try( PreparedStatement ps = con.prepareStatement( "SELECT c.id, c.type, c.data FROM customer_link AS l"
                                                                  + " INNER JOIN customer AS c ON c.id=l.customer_id WHERE l.contract_id=?" ) )
                {
                    ps.setInt( 1, cid );
                    try( ResultSet rs = ps.executeQuery() )
                    {
                        while( rs.next() )
                        {
                            w.writeStartElement( "customer" );
                            w.writeAttribute( "id", rs.getString( 1 ) );
                            w.writeAttribute( "type", rs.getString( 2 ) );
                            w.writeCharacters( Utils.maskNull( rs.getString( 3 ) ) );
                            w.writeEndElement();
                        }
                    }
                }
            }

            if( modulesConsist != null && !modulesConsist.isEmpty() )
            {
                // The join finds each attached module's server package by its name in
                // installed_modules.
                try( PreparedStatement ps = con.prepareStatement( "SELECT cm.mid, im.pack_server FROM contract_module AS cm"
                                                                  + " INNER JOIN module ON module.id=cm.mid"
                                                                  + " INNER JOIN installed_modules AS im ON im.name=module.name WHERE cm.cid=?" ) )
                {
                    ps.setInt( 1, cid );
                    try( ResultSet rs = ps.executeQuery() )
                    {
                        while( rs.next() )
                        {
                            int mid = rs.getInt( 1 );
                            // Modules attached to the contract but not listed in modulesConsist
                            // are skipped.
                            if( modulesConsist.contains( mid ) )
                            {
                                // The class is the package name plus ".Module" and needs a public
                                // no-argument constructor. Failures to load or build it are
                                // wrapped into BGException by the last catch.
                                ApplicationModule module = (ApplicationModule)Class.forName( rs.getString( 2 ) + ".Module" )
                                    .getConstructor().newInstance();
                                module.serializeContract( con, cid, mid, w, true );
                            }
                        }
                    }
                }
            }

            if( pluginConsist != null && !pluginConsist.isEmpty() )
            {
                // When pluginConsist has any element, each SerializeContract plugin the manager
                // returns writes its data for the contract.
                for( SerializeContract plugin : BGPluginManagerServer.getManager().getInvokeables( SerializeContract.class, false ) )
                {
                    plugin.serializeContract( con, cid, w, true );
                }
            }

            if( addSub )
            {
                for( Integer subCid : Utils.toIntegerList( subList ) )
                {
                    // Nested calls pass false for addSub and addSuper, so only one level is
                    // written; each sub-contract also gets its own parameters, customers and
                    // module data.
                    addContractXML( subCid, w, withParams, false, false, contractConsist, modulesConsist, pluginConsist );
                }
            }
            if( addSuper && superCid > 0 )
            {
                addContractXML( superCid, w, withParams, false, false, contractConsist, modulesConsist, pluginConsist );
            }

            // The element is closed after the nested calls, so sub and super contracts appear
            // inside this contract's element.
            w.writeEndElement();
        }
        catch( XMLStreamException | SQLException | BGException e )
        {
            // The declared exception types pass through unchanged; only other exceptions, such as
            // those from reflection, are wrapped below.
            throw e;
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Fills parameters with the contract's parameters that the user may read (those of the contract's
     * parameter group when groupFlag and the contract has one), and adds to root the element condel
     * with the contract's parameter group.
     */
    public void addContractParameters( int cid, boolean groupFlag, Element parameters, Element root, int userId )
        throws BGException
    {
        try
        {
            // Stays 0 for a missing contract, which also turns off the group filter below.
            int pgid = 0;
            try( PreparedStatement ps = con.prepareStatement( "SELECT pgid FROM contract WHERE id=?" ) )
            {
                ps.setInt( 1, cid );
                try( ResultSet rs = ps.executeQuery() )
                {
                    if( rs.next() )
                    {
                        pgid = rs.getInt( 1 );
                    }
                }
            }
            // condel is added before any filtering, so it is present even when the method returns
            // early below.
            XMLUtils.createElement( root, "condel" ).setAttribute( "pgid", String.valueOf( pgid ) );

            Set<Integer> pids = new HashSet<>();
            // groupFlag takes effect only for a contract that has a group.
            if( groupFlag && pgid > 0 )
            {
                try( PreparedStatement ps = con.prepareStatement( "SELECT pid FROM contract_parameter_group WHERE gid=?" ) )
                {
                    ps.setInt( 1, pgid );
                    try( ResultSet rs = ps.executeQuery() )
                    {
                        while( rs.next() )
                        {
                            pids.add( rs.getInt( 1 ) );
                        }
                    }
                }
                // A group with no parameters yields no parameter elements at all, rather than
                // falling back to the full list.
                if( pids.isEmpty() )
                {
                    return;
                }
            }

            try( ContractParameterPrefDao prefDao = new ContractParameterPrefDao( con );
                 ContractParameterManager manager = new ContractParameterManager( con ) )
            {
                // An empty pids set is what is passed when no group filter applies.
                List<ContractParameterPref> prefs = prefDao.getContractParameterPrefList( pids );
                Map<Integer, String> values = manager.getValuesForPids( ids( prefs ), cid );
                for( ContractParameterPref pref : prefs )
                {
                    // Parameters the user may not read are skipped without any sign in the output.
                    if( !PermissionOfRoles.checkReadContractParameter( pref.getId(), userId ) )
                    {
                        continue;
                    }
                    Element parameter = XMLUtils.createElement( parameters, "parameter" );
                    parameter.setAttribute( "pid", String.valueOf( pref.getId() ) );
                    parameter.setAttribute( "pt", String.valueOf( pref.getType().getId() ) );
                    parameter.setAttribute( "title", pref.getTitle() );
                    parameter.setAttribute( "value", Utils.maskNull( values.get( pref.getId() ) ) );
                    // The attribute holds the word history for parameters that keep history; for
                    // the others it holds nothing.
                    parameter.setAttribute( "history", pref.isHistory() ? "history" : "" );
                    parameter.setAttribute( "alwaysVisible", String.valueOf( pref.isAlwaysVisible() ) );
                }
            }
        }
        catch( SQLException e )
        {
            throw new BGException( e );
        }
    }

    /**
     * Collects the ids of the prefs so that their values can be fetched in one call; duplicate ids
     * collapse into one entry.
     */
    private static Set<Integer> ids( List<ContractParameterPref> prefs )
    {
        Set<Integer> result = new HashSet<>();
        prefs.forEach( pref -> result.add( pref.getId() ) );
        return result;
    }
}
