/*
 * Reads and writes the rows of a per-module zone map item table, where each row ties a code within
 * a map to a zone and to optional start and end levels. Rows are keyed by map_id and code, and the
 * update methods update first and insert only when no row matched. importFromFile replaces a map's
 * rows from XML by calling updateItem and updateItemLevel, and exportToFile writes the same XML
 * shape back from getItemList. Most writes bump the modification time under the key zone_map_ plus
 * mid, and SQL errors are printed and swallowed rather than thrown.
 */
package seltevo.billing.server.tariff.voice.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class ZoneMapItemManager {
	/**
	 * Connection shared by every query and by the cached statements below; it is owned by the
	 * caller and never closed here.
	 */
	private Connection con;
	
	private String tableName;
	
	/**
	 * Module id: it selects the table through TableManager and forms the modification-time key
	 * zone_map_ plus mid.
	 */
	private int mid;
	
	public ZoneMapItemManager(Connection con, int mid){
		this.con = con;
		this.mid = mid;
		tableName = TableManager.getTable(con, mid, "zone_map_item_");
	}
	
	public String getTableName(){
		return tableName;
	}
	
	/**
	 * Returns an empty list on any error; errors are only printed. Levels are read into the
	 * items.
	 */
	public List<ZoneMapItem> getItemList(int mapId){
		List<ZoneMapItem> result = new ArrayList<ZoneMapItem>();
		
		try{
			String query = "SELECT * FROM "+tableName+" WHERE map_id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, mapId);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()){
				result.add(getItemFromRs(rs));
			}
			rs.close();
			ps.close();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Prepared lazily on the first updateItem call and reused afterwards, so they stay bound to
	 * con for the life of this manager.
	 */
	private PreparedStatement updateItemPS = null;
	private PreparedStatement insertItemPS = null;

	/**
	 * Upsert keyed by map_id and code: sets zone_id on the matching row, and when the update
	 * touches no row, inserts a new one with zone, map and code, leaving both level columns to
	 * their defaults.
	 */
	public void updateItem(ZoneMapItem item){
		try{
			if(updateItemPS==null){
				String query = "UPDATE "+tableName+" SET zone_id=? WHERE map_id=? AND code=?";
				updateItemPS = con.prepareStatement(query);
			}
			updateItemPS.setInt(1, item.getZoneId());
			updateItemPS.setInt(2, item.getMapId());
			updateItemPS.setString(3, item.getGCode());
			if(updateItemPS.executeUpdate()==0){
				if(insertItemPS==null){
					String query = "INSERT INTO "+tableName+" (zone_id, map_id, code) VALUES (?, ?, ?)";
					insertItemPS = con.prepareStatement(query);
				}
				insertItemPS.setInt(1, item.getZoneId());
				insertItemPS.setInt(2, item.getMapId());
				insertItemPS.setString(3, item.getGCode());
				insertItemPS.executeUpdate();
			}
			
			// Runs on every call, so an import touching N zone codes bumps the time N times before
			// its own final bump.
			ServerUtils.changeLastModificationTime(con, "zone_map_"+mid);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same upsert as updateItem but for one level column: start true writes getLevelStart into
	 * start_level, false writes getLevelEnd into end_level. A new row gets only that level plus
	 * map and code, so zone_id keeps its column default.
	 */
	public void updateItemLevel(ZoneMapItem item, boolean start){
		try{
			String query;
			if(start){
				query = "UPDATE "+tableName+" SET start_level=? WHERE map_id=? AND code=?";
			}else{
				query = "UPDATE "+tableName+" SET end_level=? WHERE map_id=? AND code=?";
			}
			PreparedStatement updateItemLevelPS = con.prepareStatement(query);
			
			updateItemLevelPS.setInt     (1, start?item.getLevelStart():item.getLevelEnd());
			updateItemLevelPS.setInt     (2, item.getMapId());
			updateItemLevelPS.setString  (3, item.getGCode());
			
			if(updateItemLevelPS.executeUpdate()==0){
				if(start){
					query = "INSERT INTO "+tableName+" (start_level, map_id, code) VALUES (?, ?, ?)";
				}else {
					query = "INSERT INTO "+tableName+" (end_level, map_id, code) VALUES (?, ?, ?)";
				}
				updateItemLevelPS = con.prepareStatement(query);
				
				updateItemLevelPS.setInt     (1, start?item.getLevelStart():item.getLevelEnd());
				updateItemLevelPS.setInt     (2, item.getMapId());
				updateItemLevelPS.setString  (3, item.getGCode());
				
				updateItemLevelPS.executeUpdate();
			}
			
			updateItemLevelPS.close();
			
			ServerUtils.changeLastModificationTime(con, "zone_map_"+mid);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteItem(int mapId, String code){
		try{
			String query = "DELETE FROM "+tableName+" WHERE map_id=? AND code=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, mapId);
			ps.setString(2, code);
			ps.executeUpdate();
			ps.close();
			
			ServerUtils.changeLastModificationTime(con, "zone_map_"+mid);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the code from every map in this table; unlike deleteItem, it does not bump the
	 * modification time.
	 */
	public void deleteCode(String code){
		try{
			String query = "DELETE FROM "+tableName+" WHERE code=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setString(1, code);
			ps.executeUpdate();
			ps.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the whole table for all maps, also without a modification-time update.
	 */
	public void deleteAllCodes(){
		try{
			String query = "DELETE FROM "+tableName;
			PreparedStatement ps = con.prepareStatement(query);
			ps.executeUpdate();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Map, code, zone and both levels are read.
	 */
	private ZoneMapItem getItemFromRs(ResultSet rs) throws SQLException{
		ZoneMapItem item = new ZoneMapItem();
		
		item.setMapId(rs.getInt("map_id"));
		item.setGCode(rs.getString("code"));
		item.setZoneId(rs.getInt("zone_id"));
		item.setLevelStart(rs.getInt("start_level"));
		item.setLevelEnd(rs.getInt("end_level"));
		
		return item;
	}
	
	/**
	 * Replaces all items of mapId from XML. Rows for the map are deleted first, then each code
	 * under a zone element gets that zone through updateItem, and each code under a start_level or
	 * end_level element gets the level from that element's name attribute through updateItemLevel.
	 * Because levels are applied after zones, a code listed under both a zone and a level ends up
	 * as one row holding both.
	 */
	public void importFromFile(int mapId, String data){
		Document doc = XMLUtils.parseDocument(data);
		
		try{
			// очищаем от старых сопоставлений
			String query = "DELETE FROM "+tableName+" WHERE map_id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, mapId);
			ps.executeUpdate();
			ps.close();
			
			ZoneManager man = new ZoneManager(con, mid);
			
			NodeList zones = doc.getDocumentElement().getElementsByTagName("zone");
			// One item object is reused for every code; each call reads only the fields refreshed
			// just before it, so values left over from earlier loops do not reach the table.
			ZoneMapItem item = new ZoneMapItem();
			item.setMapId(mapId);
			for(int i=0; i<zones.getLength(); i++){
				Element zone = (Element) zones.item(i);
				int zoneId = man.getZoneId(zone.getAttribute("name"));
				item.setZoneId(zoneId);
				// getElementsByTagName searches all descendants, so codes wrapped in the codes
				// element that exportToFile writes are still found.
				NodeList codes = zone.getElementsByTagName("code");
				for(int j=0; j<codes.getLength(); j++){
					Element code = (Element) codes.item(j);
					item.setGCode(code.getAttribute("id"));
					updateItem(item);
				}
			}
			
			item.setZoneId(0);
			zones = doc.getDocumentElement().getElementsByTagName("start_level");
			for(int i=0; i<zones.getLength(); i++){
				Element zone = (Element) zones.item(i);
				// A name that is not a number becomes -1, which is then stored as the level;
				// name="3" stores start_level 3.
				int startLevel = Utils.parseInt(zone.getAttribute("name"), -1); // TODO возможно, нужно функцию разбора уровня для проверок
				item.setLevelStart(startLevel);
				NodeList codes = zone.getElementsByTagName("code");
				for(int j=0; j<codes.getLength(); j++){
					Element code = (Element) codes.item(j);
					item.setGCode(code.getAttribute("id"));
					updateItemLevel(item, true);
				}
			}
			
			item.setLevelStart(0);
			zones = doc.getDocumentElement().getElementsByTagName("end_level" );
			for(int i=0; i<zones.getLength(); i++){
				Element zone = (Element) zones.item(i);
				int endLevel = Utils.parseInt(zone.getAttribute("name"), -1); // TODO возможно, нужно функцию разбора уровня для проверок
				item.setLevelEnd(endLevel);
				NodeList codes = zone.getElementsByTagName("code");
				for(int j=0; j<codes.getLength(); j++){
					Element code = (Element) codes.item(j);
					item.setGCode(code.getAttribute("id"));
					updateItemLevel(item, false);
				}
			}
			
			ServerUtils.changeLastModificationTime(con, "zone_map_"+mid);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds a zones element named with the map's title and appends a deep copy of it to node.
	 * Each item with zoneId above 0 adds its code under a zone element named from zoneTitles, and
	 * each positive start or end level adds it under a start_level or end_level element named by
	 * that number. Each group element is created once and found again through the three maps.
	 * Example: zone 3, start level 2 and end level 0 put the code under the zone titled for 3 and
	 * under start_level name 2 only.
	 */
	public void exportToFile(int mapId, Node node){
		ZoneMapManager zoneMapMan = new ZoneMapManager(con, mid);
		ZoneMapItemManager itemMan = new ZoneMapItemManager(con, mid);
		Map<Integer, String> zoneTitles = new ZoneManager(con, mid).getZoneTitles();
		Map<Integer, Element> zoneMap = new HashMap<Integer, Element>(50);
		Map<Integer, Element> levelStartMap = new HashMap<Integer, Element>(16);
		Map<Integer, Element> levelEndMap = new HashMap<Integer, Element>(16);
		
		Document doc = XMLUtils.newDocument();
		Element zones = doc.createElement("zones");
		// Requires the map row to exist: getZoneMap gives null otherwise, and getTitle would then
		// throw NullPointerException.
		zones.setAttribute("name", zoneMapMan.getZoneMap(mapId).getTitle());
		
		List<ZoneMapItem> itemList = itemMan.getItemList(mapId);
		for(ZoneMapItem item:itemList){
			int zoneId = item.getZoneId();
			if(zoneId > 0){
				Element zone = zoneMap.get(zoneId);
				if(zone==null){
					Element _zone = doc.createElement("zone");
					_zone.setAttribute("name", zoneTitles.get(zoneId));
					zones.appendChild(_zone);
					
					zone = doc.createElement("codes");
					_zone.appendChild(zone);
					
					zoneMap.put(zoneId, zone);
				}
				
				Element code = doc.createElement("code");
				code.setAttribute("id", item.getGCode());
				zone.appendChild(code);
			}
			
			// getItemList reads levels; a NULL level column reads as 0 and is skipped.
			int startLevel = item.getLevelStart();
			if(startLevel>0){
				Element zone = levelStartMap.get(startLevel);
				if(zone==null){
					Element _zone = doc.createElement("start_level");
					_zone.setAttribute("name", String.valueOf(startLevel));
					zones.appendChild(_zone);
					
					zone = doc.createElement("codes");
					_zone.appendChild(zone);
					
					levelStartMap.put(startLevel, zone);
				}
				
				Element code = doc.createElement("code");
				code.setAttribute("id", item.getGCode());
				zone.appendChild(code);
			}
			
			int endLevel = item.getLevelEnd();
			if(endLevel>0){
				Element zone = levelEndMap.get(endLevel);
				if(zone==null){
					Element _zone = doc.createElement("end_level");
					_zone.setAttribute("name", String.valueOf(endLevel));
					zones.appendChild(_zone);
					
					zone = doc.createElement("codes");
					_zone.appendChild(zone);
					
					levelEndMap.put(endLevel, zone);
				}
				
				Element code = doc.createElement("code");
				code.setAttribute("id", item.getGCode());
				zone.appendChild(code);
			}
		}
		
		// The elements belong to a fresh document, so they are imported into node's owner document
		// first; appending them directly would raise a DOM wrong-document error.
		node.appendChild(node.getOwnerDocument().importNode(zones, true));
	}
}
