/*
 * Keeps the list of zone maps, each an id and a title, in a per-module table that TableManager
 * resolves from mid and the zone_map_ prefix. Writes bump the same zone_map_ plus mid modification
 * time that the item manager uses, and reads return an empty list or null on failure.
 */
package seltevo.billing.server.tariff.voice.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.server.util.ServerUtils;

public class ZoneMapManager {
	private Connection con;
	
	private int mid;
	
	private String tableName;

	public ZoneMapManager(Connection con, int mid){
		this.con = con;
		this.mid = mid;
		tableName = TableManager.getTable(con, mid, "zone_map_");
	}
	
	public String getTableName(){
		return tableName;
	}
	
	/**
	 * Removes only the map row; its rows in the item table are not touched here.
	 */
	public void deleteMap(int id){
		try{
			String query = "DELETE FROM "+tableName+" WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, id);
			ps.executeUpdate();
			ps.close();
			
			ServerUtils.changeLastModificationTime(con, "zone_map_"+mid);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * An id of zero or less inserts, otherwise the title is updated by id; both statements bind
	 * title first and id second, so the insert stores the given id as is. Unlike the other
	 * methods, failures are rethrown wrapped in RuntimeException.
	 */
	public void updateMap(ZoneMap map){
		try{
			String query = null;
			PreparedStatement ps = null;
			if(map.getId()<=0){ // добавление
				query = "INSERT INTO "+tableName+" (title,id) VALUES (?, ?)";
			}else{ // изменение
				query = "UPDATE "+tableName+" SET title=? WHERE id=?"; 
			}
			ps = con.prepareStatement(query);
			ps.setString(1, map.getTitle());
			ps.setInt(2, map.getId());
			ps.executeUpdate();
			ps.close();
			
			ServerUtils.changeLastModificationTime(con, "zone_map_"+mid);
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	public List<ZoneMap> getZoneMapList(){
		List<ZoneMap> result = new ArrayList<ZoneMap>();
		
		try{
			// Sorted by title.
			String query = "SELECT * FROM "+tableName+" ORDER BY title";
			PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()){
				result.add(getZoneMapFromRS(rs));
			}
			rs.close();
			ps.close();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Returns null when no row has this id or when the query fails.
	 */
	public ZoneMap getZoneMap(int id){
		ZoneMap result = null;
		
		try{
			String query = "SELECT * FROM "+tableName+" WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			
			if(rs.next()){
				result = getZoneMapFromRS(rs);
			}
			rs.close();
			ps.close();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private ZoneMap getZoneMapFromRS(ResultSet rs) throws SQLException{
		ZoneMap map = new ZoneMap();
		
		map.setId(rs.getInt("id"));
		map.setTitle(rs.getString("title"));
		
		return map;
	}
}
