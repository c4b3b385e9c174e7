/*
 * Parses an XML node of address elements into addresses grouped by city, and fills combo boxes
 * with them. The constructor reads each child element's attributes into a string map. It stores
 * that map under the element's cityid, then under its id. getForCity and getAddressById read this
 * structure without changing it. buildComboBox uses getForCity to list one city's addresses,
 * optionally after leading entries with ids -1 and 0.
 */
package seltevo.billing.module.contract.directory;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.common.XMLUtils;

public class AddressList
{
	/**
	 * Maps city id to a map of address id to attribute name/value pairs. The middle maps are
	 * LinkedHashMaps, so each city keeps its addresses in document order.
	 */
	private Map<Integer,Map<Integer,Map<String,String>>> values = new HashMap<Integer,Map<Integer,Map<String,String>>>();
	
	public AddressList( Node node )
	{
		values.clear();
		// A null or childless node leaves the list empty, so every later lookup finds nothing.
		if( node == null || !node.hasChildNodes() ) return;
		
		NodeList list = node.getChildNodes();
		for( int i = 0; i < list.getLength(); i++ )
		{
			Node item = list.item( i );
			
			// A missing id or cityid attribute reads as -1, so all elements without a cityid are
			// grouped under city -1.
			int id = XMLUtils.getAttributeIntValue( (Element)item, "id", -1 );
			int cityid = XMLUtils.getAttributeIntValue( (Element)item, "cityid", -1 );
			
			Map<Integer,Map<String,String>> mapList = values.get( cityid );
			if( mapList == null )
			{
				mapList = new LinkedHashMap<Integer,Map<String,String>>();
				values.put( cityid, mapList );
			}
			
			Map<String,String> val = new HashMap<String,String>();
			NamedNodeMap amap = item.getAttributes();
			for( int j = 0; j < amap.getLength(); j++ )
			{
				Node attr = amap.item( j );
				val.put( attr.getNodeName(), attr.getNodeValue() );
			}
			
			// A repeated id within one city replaces the earlier attributes but keeps the first
			// position in the order.
			mapList.put( id, val );
		}
	}
	
	public Map<Integer,Map<String,String>> getForCity( int cityId )
	{
		// Copies into a new map, so callers can't add or remove the stored city's entries, though
		// the attribute maps inside are shared. An unknown city yields an empty map, not null.
		Map<Integer,Map<String,String>> res = new LinkedHashMap<Integer,Map<String,String>>();
		Map<Integer,Map<String,String>> val = values.get( cityId );
		if( val != null )
		{
			res.putAll( val );
		}
		return res;
	}
	
	public Map<String,String> getAddressById(int addressId)
	{
		Map<String,String> res = null;
		// Scans every city because ids are keyed per city. The first match in HashMap city order
		// wins, and null is returned when no city holds the id.
		for( Integer cityid : values.keySet() ) 
		{
			for( Integer id : values.get( cityid ).keySet() )
			{
				if( addressId == id.intValue() ){
					return values.get( cityid ).get( id );
				}
			}
		}
		return res;
	}
	
	public void buildComboBox(BGComboBox<ComboBoxItem> comboBox, int cityId, boolean anyItem, boolean notItem)
	{
		// Delegates with the default titles and no preselected id.
		buildComboBox( comboBox, cityId, anyItem, "любой", notItem, "-----", null );
	}
	
	public void buildComboBox(BGComboBox<ComboBoxItem> comboBox, int cityId, boolean anyItem, boolean notItem,String selected_id)
	{
		buildComboBox( comboBox, cityId, anyItem, "любой", notItem, "-----", selected_id );
	}
	
	public void buildComboBox(BGComboBox<ComboBoxItem> comboBox, int cityId, boolean anyItem, String anyTitle, boolean notItem, String notTitle,String selected_id)
	{
		// Clears the box first, so an unknown city leaves only the optional leading entries.
		comboBox.removeAllItems();
		Map<Integer,Map<String,String>> map = getForCity( cityId );
		if( map == null ) return;
		
		DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<ComboBoxItem>();
		
		// The extra entries use id "-1" for any and "0" for none, and they come before all
		// addresses.
		if( anyItem )
		{
			ComboBoxItem comboBoxItem = new ComboBoxItem( "-1", anyTitle );
			model.addElement( comboBoxItem );
		}
		
		if( notItem )
		{
			ComboBoxItem comboBoxItem = new ComboBoxItem( "0", notTitle );
			model.addElement( comboBoxItem );
		}
		
		for( Integer id : map.keySet() )
		{
			Map<String,String> val = map.get( id );
			String title = val.get( "title" );
			ComboBoxItem item = new ComboBoxItem( id.toString(), title );
			for( String key : val.keySet() )
			{
				// Copies every attribute of the element onto the item, so the selected item
				// carries the full address data.
				item.put( key, val.get( key ) );
			}
			model.addElement( item );
			
			// Selects the address whose id string equals selected_id: "12" matches address 12.
			// Without a match, DefaultComboBoxModel keeps its default selection, the first element
			// added.
			if(selected_id != null){
				if(selected_id.equals(id.toString())){
					model.setSelectedItem(item);
				}
			}
		}
		
		comboBox.setModel( model );
	}
}
