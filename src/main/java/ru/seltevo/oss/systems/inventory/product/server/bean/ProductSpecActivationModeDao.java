/*
 * Reads and writes product activation modes in a table whose name gets a module suffix when the
 * module id is positive. Every query runs on the supplied connection, which this class neither
 * opens nor closes. Each row is mapped through getFromRS, and SQL failures are rethrown as
 * BGException. The update method picks between insert and update by the object's id. The list
 * variants filter by module, by product spec, by an id set, or return everything.
 */
package ru.seltevo.oss.systems.inventory.product.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;

public class ProductSpecActivationModeDao{
	private final Connection con;
	private final String tableName;
	public ProductSpecActivationModeDao(final Connection con, int moduleId){
		this.con = con;
		// A positive moduleId such as 5 gives the table inv_product_spec_activation_mode_5; zero
		// or a negative id gives the base name.
		this.tableName = "inv_product_spec_activation_mode" + (moduleId > 0 ? "_" + moduleId : "");
	}

	public ProductSpecActivationMode get(int id)throws BGException{
		ProductSpecActivationMode activationMode = null;
		final String query = "SELECT * FROM " + tableName + " WHERE id=?";
		try(PreparedStatement ps = con.prepareStatement(query)){
			ps.setInt(1, id);
			try(ResultSet rs = ps.executeQuery()){
				// If several rows share the id, the last one read is returned; if none match, the
				// result stays null.
				while (rs.next()){
					activationMode = getFromRS(rs);
				}
			}
		}catch(Exception ex) {
			throw new BGException(ex);
		}
		return activationMode;
	}

	public void delete(int id)throws BGException{
		final String query = "DELETE FROM " + tableName + " WHERE id=?";
		try(PreparedStatement ps = con.prepareStatement(query)){
			ps.setInt(1, id);
			ps.executeUpdate();
		}catch(Exception ex) {
			throw new BGException(ex);
		}
	}

	/**
	 * Column names must match the table exactly; every read path in this class goes through here.
	 */
	protected ProductSpecActivationMode getFromRS(final ResultSet rs) throws SQLException, BGException {
		return ProductSpecActivationMode.builder()
			.setId(rs.getInt("id"))
			.setModuleId(rs.getInt("moduleId"))
			.setTitle(rs.getString("title"))
			.setDateFrom(rs.getDate("dateFrom"))
			.setDateTo(rs.getDate("dateTo"))
			.setPeriodMode(rs.getInt("periodMode"))
			.setPeriodAmount(rs.getInt("periodAmount"))
			.setDeactivationMode(rs.getInt("deactivationMode"))
			.setReactivationMode(rs.getInt("reactivationMode"))
			.build();
	}

	public void update(ProductSpecActivationMode activationMode)throws BGException{
		Objects.requireNonNull(activationMode);
		// An id of zero or less means a new row, built with the INSERT ... SET form that MySQL
		// accepts.
		boolean update = activationMode.getId() > 0;
		String query = (update ? "UPDATE ":"INSERT INTO ") + tableName + " SET moduleId=?, title=?, dateFrom=?, dateTo=?, periodMode=?, periodAmount=?, deactivationMode=?, reactivationMode=?" + (update ? " WHERE id=?" : "");
		try(PreparedStatement ps=con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)){
			int index=1;
			ps.setInt(index++, activationMode.getModuleId());
			ps.setString(index++, activationMode.getTitle());
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(activationMode.getDateFrom()));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(activationMode.getDateTo()));
			ps.setInt(index++, activationMode.getPeriodMode());
			ps.setInt(index++, activationMode.getPeriodAmount());
			ps.setInt(index++, activationMode.getDeactivationMode());
			ps.setInt(index++, activationMode.getReactivationMode());
			if(update){
				// The id binds to the ninth placeholder, after the eight SET values.
				ps.setInt(index++, activationMode.getId());
			}
			ps.executeUpdate();
			if(!update){
				// The generated key is written back into the caller's object, so it carries its
				// new id after the insert.
				activationMode.setId(ServerUtils.lastInsertId(ps));
			}
		}catch(SQLException e){
			throw new BGException(e);
		}
	}

	public List<ProductSpecActivationMode> listByModuleId(int moduleId) throws BGException{
		List<ProductSpecActivationMode> result = new ArrayList<>();

		// Rows with moduleId 0 are shared by every module; a call with 3 returns rows for both 0
		// and 3.
		final String query = "SELECT mode.* FROM " + tableName + " AS mode WHERE moduleId=0 OR moduleId=? ORDER BY title";
		try(PreparedStatement ps = con.prepareStatement(query)){
			ps.setInt(1, moduleId);
			try(ResultSet rs = ps.executeQuery()){
				while(rs.next()){
					result.add(getFromRS(rs));
				}
			}
		}catch(SQLException ex){
			throw new BGException(ex);
		}

		return result;
	}

	public List<ProductSpecActivationMode> list(int productSpecId) throws BGException{
		List<ProductSpecActivationMode> result = new ArrayList<>();

		// Selects by the productSpecId column; ProductSpecDao uses this when a spec's JSON lacks
		// an activationModes array.
		final String query = "SELECT mode.* FROM " + tableName + " AS mode WHERE productSpecId=? ORDER BY title";
		try(PreparedStatement ps = con.prepareStatement(query)){
			ps.setInt(1, productSpecId);
			try(ResultSet rs = ps.executeQuery()){
				while(rs.next()){
					result.add(getFromRS(rs));
				}
			}
		}catch(SQLException ex){
			throw new BGException(ex);
		}

		return result;
	}

	public List<ProductSpecActivationMode> list(final List<Integer> ids) throws BGException{
		List<ProductSpecActivationMode> result = new ArrayList<>();
		// Returning early for null or empty input avoids building an empty IN () clause, which is
		// not valid SQL.
		if(ids == null || ids.isEmpty()){
			return result;
		}

		// The ids are placed in the SQL text rather than bound, and the rows come back in title
		// order, not input order.
		final String query = "SELECT mode.* FROM " + tableName + " AS mode WHERE id IN ( " + Utils.toString(ids) + " ) ORDER BY title";
		try(PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery()){
			while(rs.next()){
				result.add(getFromRS(rs));
			}
		}catch(SQLException ex){
			throw new BGException(ex);
		}

		return result;
	}

	public List<ProductSpecActivationMode> list() throws BGException{
		List<ProductSpecActivationMode> result = new ArrayList<>();

		// No module filter applies here, so modes of every module are returned.
		final String query = "SELECT * FROM " + tableName + " AS mode ORDER BY title";
		try(PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery()){
			while(rs.next()){
				result.add(getFromRS(rs));
			}
		}catch(SQLException ex){
			throw new BGException(ex);
		}

		return result;
	}
}
