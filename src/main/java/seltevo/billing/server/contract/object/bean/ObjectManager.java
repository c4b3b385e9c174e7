/*
 * Reads and writes contract objects in the `object` table through one JDBC connection given at
 * construction, and builds every ContractObject from a row with getObjectFromRs. Single lookups,
 * lists by contract, active lists and lists that include a linked contract all share that mapper;
 * updateObject either inserts or updates, and after an insert it sets the row's pos.
 * addObjectParams and getObjectParamTitle render stored parameter values as text, picking the
 * value class by parameter type. generateTitle fills the type's ${...} template through
 * processMacros and getParamId, and saveTitleByMacros writes the title back only when it changed.
 */
package seltevo.billing.server.contract.object.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamWriter;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamAddressValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamDateValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamFlagValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamTextValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamValue;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ContractObjectDao;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamManager;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamTypeManager;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamValueManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class ObjectManager {

	private static final String TABLE_NAME = "object";
	/**
	 * Supplied by the caller and never closed by this class; the helper managers and DAOs created
	 * inside the methods run on this same connection.
	 */
	private Connection con;

	public ObjectManager(Connection con) {
		this.con = con;
	}

	/**
	 * объект по id
	 * 
	 * @param id
	 * @return
	 */
	public ContractObject getObject(int id) {
		// Stays null when no row matches, and also when the query throws, because the exception is
		// only printed.
		ContractObject result = null;
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE id=?";
		try (PreparedStatement ps = con.prepareStatement(query);) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery();) {
				if (rs.next()) {
					result = getObjectFromRs(rs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * все объекты
	 * 
	 * @param contractId
	 * @return
	 * @throws BGException
	 */
	public List<ContractObject> getObjectList(int contractId) throws BGException {
		List<ContractObject> result = new ArrayList<>();
		// New rows get pos equal to their id in updateObject, so unless pos is edited elsewhere
		// this order is creation order.
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE cid=? ORDER BY pos";
		try {
			try (PreparedStatement ps = con.prepareStatement(query)) {
				ps.setInt(1, contractId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						result.add(getObjectFromRs(rs));
					}
				}
			}
		} catch (SQLException e) {
			throw new BGException(e);
		}
		return result;
	}

	public List<ContractObject> getActiveObjectList(int cid) {
		List<ContractObject> result = new ArrayList<>();
		try {
			// Active means date1 is null or not after now, and date2 is null or strictly after
			// now; an object whose date2 equals the current moment is already excluded.
			String query = "SELECT * FROM object WHERE cid=?"
					+ " AND ( date1<=NOW() OR date1 IS NULL ) AND ( isNULL(date2) OR date2 > NOW() ) ORDER BY pos";
			PreparedStatement ps = this.con.prepareStatement(query);
			ps.setInt(1, cid);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				result.add(getObjectFromRs(rs));
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public List<ContractObject> getSuperObjectList(int cid, boolean showAll) {
		List<ContractObject> result = new ArrayList<>();
		String query = null;
		if(showAll){
			// Takes objects whose cid is the contract's own id, plus those whose cid is the
			// contract's scid when scid is neither 0 nor -1; showAll drops the date window that
			// the other branch applies.
			query = "SELECT o.* FROM object o, contract c WHERE (o.cid=c.id OR (o.cid=c.scid AND c.scid!=0 AND c.scid!=-1) ) AND c.id=?"
					+ " ORDER BY o.pos";
		} else {
			query = "SELECT o.* FROM object o, contract c WHERE (o.cid=c.id OR (o.cid=c.scid AND c.scid!=0 AND c.scid!=-1)) AND c.id=?"
					+ " AND (o.date1<=NOW() OR o.date1 IS NULL) AND (isNULL(o.date2) OR o.date2 > NOW())"
					+ " ORDER BY o.pos";
		}
		try {
			PreparedStatement ps = this.con.prepareStatement(query);
			ps.setInt(1, cid);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				result.add(getObjectFromRs(rs));
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void deleteObject(int id) throws BGException {
		String query = "DELETE FROM " + TABLE_NAME + " WHERE id=?";
		try {
			try (PreparedStatement ps = con.prepareStatement(query)) {
				ps.setInt(1, id);
				ps.executeUpdate();
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
	}

	public void updateObject(ContractObject value) throws BGException {
		// An id of 0 or below means a new row; on update, cid and type_id are left unchanged and
		// only title and dates are written.
		final boolean update = value.getId() > 0;
		String query = (update ? "UPDATE " : "INSERT INTO ") + TABLE_NAME
				+ " SET title=?, date1=?, date2=?" + (update ? " WHERE id=?" : ", cid=?, type_id=?");

		try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
			// The running index keeps the bind order aligned with the query: title, date1, date2,
			// then either id or cid and type_id.
			int index = 1;
			ps.setString(index++, value.getTitle());
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(value.getDateFrom()));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(value.getDateTo()));
			if (update) {
				ps.setInt(index++, value.getId());
			} else {
				ps.setInt(index++, value.getContractId());
				ps.setInt(index++, value.getTypeId());
			}
			ps.executeUpdate();
			if (!update) {
				// The generated key is written into the passed object, so both the pos update
				// below and the caller see the new id.
				value.setId(ServerUtils.lastInsertId(ps));
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		// pos is set in a second statement because the id is only known after the insert; an
		// insert that gets id 57 ends with pos 57.
		if (!update) {
			query = "UPDATE " + TABLE_NAME + " SET pos=? WHERE id=?";
			try (PreparedStatement ps = con.prepareStatement(query)) {
				ps.setInt(1, value.getId());
				ps.setInt(2, value.getId());
				ps.executeUpdate();
			} catch (Exception ex) {
				throw new BGException(ex);
			}
		}
	}

	/**
	 * перенос объекта в другой договор
	 * @param id
	 * @param cidTo
	 */
	public void moveObject(int id, int cidTo) {
		// Any failure is rethrown as an unchecked exception, so the caller sees when the object
		// did not move.
		try {
			String query = "UPDATE " + TABLE_NAME + " SET cid=? WHERE id=?";
			PreparedStatement ps = this.con.prepareStatement(query);
			ps.setInt(1, cidTo);
			ps.setInt(2, id);
			ps.executeUpdate();
			ps.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	

	/**
	 * Per JDBC, getInt returns 0 for a SQL NULL, while getDate returns null, so open-ended dates
	 * stay null.
	 */
	private ContractObject getObjectFromRs(ResultSet rs) throws SQLException {
		ContractObject result = new ContractObject();
		result.setId(rs.getInt("id"));
		result.setContractId(rs.getInt("cid"));
		result.setStatus(rs.getInt("status"));
		result.setTitle(rs.getString("title"));
		result.setTypeId(rs.getInt("type_id"));
		result.setDateFrom(rs.getDate("date1"));
		result.setDateTo(rs.getDate("date2"));
		result.setPosition(rs.getInt("pos"));
		return result;
	}

	/**
	 * Loads all list values, all parameter definitions, the type's parameter list and this
	 * object's stored values first, then writes one row element per type parameter that has both a
	 * definition and a stored value, in the order of the type's parameter list.
	 */
	public static void addObjectParams(Connection con, int objectId, XMLStreamWriter table, ObjectType type)
			throws Exception {
		Map<Integer, ListValue> listValuesMap = new ListValueManager(con).getValuesMap();
		Map<Integer, ObjectParam> paramMap = new ParamManager(con).getParamMap();
		List<ParamType> typeParamList = new ParamTypeManager(con).getTypeParamList(type.getId());
		Map<Integer, ParamValue> valuesMap = new ParamValueManager(con).getObjectParamMap(objectId);

		for (ParamType typeParam : typeParamList) {
			ObjectParam objectParam = paramMap.get(typeParam.getParamId());
			if (objectParam == null) {
				continue;
			}
			ParamValue value = valuesMap.get(objectParam.getId());
			if (value != null) {

				table.writeStartElement("row");

				table.writeAttribute("param_id", String.valueOf(objectParam.getId()));
				table.writeAttribute("type_id", String.valueOf(objectParam.getTypeId()));
				table.writeAttribute("title", objectParam.getTitle());

				// The value class is cast according to the parameter's type id, so the stored
				// value must match that type; types outside these five still get a row, only
				// without a value attribute.
				switch (EntitySpecAttrType.optEntitySpecAttrType(objectParam.getTypeId()).get()) {
					case TEXT:
						table.writeAttribute("value", ((ParamTextValue) value).getValue());
						break;
					case BOOLEAN:
						table.writeAttribute("value", String.valueOf(((ParamFlagValue) value).getValue()));
						break;
					case ADDRESS:
						table.writeAttribute("value", ((ParamAddressValue) value).getAddress());
						break;
					case DATE:
						table.writeAttribute("value", TimeUtils.formatDate(((ParamDateValue) value).getValue()));
						break;
					case LIST:
						ListValue listValue = listValuesMap.get(((ParamListValue) value).getValue());
						if (listValue != null) {
							table.writeAttribute("value", listValue.getTitle());
						} else {
							// A list value whose item id is not in the loaded list map is shown as
							// "???".
							table.writeAttribute("value", "???");
						}
						break;
					default:
						break;
				}

				table.writeEndElement();
			}
		}
	}

	/**
	 * Returns null when the object or parameter is not found, when the object has no value for it,
	 * or when its type is none of the five handled; the list map is loaded only in the LIST case.
	 */
	public String getObjectParamTitle(int objectId, int paramId) throws Exception {
		ContractObject object = new ObjectManager(con).getObject(objectId);
		ObjectParam objectParam = new ParamManager(con).getParameter(paramId);
		Map<Integer, ParamValue> valuesMap = new ParamValueManager(con).getObjectParamMap(objectId);
		ParamValue value = valuesMap.get(paramId);

		if (object != null && objectParam != null) {
			if (value != null) {
				switch (EntitySpecAttrType.optEntitySpecAttrType(objectParam.getTypeId()).get()) {
					case TEXT:
						return ((ParamTextValue) value).getValue();
					case BOOLEAN:
						return String.valueOf(((ParamFlagValue) value).getValue());
					case ADDRESS:
						return ((ParamAddressValue) value).getAddress();
					case DATE:
						return TimeUtils.formatDate(((ParamDateValue) value).getValue());
					case LIST:
						Map<Integer, ListValue> listValuesMap = new ListValueManager(con).getValuesMap();
						ListValue listValue = listValuesMap.get(((ParamListValue) value).getValue());
						if (listValue != null) {
							return listValue.getTitle();
						} else {
							return "???";
						}
					default:
						break;
				}
			}
		}
		return null;
	}

	public void saveTitleByMacros(ContractObject object) throws Exception {
		String generateTitle = generateTitle(object);
		// Nothing is written when the template gives the same title, so repeated calls cost no
		// update.
		if (!object.getTitle().equals(generateTitle)) {
			object.setTitle(generateTitle);
			updateObject(object);
		}
	}

	/**
	 * Throws BGMessageException when the type is missing, and keeps the current title when the
	 * type's template is blank. With the template "${type} #${id}", type title "Port" and id 12,
	 * the result is "Port #12".
	 */
	public String generateTitle(ContractObject object) throws Exception {
		String title = object.getTitle();
		ObjectType type = new ObjectTypeManager(con).getType(object.getTypeId());
		if (type != null) {
			String macros = type.getNameMakros();
			if (!Utils.isBlankString(macros)) {
				// Matches ${name} where name is word characters and colons, such as ${text:5}; any
				// other text, including a malformed ${...}, is copied unchanged.
				Pattern pattern = Pattern.compile("\\$\\{([\\w:]+)\\}");
				Matcher m = pattern.matcher(macros);

				StringBuffer result = new StringBuffer();
				// end holds where the previous match stopped, starting at 0, so the text before
				// the first macro and after the last one is kept.
				int start, end = 0;
				while (m.find()) {
					start = m.start();
					result.append(macros.substring(end, start));
					result.append(processMacros(m.group(1), type, object));
					end = m.end();
				}
				result.append(macros.substring(end, macros.length()));
				title = result.toString();
			}
		} else {
			throw new BGMessageException("Не найден тип объекта!");
		}
		return title;
	}

	/**
	 * Handles type, id and address:, date:, text: and list: followed by a parameter id; any other
	 * key, or a parameter with no value, gives an empty string. The DAO is opened on each call and
	 * closed by try-with-resources.
	 */
	private String processMacros(String macros, ObjectType type, ContractObject object) throws Exception {
		String result = "";

		ParamAddressValue paramAddressValue;
		
		ParamValueManager valueManager = new ParamValueManager(con);

		try (ContractObjectDao contractObjectDao = new ContractObjectDao(con, 0);) {
			if (macros.equals("type")) {
				result = type.getTitle();
			} else if (macros.equals("id")) {
				result = String.valueOf(object.getId());
			} else if (macros.startsWith("address:")) {
				paramAddressValue = valueManager.getAddressParamValue(object.getId(), getParamId(macros));
				if (paramAddressValue != null) {
					result = paramAddressValue.getAddress();
				}
			} else if (macros.startsWith("date:")) {
				result = contractObjectDao.optObjectParameterDateAsDate(object.getId(), getParamId(macros))
						.map(date -> TimeUtils.formatDate(date)).orElse(result);
			} else if (macros.startsWith("text:")) {
				result = contractObjectDao.optObjectParameterTextAsString(object.getId(), getParamId(macros)).orElse(result);
			} else if (macros.startsWith("list:")) {
				result = contractObjectDao.optObjectParameterListAsString(object.getId(), getParamId(macros)).orElse(result);
			}
		}
		return result;
	}

	/**
	 * Parses the text after the first colon: "date:15" gives 15, while "date:", a leading colon or
	 * a non-numeric id give 0 through the parse default.
	 */
	private int getParamId(String str) {
		int result = 0;
		int pos = str.indexOf(':');
		if (pos > 0 && pos < str.length() - 1) {
			result = Utils.parseInt(str.substring(pos + 1), 0);
		}
		return result;
	}

}
