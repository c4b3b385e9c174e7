/*
 * Base for directory actions. It maps a numeric directory code to its database table and writes
 * configured address parameters into the response XML. Parameter ids come from the setup key
 * address.<name>, read as a list by Utils.toList. Each id's title and type come from the keys
 * address.<name>.<id>.title and address.<name>.<id>.type.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.server.bean.ParameterDao;

abstract public class ActionDirectoryBase extends ActionBase
{
	/** Вернуть таблицу справочника из БД по коду справочника. */
    protected String getTable(int mode)
    {
        String table = null; // справочник, как таблица в БД

        // Codes 1 and 9 share the payment types table. Any other unlisted code is looked up as an
        // address entity type and gives that type's table name, or null when no such type exists;
        // callers treat null as no table.
        switch (mode) { 

            case 17:  table = "contract_comment_patterns"; break;
            case 15:  table = "script"; break;

            case 0:  table = "contract_charge_types"; break;
            case 1:
            case 9:  table = "contract_payment_types"; break;

            case 11: table = "contract_parameter_type_4_directory"; break;

            // Справочники из стандартного модуля адресов
            default:
            	table = AddressEntityType.getAddressEntityTypeByCode(mode).map(a -> a.getTableName()).orElse(null);
        }
        return table;
    }
    
    /** Метод обработки combobox для параметров 

    @param paramString
    @param tableId
    @param recordId
    @param data
    */
    @SuppressWarnings("unchecked")
	protected void getComboBoxValue(String paramString, String tableId, int recordId, Element data){
        // The prefix turns a name such as street into the setup key address.street, which holds
        // the list of parameter ids.
        paramString = "address."+paramString;

        List<String>  paramList = Utils.toList(setup.get(paramString, null));
        
        Element params = createElement(data, "params");
        
        // One item is made per configured id, in setup order, with its title taken from that id's
        // .title key.
        for(String str : paramList){
        	Element item = createElement(params, "item");
            
            String titleParam = setup.get(paramString+"."+str+".title", null);
            
            item.setAttribute("id", str);
            item.setAttribute("title", titleParam);

        }
    }
    
    /** метод обработки параметров для справочника адресов
    @param paramString наименование параметра
    @param tableId наименование таблица параметра
    @param recordId идентификатор записи
    */
    @SuppressWarnings("unchecked")
	protected void getTableValueI(String paramString, String tableId, int recordId,  Element rootNode){
    	paramString = "address."+paramString;

    	List<String>  paramList = Utils.toList(setup.get(paramString, null));
    	
		// Stored values for this record, keyed by parameter id, are read from the address
		// parameter store for the given table.
		Map<String, String> paramMap = new ParameterDao(con).getAddressParams(tableId, recordId);
		
        Element tableEl = createElement(rootNode, "table");
        Element dataEl = createElement(tableEl, "data");

        for(String str : paramList)
        {
        	// Configured parameters with no stored value are skipped, so the table lists only the
        	// parameters this record has, in setup order.
        	if(paramMap.get(str) != null){
    			Element row = createElement(dataEl, "row");
	
    			row.setAttribute("id", str);
    			row.setAttribute("title", setup.get(paramString+"."+str+".title", null));
    	        row.setAttribute("value", paramMap.get(str));
    	        row.setAttribute("type", setup.get(paramString+"."+str+".type", null));
        	}
        }
        
    }
    
}
