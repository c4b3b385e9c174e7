/*
 * Builds the response for opening a contract view. It adds a filters list of enabled contract
 * groups, city and street lists each headed by a placeholder item with id 0, and one parameters
 * element per parameter type. Contract parameter types get a pt value prefixed with "c" and object
 * parameter types one prefixed with "o", so both kinds share an element name but stay
 * distinguishable. Every element hangs off rootNode and is read through the con connection
 * inherited from ActionBase.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractGroup;
import seltevo.billing.server.contract.bean.ContractGroupManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamManager;

/**
 * формирование списка групп договоров
 */
public class ActionOpenContract
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException,
            BGException
    {
        String query;

        Element filtersElement = createElement( rootNode, "filters" );

        ContractGroupManager groupManager = new ContractGroupManager( con );
        for( ContractGroup contractGroup : groupManager.getEnableGroupList() )
            addListItem( filtersElement, contractGroup.getId(), contractGroup.getTitle() );

        // The placeholder has no parent yet so it can be placed first in the list the query
        // builds: insertBefore the first child puts it at the head, and appendChild covers a query
        // with no rows.
        Element item = createElement( null, "item" );
        item.setAttribute( "id", "0" );
        item.setAttribute( "title", "-----------" );

        query = "SELECT id, title FROM address_city ORDER BY pos, title";
        Element cities = buildListItem( query, "cities" );
        if( cities.hasChildNodes() )
            cities.insertBefore( item, cities.getFirstChild() );
        else
            cities.appendChild( item );

        // A fresh element is required because the first placeholder is now attached to cities, and
        // inserting it again would move it out of that list.
        item = createElement( null, "item" );
        item.setAttribute( "id", "0" );
        item.setAttribute( "title", "-----------" );

        query = "SELECT id, title FROM address_street ORDER BY title";
        Element streets = buildListItem( query, "streets" );
        if( streets.hasChildNodes() )
            streets.insertBefore( item, streets.getFirstChild() );
        else
            streets.appendChild( item );

        try( ContractParameterGroupAttrDao groupAttrDao = new ContractParameterGroupAttrDao( con ) )
        {
            List<ContractParameterGroupAttr> attrs = groupAttrDao.list();

            // Collecting types into a set gives one parameters element per distinct type; a
            // HashSet keeps no order, so the type groups come out in no fixed order.
            Set<Integer> typeSet = new HashSet<>();
            attrs.forEach( attr -> typeSet.add( attr.getType() ) );

            typeSet.forEach( type -> {
                Element typeParameters = createElement( rootNode, "parameters" );
                // For example, type 5 gives pt="c5", and only attributes of type 5 are listed
                // under it.
                typeParameters.setAttribute( "pt", "c" + type );
                attrs.stream()
                    .filter( attr -> attr.getType() == type.intValue() )
                    .forEach( attr -> {
                        Element paramItem = createElement( typeParameters, "item" );
                        paramItem.setAttribute( "id", String.valueOf( attr.getId() ) );
                        paramItem.setAttribute( "title", attr.getTitle() );
                    } );
            } );
        }
        
        // Keyed by the pt string, so the element for an object parameter type is created on its
        // first parameter and reused for later ones; typeId 3 gives the key "o3".
        Map<String, Element> paramHash = new HashMap<>();
        for( ObjectParam param : (new ParamManager( con )).getParamList() )
        {
            String type = "o" + String.valueOf( param.getTypeId() );
            Element parameters = paramHash.get( type );
            if( parameters == null )
            {
                parameters = createElement( rootNode, "parameters" );
                parameters.setAttribute( "pt", type );
                paramHash.put( type, parameters );
            }

            item = createElement( parameters, "item" );
            item.setAttribute( "id", String.valueOf( param.getId() ) );
            item.setAttribute( "title", param.getTitle() );
        }
    }
}
