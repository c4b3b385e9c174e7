/*
 * Web-service endpoint for contract parameter groups, group attributes and the list and multi-list
 * items of parameter types. Most methods delegate to a directory taken from the context by bean
 * class and a type id, which is 0 for groups and attributes and the parameter type for items. Most
 * write methods then queue modification events that are published only after the transaction
 * commits. contractParameterGroupJson builds one JSON summary per group name from contract and
 * pattern counts plus parameter ids read from the contract_parameter_group table. Link and order
 * changes go through ContractParameterGroupAttrDao on the service connection.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import seltevo.billing.server.contract.bean.ContractManager;

import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractParameterGroupName;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupAttrModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractParameterGroupNameDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService")
public class ContractParameterServiceImpl
    extends AbstractService
    implements ContractParameterService
{
    @Override
    public ContractParameterGroup contractParameterGroupGet(int id)
        throws BGException
    {
        // Groups live in the directory with type id 0, the same one used by the list, update and
        // delete methods below.
        return context.getDirectory(ContractParameterGroup.class, 0).get(id);
    }

    @Override
    public List<ContractParameterGroup> contractParameterGroupList()
        throws BGException
    {
        return context.getDirectory(ContractParameterGroup.class, 0).list();
    }

    @Override
    public String contractParameterGroupJson() throws BGException
    {
        JSONArray array = new JSONArray();
        // The connection is not one of the try resources, so it is not closed here; only the DAOs,
        // the statement and the result set are closed.
        Connection con = getConnection();
        try (ContractManager contractManager = new ContractManager( con );
             ContractPatternDao contractPatternDao = new ContractPatternDao( con );
             ContractParameterGroupNameDao contractParameterGroupNameDao = new ContractParameterGroupNameDao( con ) ;
             Statement statement = con.createStatement();
             ResultSet rs = statement.executeQuery( "SELECT * FROM contract_parameter_group" );

        )
        {
            // Both maps are keyed by group id; a group missing from either map is reported with a
            // count of 0.
            Map<Integer, Integer> groupContractMap = contractManager.getContractParameterGroupCountMap();
            Map<Integer, Integer> patternMap = contractPatternDao.getPatternParameterGroupCountMap();

            // Each table row gives one gid/pid pair, collected per group in result-set order; rows
            // (1,10), (1,12), (2,10) give {1=[10, 12], 2=[10]}.
            Map<Integer, List<Integer>> groupParameterIds = new HashMap<>();
            while (rs.next())
            {
                int groupId = rs.getInt( "gid" );
                // getOrDefault hands back a fresh list for an unseen group, and the put stores it;
                // for a known group the put stores the same list again.
                List<Integer> list = groupParameterIds.getOrDefault( groupId, new ArrayList<>() );
                list.add( rs.getInt( "pid" ) );
                groupParameterIds.put( groupId, list );
            }

            contractParameterGroupNameDao.reset();
            // The output follows the group-name list, not the table rows, so a named group with no
            // rows gets an empty parameterIds and a gid with no name is left out.
            for( ContractParameterGroupName groupName : contractParameterGroupNameDao.list() )
            {
                JSONObject json = new JSONObject();
                json.put( "id", groupName.getId() );
                json.put( "title", groupName.getTitle() );
                json.put( "patterns", patternMap.getOrDefault( groupName.getId(), 0 ) );
                json.put( "contracts", groupContractMap.getOrDefault( groupName.getId(), 0 ) );
                // parameterIds is a single string made by Utils.toString from the id list, not a
                // JSON array, and is an empty string for a group with no rows.
                json.put( "parameterIds", groupParameterIds.containsKey( groupName.getId() ) ? Utils.toString( (Iterable)groupParameterIds.get( groupName.getId() ) ) : "" );
                array.put( json );
            }
        }
        catch (SQLException e)
        {
            // SQL errors from the query, or from closing the statement or result set, reach the
            // caller wrapped in BGException.
            throw new BGException( e );
        }
        // With no group names the result is the empty array "[]".
        return array.toString();
    }

    @Override
    public int contractParameterGroupUpdate( ContractParameterGroup group )
        throws BGException
    {
        context.getDirectory(ContractParameterGroup.class, 0).update( group );
        // The event is queued with publishAfterCommit, so listeners see it only if the surrounding
        // transaction commits; it carries only the user id.
        context.publishAfterCommit( new ContractParameterGroupModifiedEvent( userId, null, null ) );
        return group.getId();
    }

    @Override
    public void contractParameterGroupDelete( int id )
        throws BGException
    {
        // Unlike update, deletion queues no modification event.
        context.getDirectory(ContractParameterGroup.class, 0).delete( id );
    }

    @Override
    public List<ContractParameterListItem> contractParameterListItemList( int parameterTypeId )
        throws BGException
    {
        // The parameter type id selects the directory, so items of different list parameters are
        // kept apart.
        return context.getDirectory(ContractParameterListItem.class, parameterTypeId).list();
    }

    @Override
    public List<ContractParameterMultiListItem> contractParameterMultiListItemList( int parameterTypeId )
        throws BGException
    {
        return context.getDirectory(ContractParameterMultiListItem.class, parameterTypeId).list();
    }

    @Override
    public int contractParameterListItemUpdate( int parameterTypeId, ContractParameterListItem item )
        throws BGException
    {
        context.getDirectory(ContractParameterListItem.class, parameterTypeId).update( item );
        // Item changes queue two events, attribute-modified first and then group-modified.
        context.publishAfterCommit( new ContractParameterGroupAttrModifiedEvent( userId, null, null ) );
        context.publishAfterCommit( new ContractParameterGroupModifiedEvent( userId, null, null ) );
        return item.getId();
    }

    @Override
    public int contractParameterMultiListItemUpdate( int parameterTypeId, ContractParameterMultiListItem item )
        throws BGException
    {
        context.getDirectory(ContractParameterMultiListItem.class, parameterTypeId).update( item );
        context.publishAfterCommit( new ContractParameterGroupAttrModifiedEvent( userId, null, null ) );
        context.publishAfterCommit( new ContractParameterGroupModifiedEvent( userId, null, null ) );
        return item.getId();
    }

    @Override
    public void contractParameterListItemDelete( int parameterTypeId, int id )
        throws BGException
    {
        context.getDirectory(ContractParameterListItem.class, parameterTypeId).delete( id );

        context.publishAfterCommit( new ContractParameterGroupAttrModifiedEvent( userId, null, null ) );
        context.publishAfterCommit( new ContractParameterGroupModifiedEvent( userId, null, null ) );
    }

    @Override
    public void contractParameterMultiListItemDelete( int parameterTypeId, int id )
        throws BGException
    {
        context.getDirectory(ContractParameterMultiListItem.class, parameterTypeId).delete( id );

        context.publishAfterCommit( new ContractParameterGroupAttrModifiedEvent( userId, null, null ) );
        context.publishAfterCommit( new ContractParameterGroupModifiedEvent( userId, null, null ) );
    }

    @Override
    public ContractParameterGroupAttr contractParameterGroupAttrGet(int id)
            throws BGException
    {
        // Attributes also use the directory with type id 0.
        return context.getDirectory(ContractParameterGroupAttr.class, 0).get(id);
    }

    @Override
    public List<ContractParameterGroupAttr> contractParameterGroupAttrList()
            throws BGException
    {
        return context.getDirectory(ContractParameterGroupAttr.class, 0).list();
    }

    @Override
    public int contractParameterGroupAttrUpdate(ContractParameterGroupAttr attr)
            throws BGException
    {
        context.getDirectory(ContractParameterGroupAttr.class, 0).update(attr);
        context.publishAfterCommit( new ContractParameterGroupModifiedEvent( userId, null, null ) );
        return attr.getId();
    }

    @Override
    public void contractParameterGroupAttrDelete(int id)
            throws BGException
    {
        context.getDirectory(ContractParameterGroupAttr.class, 0).delete(id);
    }

    @Override
    public void contractParameterGroupUpdateLink( int contractParameterGroupId, Set<Integer> parameterIds )
            throws BGException
    {
        // The DAO is closed when this block ends, before the event is queued; if updateLink
        // throws, no event is queued.
        try (ContractParameterGroupAttrDao dao = new ContractParameterGroupAttrDao( getConnection() ))
        {
            dao.updateLink( contractParameterGroupId, parameterIds );
        }
        context.publishAfterCommit( new ContractParameterGroupModifiedEvent( userId, null, null ) );
    }

    @Override
    public String paramPhoneFormats()
            throws BGException, BGMessageException
    {
        // Returns the raw setup value for "phones.formats" as a string, with no parsing here.
        return Setup.getSetup().get( "phones.formats" );
    }

    @Override
    public void contractParameterGroupAttrOrderSet( List<ContractParameterGroupAttr> list ) throws BGException
    {
        try (ContractParameterGroupAttrDao contractParameterGroupAttrDao = new ContractParameterGroupAttrDao( getConnection() ))
        {
            // The event is queued inside the try, before the DAO closes; a reorder queues only the
            // attribute-modified event, not the group-modified one.
            contractParameterGroupAttrDao.updateOrderPosition( list );
            context.publishAfterCommit( new ContractParameterGroupAttrModifiedEvent( userId, null, null ) );
        }
    }
}
