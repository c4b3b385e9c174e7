/*
 * Keeps the ordered list of parameters attached to each object type in object_type_param, with one
 * row per type_id and param_id pair and a pos column giving the order. Adding a parameter appends
 * it after the highest pos. Moving one up or down first reloads its pos from the table, then finds
 * the nearest neighbour in that direction and swaps the two positions. Each public method catches
 * any exception, prints its stack trace and returns, so getTypeParamList may return an empty or
 * partial list.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamType;

public class ParamTypeManager
{
	private Connection con;

	private static final String TABLE_NAME = "object_type_param";

	public ParamTypeManager(Connection con)
	{
		this.con = con;
	}

	public List<ParamType> getTypeParamList(int typeId)
	{
		List<ParamType> result = new ArrayList<ParamType>();
		
		try {
			String query = "SELECT * FROM " + TABLE_NAME + " WHERE type_id=? ORDER BY pos";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, typeId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				result.add(getTypeParamFromRs(rs));
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void addTypeParam(ParamType typeParam)
	{
		try {
			// MAX(pos) always yields one row. With no rows for the type it is NULL, which getInt
			// reads as 0, so the first parameter gets pos 1; with positions 1, 2 and 5, the next
			// one gets 6.
			String query = "SELECT MAX(pos) FROM " + TABLE_NAME + " WHERE type_id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, typeParam.getTypeId());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				typeParam.setPos(rs.getInt(1) + 1);
			}
			rs.close();
			ps.close();
			
			query = "INSERT INTO " + TABLE_NAME + " (type_id, param_id, pos) VALUES (?, ?, ?)";
			ps = con.prepareStatement(query);
			ps.setInt(1, typeParam.getTypeId());
			ps.setInt(2, typeParam.getParamId());
			ps.setInt(3, typeParam.getPos());
			ps.executeUpdate();
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteTypeParam(ParamType typeParam)
	{
		try {
			// The positions of the remaining rows are left unchanged, so gaps can appear. moveUp
			// and moveDown still work because they look for the nearest pos, not pos plus or minus
			// one.
			String query = "DELETE FROM " + TABLE_NAME + " WHERE type_id=? AND param_id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, typeParam.getTypeId());
			ps.setInt(2, typeParam.getParamId());
			ps.executeUpdate();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void moveUp(ParamType typeParam)
	{
		// Reloads pos from the table so the swap uses the stored order rather than whatever the
		// caller's object holds. If no row matches, the caller's pos is kept.
		setTypeParamPos(typeParam);
		ParamType neighbor = getNearestTypeParam(typeParam, true);
		if (neighbor != null) {
			exchangePosition(typeParam, neighbor);
		}
	}
	
	public void moveDown(ParamType typeParam)
	{
		setTypeParamPos(typeParam);
		ParamType neighbor = getNearestTypeParam(typeParam, false);
		if (neighbor != null) {
			exchangePosition(typeParam, neighbor);
		}
	}
	
	/**
	 * Each row takes the other's pos: for example, B at 5 moved up past A at 2 ends with B at 2
	 * and A at 5. One statement is rebound for both updates.
	 */
	private void exchangePosition(ParamType typeParam1, ParamType typeParam2)
	{
		PreparedStatement ps;
		try {
			String query = "UPDATE " + TABLE_NAME + " SET pos=? WHERE type_id=? AND param_id=?";
			ps = con.prepareStatement(query);
			ps.setInt(1, typeParam2.getPos());
			ps.setInt(2, typeParam1.getTypeId());
			ps.setInt(3, typeParam1.getParamId());
			ps.executeUpdate();
			ps.setInt(1, typeParam1.getPos());
			ps.setInt(2, typeParam2.getTypeId());
			ps.setInt(3, typeParam2.getParamId());
			ps.executeUpdate();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setTypeParamPos(ParamType typeParam)
	{
		try {
			String query = "SELECT pos FROM " + TABLE_NAME + " WHERE type_id=? AND param_id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, typeParam.getTypeId());
			ps.setInt(2, typeParam.getParamId());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				typeParam.setPos(rs.getInt(1));
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ParamType getNearestTypeParam(ParamType typeParam, boolean top)
	{
		ParamType result = null;
		String query = null;
		PreparedStatement ps = null;
		try {
			// Up means the largest pos below the current one, down the smallest pos above it. If
			// there is no such row, as for the first or last parameter, the result is null and
			// nothing moves.
			if (top) {
				query = "SELECT * FROM " + TABLE_NAME + " WHERE type_id=? AND pos<? ORDER BY pos DESC LIMIT 1";
			} else {
				query = "SELECT * FROM " + TABLE_NAME + " WHERE type_id=? AND pos>? ORDER BY pos LIMIT 1";
			}
			
			ps = con.prepareStatement(query);
			ps.setInt(1, typeParam.getTypeId());
			ps.setInt(2, typeParam.getPos());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				result = getTypeParamFromRs(rs);
			}
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private ParamType getTypeParamFromRs(ResultSet rs) throws SQLException
	{
		ParamType result = new ParamType();
		result.setTypeId(rs.getInt("type_id"));
		result.setParamId(rs.getInt("param_id"));
		result.setPos(rs.getInt("pos"));
		
		return result;
	}
}
