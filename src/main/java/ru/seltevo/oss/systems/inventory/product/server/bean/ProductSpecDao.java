/*
 * Loads and stores product specs through the shared AbstractEntityDao machinery over the
 * inv_product_spec table. Reading a row also resolves the spec's activation modes, taken from the
 * activationModes array in its JSON data column or, if that array is absent, from mode rows linked
 * by productSpecId. Per-spec dates then override the mode's own dates. Entity attributes are
 * attached when the module setup names an entity spec. Tree changes go through move, which
 * rewrites parentId only, and reorder, which also renumbers the sort column of the affected
 * siblings. Deleting first lets ProductDao check the spec.
 */
package ru.seltevo.oss.systems.inventory.product.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityDao;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;

public class ProductSpecDao
	extends AbstractEntityDao<ProductSpec>
	implements Directory<ProductSpec>
{
	/**
	 * Built with this DAO's moduleId, so the mode table suffix follows the constructor argument,
	 * not the moduleId of each row read.
	 */
	final private ProductSpecActivationModeDao activationModeDao;

	public ProductSpecDao(final Connection con, int moduleId){
		// The userId defaults to 0.
		this(con, moduleId, 0);
	}

	public ProductSpecDao(final Connection con){
		this(con, 0, 0);
	}

	public ProductSpecDao(final Connection con, int moduleId, int userId){
		super(con, moduleId, userId, "inv_product_spec", null);
		this.activationModeDao = new ProductSpecActivationModeDao(con, moduleId);
	}

	@Override
	protected ProductSpec getFromRSImpl(final ResultSet rs) throws SQLException, BGException{
		int id = rs.getInt("id");

		String data = rs.getString("data");
		// An empty string becomes an empty JSON object, so parsing succeeds and the fallback
		// branch below is taken.
		data = data.isEmpty() ? "{}" : data;
		JSONObject json = new JSONObject(data);
		List<ProductSpecActivationModeData> modes = new ArrayList<>();
		// optJSONArray yields null both when the key is missing and when its value is not an
		// array.
		JSONArray activationModes = json.optJSONArray("activationModes");
		if(activationModes != null){
			for(int index = 0; index < activationModes.length(); index++){
				JSONObject modeJson = activationModes.getJSONObject(index);
				ProductSpecActivationModeData modeData = new ProductSpecActivationModeData();
				// A missing modeId reads as 0; dates are parsed in day.month.year form.
				modeData.modeId = modeJson.optInt("modeId");
				modeData.from = TimeUtils.parseDate(modeJson.optString("dateFrom"), "dd.MM.yyyy");
				modeData.to = TimeUtils.parseDate(modeJson.optString("dateTo"), "dd.MM.yyyy");
				modes.add(modeData);
			}
		}else{
			//Для обратной совместимости
			activationModeDao.list(id)
				.forEach(m -> {
					// Fallback path: the mode rows linked to this spec supply their own ids and
					// dates.
					ProductSpecActivationModeData modeData = new ProductSpecActivationModeData();
					modeData.modeId = m.getId();
					modeData.from = m.getDateFrom();
					modeData.to = m.getDateTo();
					modes.add(modeData);
				});
		}

		//Подтягиваем режимы из базы
		Map<Integer, ProductSpecActivationMode> modeMap = new HashMap<>();
		// One query fetches every referenced mode; an empty id list returns without touching the
		// database.
		activationModeDao.list(modes.stream().map(a -> a.modeId).toList())
			.forEach(a -> modeMap.put(a.getId(), a));
		List<ProductSpecActivationMode> productSpecActivationModes = new ArrayList<>();
		for(ProductSpecActivationModeData modeData: modes){
			// Ids with no matching row are skipped, and the result keeps the order of the JSON
			// array rather than title order.
			ProductSpecActivationMode activationMode = modeMap.get(modeData.modeId);
			if(activationMode != null){
				// Two entries may name the same mode id and so get the same map instance; cloning
				// gives each its own copy, so one entry's dates cannot overwrite another's.
				activationMode = activationMode.clone();
				//Проставляем индивидуальные даты из данных продукта
				activationMode.setDateFrom(modeData.from);
				activationMode.setDateTo(modeData.to);
				productSpecActivationModes.add(activationMode);
			}
		}

		int moduleId = rs.getInt("moduleId");
		// Setup is keyed by the row's own moduleId; the default 0 leaves the entity attributes
		// null.
		int productSpecEntitySpecId = Setup.getSetup().getModuleSetup(moduleId).getInt("productSpec.entitySpecId", 0);
		return ProductSpec.builder()
			.setId(id)
			.setEntityId(rs.getInt("entityId"))
			.setModuleId(moduleId)
			.setParentId(rs.getInt("parentId"))
			.setPeriodic(rs.getBoolean("periodic"))
			.setTitle(rs.getString("title"))
			.setIdentifier(rs.getString("identifier"))
			.setTariffIds(Utils.toIntegerSet(rs.getString("tariffIds")))
			.setContractLabels(Utils.toIntegerSet(rs.getString("contractLabels")))
			.setComment(rs.getString("comment"))
			.setDescription(rs.getString("description"))
			.setDateFrom(rs.getDate("dateFrom"))
			.setDateTo(rs.getDate("dateTo"))
			.setDepends(Utils.toIntegerSet(rs.getString("depends")))
			.setIncompatible(Utils.toIntegerSet(rs.getString("incompatible")))
			.setHideForCustomer(rs.getBoolean("hideForCustomer"))
			.setHideForContractLabels(Utils.toIntegerSet(rs.getString("hideForContractLabels")))
			.setHideForContractGroupsMode(rs.getInt("hideForContractGroupsMode"))
			.setActivationByCustomer(rs.getBoolean("activationByCustomer"))
			.setDeactivationByCustomer(rs.getBoolean("deactivationByCustomer"))
			.setNotRealtime(rs.getBoolean("notRealtime"))
			.setPriority(rs.getInt("priority"))
			.setSort(rs.getInt("sort"))
			.setData(data)
			.setActivationModeList(productSpecActivationModes)
			.setEntitySpecId(productSpecEntitySpecId)
			.setEntityAttributes(productSpecEntitySpecId > 0 ? getEntityAttributes(productSpecEntitySpecId, id, false) : null)
			.build()
		;
	}

	@Override
	protected void updateImpl(ProductSpec productSpec) throws BGException, SQLException{
		// An id of zero or less inserts a new row.
		boolean insert = (productSpec.getId() <= 0);
		// There are 22 placeholders; sort is not among them, so only sort() changes it. Activation
		// modes persist only inside the data JSON.
		String querySet = " SET entityId=?, moduleId=?, parentId=?, periodic=?, title=?, identifier=?, tariffIds=?, contractLabels=?, comment=?, description=?, dateFrom=?, dateTo=?, depends=?, incompatible=?, hideForCustomer=?, hideForContractLabels=?, hideForContractGroupsMode=?, activationByCustomer=?, deactivationByCustomer=?, notRealtime=?, priority=?, data=?";

		PreparedStatement ps = con.prepareStatement(
			(insert ? "INSERT INTO " : "UPDATE ") + tableName + querySet + (insert ? "" : " WHERE id=?"),
			Statement.RETURN_GENERATED_KEYS);

		int index = 1;
		ps.setInt(index++, productSpec.getEntityId());
		ps.setInt(index++, productSpec.getModuleId());
		ps.setInt(index++, productSpec.getParentId());
		ps.setBoolean(index++, productSpec.isPeriodic());
		ps.setString(index++, productSpec.getTitle());
		ps.setString(index++, productSpec.getIdentifier());
		ps.setString(index++, Utils.toString(productSpec.getTariffIds()));
		ps.setString(index++, Utils.toString(productSpec.getContractLabels()));
		ps.setString(index++, productSpec.getComment());
		ps.setString(index++, productSpec.getDescription());
		ps.setDate(index++, TimeUtils.convertDateToSqlDate(productSpec.getDateFrom()));
		ps.setDate(index++, TimeUtils.convertDateToSqlDate(productSpec.getDateTo()));
		ps.setString(index++, Utils.toString(productSpec.getDepends()));
		ps.setString(index++, Utils.toString(productSpec.getIncompatible()));
		ps.setBoolean(index++, productSpec.isHideForCustomer());
		ps.setString(index++, Utils.toString(productSpec.getHideForContractLabels()));
		ps.setInt(index++, productSpec.getHideForContractGroupsMode());
		ps.setBoolean(index++, productSpec.isActivationByCustomer());
		ps.setBoolean(index++, productSpec.isDeactivationByCustomer());
		ps.setBoolean(index++, productSpec.isNotRealtime());
		ps.setInt(index++, productSpec.getPriority());
		ps.setString(index++, productSpec.getData());

		if (!insert){
			// After 22 increments, index is 23, the WHERE id placeholder.
			ps.setInt(index, productSpec.getId());
		}

		ps.executeUpdate();

		if (insert){
			productSpec.setId(ServerUtils.lastInsertId(ps));
		}

		ps.close();
	}

	protected String getQueryById(){
		// Adds a constant entitySpecId of 0 next to the row's own columns.
		return "SELECT d.*, 0 AS entitySpecId FROM " + tableName + " AS d WHERE d.id=?";
	}

	@Override
	public ProductSpec get(final String title)
		throws BGException
	{
		// Delegates to the base lookup with a title condition; which row wins on duplicate titles
		// is decided there.
		return get("title=?", new Object[]{title});
	}

	public List<ProductSpec> list(int moduleId, Date dateFrom, Date dateTo, String title, List<FilterEntityAttr> entityFilter)
			throws BGException
	{
		java.sql.Date sqlDateFrom = TimeUtils.convertDateToSqlDate(dateFrom);
		java.sql.Date sqlDateTo = TimeUtils.convertDateToSqlDate(dateTo);
		// Each condition is paired with a boolean placeholder that switches it off when true. For
		// example, moduleId -1 disables the module filter, and a blank title disables LIKE even
		// though "%null%" is bound. A spec's dateFrom is compared with the requested end and its
		// dateTo with the requested start, so specs overlapping the period pass.
		String query = "(? OR moduleId=?) AND (? OR dateFrom IS NULL OR dateFrom<=?) AND (? OR dateTo IS NULL OR ?<=dateTo) AND (? OR "+tableName+".title LIKE ?)";
		// Siblings come back in their stored sort order, and ties fall back to id.
		String orderBy = tableName + ".sort, " + tableName + ".id";
		return super.list(true, null, null, null, entityFilter, query, orderBy, null, new Object[]{
				moduleId < 0, moduleId, sqlDateTo==null, sqlDateTo, sqlDateFrom==null, sqlDateFrom, Utils.isBlankString(title), "%"+title+"%"});
	}

	public List<ProductSpec> list(int moduleId) throws BGException{
		return list(moduleId, null, null, null, null);
	}

	@Override
	public List<ProductSpec> list() throws BGException{
		// Passing -1 turns off the module filter, so specs of every module are listed.
		return list(-1, null, null, null, null);
	}

	/**
	 Перемещает указанные спецификации к новому родителю.
	 @param newParentId - код нового родителя
	 @param children - коды перемещаемых спецификаций
	 */
	public void move(int newParentId, Set<Integer> children)
			throws BGException
	{
		// A parent id of 0 is allowed and puts the specs at the root.
		if(newParentId<0 || children==null || children.size()==0)
			throw new BGIllegalArgumentException();
		
		// All specs of every module are loaded to build the tree used for the cycle check.
		List<ProductSpec> list = list();
		for (Integer id : children) {
			// проверка выбора родителя в перемещаемой ветке
			ProductSpec child = TreeUtils.tree(list, id);
			// Finding the new parent inside the moved spec's subtree would create a cycle, so the
			// whole move is refused before anything is written.
			if(TreeUtils.find(child, newParentId) != null){
				throw new BGMessageException("Невозможно переместить родительский объект в дочерний.");
			}
		}
		
		// Only parentId changes; sort values are left as they were, unlike in reorder.
		String query = "UPDATE "+tableName+" SET parentId=? WHERE id IN ("+Utils.toString(children)+")";
		try(PreparedStatement ps = con.prepareStatement(query)){
			ps.setInt(1, newParentId);
			ps.executeUpdate();
		}catch(SQLException e){
			throw new BGException(e);
		}
	}

	public ProductSpec getByIdentifier(String identifier)throws BGException{
		// Module id 0 adds no module condition.
		return getByIdentifier(identifier, 0);
	}

	public ProductSpec getByIdentifier(String identifier, int moduleId)throws BGException{
		ProductSpec result = null;
		// The left join keeps specs without an entity row, and those get null entity columns.
		final String query = "SELECT "+tableName+".*, entity.entitySpecId, entity.title as entityTitle FROM "+tableName+" LEFT JOIN entity ON entity.id="+tableName+".entityId WHERE "+tableName+".identifier=?" + (moduleId > 0 ? " AND "+ tableName + ".moduleId=?" : "");
		try(PreparedStatement ps = con.prepareStatement(query)){
			int index=1;
			ps.setString(index++, identifier);
			if (moduleId > 0){
				ps.setInt(index++, moduleId);
			}
			try(ResultSet rs = ps.executeQuery()){
				// Without a module filter, several modules may share an identifier; the last row
				// read wins.
				while (rs.next()){
					result = getFromRS(rs, true);
				}
			}
		}catch(SQLException ex){
			throw new BGException(ex);
		}
		return result;
	}

	@Override
	public int delete(int productSpecId) throws BGException
	{
		try(ProductDao productDao = new ProductDao(con)){
			// Deletion runs only if the check returns without throwing; ProductDao is closed by
			// try-with-resources either way.
			productDao.checkProductSpecDelete(productSpecId);
			return super.delete(productSpecId);
		}
	}

	/**
	 * Перетаскивание объекта в списке объектов.
	 *
	 * @param srcProductId код объекта.
	 * @param parentProductId код нового родителя.
	 * @param pos позиция перетаскиваемого объекта.
	 *
	 * @return <b>true</b> порядок объекта изменен, иначе - <b>false</b>.
	 **/
	 public boolean reorder(int srcProductId, int parentProductId, int pos) throws BGException {
		 // False only when the spec does not exist; every other path returns true.
		 boolean result = true;

		 ProductSpec srcProductSpec = get(srcProductId);
		 if(srcProductSpec == null){
			 result = false;
		 }else if(srcProductSpec.getParentId() == parentProductId && pos > -1){
			 //Сортировка дочерних продуктов родителя
			 sort(parentProductId, srcProductId, pos);
		 }else{
			 //Перенос на другого родителя
			 try(PreparedStatement ps = con.prepareStatement("UPDATE " + tableName + " SET `parentId`=? WHERE `id`=?")){
				 ps.setInt(1, parentProductId);
				 ps.setInt(2, srcProductId);
				 ps.executeUpdate();
			 }catch(SQLException ex){
				 throw new BGException(ex);
			 }

			 //Сортировка дочерних продуктов бывшего родителя
			 sort(srcProductSpec.getParentId(), 0, -1);

			 //Сортировка дочерних продуктов нового родителя
			 sort(parentProductId, srcProductId, pos);
		 }

		 return result;
	}

	/**
	 * Сортировка дочерних продуктов родителя.
	 *
	 * @param parentDeviceId код родителя.
	 * @param srcProductId код объекта.
	 * @param pos позиция перетаскиваемого объекта.
	 **/
	private void sort(int parentDeviceId, int srcProductId, int pos) throws BGException {
		// After the loop this equals the number of siblings kept, excluding the moved spec.
		int srcPos = 0;
		List<Integer> list = new ArrayList<>();
		try(PreparedStatement ps = con.prepareStatement("SELECT `id` FROM " + tableName + " WHERE `parentId`=? ORDER BY `sort`, `id`")){
			ps.setInt(1, parentDeviceId);
			try(ResultSet rs = ps.executeQuery()){
				while (rs.next()){
					int id = rs.getInt(1);
					if(srcProductId != id){
						list.add(id);
					}
					// Updated on every row, so it ends as the final list size, not the moved
					// spec's own position.
					srcPos = list.size();
				}
			}
		}catch(SQLException ex){
			throw new BGException(ex);
		}

		// Zero means "only renumber"; a negative pos appends the spec at the end.
		if(srcProductId > 0){
			if(pos > -1){
				// With siblings A,B,S,C and S moved, the list is A,B,C and srcPos is 3. pos 2
				// gives A,B,S,C; pos 4 exceeds 3, so S is inserted at index 3, giving A,B,C,S.
				list.add(pos - (pos > srcPos ? 1 : 0), srcProductId);
			}else{
				list.add(srcProductId);
			}
		}

		// One update per sibling sets sort to 0..n-1 in list order.
		try(PreparedStatement psUpdate = con.prepareStatement("UPDATE " + tableName + " SET `sort`=? WHERE `id`=?")){
			for(int index=0; index<list.size(); index++){
				psUpdate.setInt(1, index);
				psUpdate.setInt(2, list.get(index));
				psUpdate.executeUpdate();
			}
		}catch(SQLException ex){
			throw new BGException(ex);
		}
	}

	/**
	 * Holds one mode reference with the per-spec dates, taken from the JSON entry or from a
	 * fallback mode row.
	 */
	class ProductSpecActivationModeData{
		int modeId;
		Date from;
		Date to;
	}
}
