/*
 * Implements the contract object web service: objects attached to a contract, their typed
 * parameter values, object types, parameter definitions, links between types and parameters, and
 * values of list parameters. Most methods open a manager or DAO on the connection from
 * AbstractService and delegate to it. Two helpers are created once in init and shared by the
 * object and parameter-value paths. Object and parameter writes are bracketed by events: a
 * synchronous before-update request can veto a parameter change, while add, update, delete and
 * parameter-update events are queued with publishAfterCommit. Read paths build DTOs from several
 * lookup maps and filter them by read permission or by the contract's modules.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.service;

import seltevo.billing.server.ApplicationModule;
import seltevo.billing.server.contract.bean.ContractModuleManager;
import seltevo.billing.server.contract.object.bean.ListValueManager;
import seltevo.billing.server.contract.object.bean.ObjectManager;
import seltevo.billing.server.contract.object.bean.ObjectTypeManager;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ModuleEntity;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectTypeParameter;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamAddressValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamDateValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamFlagValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamTextValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParameterHistoryEntry;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectModuleDTO;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectParameterDTO;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ContractObjectDao;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamManager;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamTypeManager;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamValueManager;
import ru.seltevo.bgbilling.kernel.contract.object.server.utils.ObjectUtils;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractAddObjectEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractDeleteObjectEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractObjectParameterBeforeUpdateEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractObjectParameterUpdateEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractUpdateObjectEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.ObjectMoveEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * JAX-WS endpoint class for ContractObjectService; userId, context and getConnection come from
 * AbstractService and are used throughout.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService")
public class ContractObjectServiceImpl extends AbstractService implements ContractObjectService {

	/**
	 * Shared DAO bound to the connection and the acting user; used for object CRUD, ordering,
	 * tables and parameter writes.
	 */
	private ContractObjectDao contractObjectDao;
	/**
	 * Shared manager for parameter values, used for history, copying on clone and cleanup on
	 * delete.
	 */
	private ParamValueManager paramValueManager;

	/**
	 * Runs after injection, so getConnection and userId are already available when the shared
	 * helpers are built.
	 */
	@PostConstruct
	protected void init() {
		// Every call that goes through this field uses the connection and user captured here, not
		// a fresh connection.
		contractObjectDao = new ContractObjectDao(getConnection(), userId);
		paramValueManager = new ParamValueManager(getConnection());
	}

	@Override
	public List<ContractObject> contractObjectList(int contractId) throws BGException {
		return contractObjectDao.list(contractId);
	}

	/**
	 * Builds the result around the requested page and lets the DAO fill it, filtering by title and
	 * type.
	 */
	@Override
	public SearchResult<ContractObject> contractObjectTable(int contractId, String filterTitle, int filterType, Page page) throws BGException {
		SearchResult<ContractObject> searchResult = new SearchResult<>(page);
		contractObjectDao.contractObjectTable(searchResult, contractId, filterTitle, filterType);
		return searchResult;
	}

	@Override
	public ContractObject contractObjectGet(int contractId, int objectId) throws BGException {
		return contractObjectDao.get(objectId);
	}

	/**
	 * Creates the object when its id is zero or negative, otherwise updates it; returns the id
	 * read from the bean after the DAO call.
	 */
	@Override
	public int contractObjectUpdate(int contractId, ContractObject contractObject) throws BGException {
		Date dateFromOld = null;
		Date dateToOld = null;
		// Decided before update, because after update the bean's id no longer tells whether the
		// object was new.
		boolean isNewObject = contractObject.getId() <= 0;
		if (!isNewObject) {
			// The stored copy supplies the old period for the closed-date check and guards against
			// a change of object type, which is rejected.
			ContractObject old = contractObjectDao.get(contractObject.getId());
			if (old.getTypeId() != contractObject.getTypeId()) {
				throw new BGMessageException("Передан неверный тип объекта!");
			}
			dateFromOld = old.getDateFrom();
			dateToOld = old.getDateTo();
		}

		// For a new object the old dates stay null, so only the new period is checked against the
		// closed date.
		Calendar closedDate = null;

		// A null closed date means no check applies to this action and user, so any period is
		// accepted.
		if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionObjectUpdate", 0, userId)) != null) {
			ClosedDateChecker.checkDatesForUpdate(closedDate, dateFromOld, dateToOld, contractObject.getDateFrom(), contractObject.getDateTo());
		}

		contractObjectDao.update(contractObject);
		// The event type follows the flag taken before the write; both events are published only
		// after the transaction commits.
		if (isNewObject) {
			context.publishAfterCommit(new ContractAddObjectEvent(userId, contractObject));
		} else {
			context.publishAfterCommit(new ContractUpdateObjectEvent(userId, contractObject));
		}

		return contractObject.getId();
	}

	/**
	 * An unknown object id does nothing and raises no error.
	 */
	@Override
	public void contractObjectDelete(int contractId, int objectId) throws BGException {
		ContractObject object = new ObjectManager(getConnection()).getObject(objectId);
		if (object != null) {
			// Status rows for the object are removed first, using a short-lived status DAO that is
			// closed right after.
			try (ContractStatusDao contractStatusDao = new ContractStatusDao(getConnection())) {
				contractStatusDao.deleteContractObjectStatus(contractId, object.getId());
			}
			contractObjectDao.delete(object.getId());
			// Activity parameter values are deleted after the object row, in the same request.
			paramValueManager.deleteActivityParamValues(object.getId());
			// The move event is sent synchronously with zero as the target, using the contract id
			// stored on the object rather than the argument.
			EventProcessor.getInstance().request(new ObjectMoveEvent(userId, object.getContractId(), object.getId(), 0));
			context.publishAfterCommit(new ContractDeleteObjectEvent(userId, object));
		}
	}

	/**
	 * Copies contract, title, entity spec, type and entity attributes into a new bean; the period
	 * is copied only when clonePeriod is true, otherwise the copy keeps the bean's defaults.
	 */
	@Override
	public void contractObjectClone(int contractId, int objectId, boolean clonePeriod) throws BGException {
		ContractObject original = contractObjectDao.get(objectId);
		if (original == null) {
			throw new BGMessageException("Объект не найден");
		} else {
			ContractObject copy = new ContractObject();
			copy.setContractId(original.getContractId());
			copy.setTitle(original.getTitle());
			copy.setEntitySpecId(original.getEntitySpecId());
			copy.setTypeId(original.getTypeId());
			copy.setEntityAttributes(original.getEntityAttributes());
			if (clonePeriod) {
				copy.setDateFrom(original.getDateFrom());
				copy.setDateTo(original.getDateTo());
			}
			// The copy has no id, so update stores it as a new object; copyObjectParams then
			// relies on the id the bean holds after that call.
			contractObjectDao.update(copy);
			paramValueManager.copyObjectParams(objectId, copy.getId());
		}
	}

	@Override
	public void contractObjectOrder(int contractId, int objectId, boolean up) throws BGException {
		contractObjectDao.orderObject(objectId, up);
	}

	/**
	 * Lists the parameters of the object's type with display values, or an empty list if the
	 * object or its type is missing.
	 */
	@Override
	public List<ContractObjectParameterDTO> contractObjectParameters(int contractId, int objectId) throws Exception {
		List<ContractObjectParameterDTO> list = new ArrayList<>();

		Connection con = getConnection();
		ContractObject object = new ObjectManager(con).getObject(objectId);
		if (object == null) {
			return list;
		}

		ObjectType type = new ObjectTypeManager(con).getType(object.getTypeId());
		if (type == null) {
			return list;
		}

		// All lookups are loaded once before the loop, so each parameter only does map reads and a
		// permission check.
		Map<Integer, ListValue> listValuesMap = new ListValueManager(con).getValuesMap();
		Map<Integer, ObjectParam> paramMap = new ParamManager(con).getParamMap();
		List<ParamType> typeParamList = new ParamTypeManager(con).getTypeParamList(type.getId());
		Map<Integer, ParamValue> valuesMap =  new ParamValueManager(con).getObjectParamMap(objectId);

		// Output follows the order of the type's parameter links; links to parameters absent from
		// paramMap are skipped.
		for (ParamType typeParam : typeParamList) {
			ObjectParam objectParam = paramMap.get(typeParam.getParamId());
			if (objectParam == null) {
				continue;
			}

			// Stays empty when the object has no stored value for this parameter.
			String valueData = "";
			ParamValue value = valuesMap.get(objectParam.getId());

			// A parameter the user may not read still appears, but with a fixed placeholder in
			// place of its value.
			boolean parameterAllowed = PermissionOfRoles.checkReadObjectParameter(objectParam.getId(), userId);
			if (parameterAllowed) {
				if (value != null) {
					// The parameter's type code must map to a known EntitySpecAttrType, since the
					// Optional is unwrapped with get(); the stored value is then cast to the
					// matching ParamValue subclass.
					switch (EntitySpecAttrType.optEntitySpecAttrType(objectParam.getTypeId()).get()) {
						case TEXT:
							valueData = ((ParamTextValue) value).getValue();
							break;
						case BOOLEAN:
							valueData = String.valueOf(((ParamFlagValue) value).getValue());
							break;
						case ADDRESS:
							valueData = ((ParamAddressValue) value).getAddress();
							break;
						case DATE:
							// Dates are formatted to text with TimeUtils.
							valueData = TimeUtils.formatDate(((ParamDateValue) value).getValue());
							break;
						case LIST:
							// A list value holds the id of a ListValue; its title is shown, or an
							// empty string if that id is not in the map.
							ListValue listValue = listValuesMap.get(((ParamListValue) value).getValue());
							valueData = listValue != null ? listValue.getTitle() : "";
							break;
						default:
							break;
					}
				}
			} else {
				valueData = "<СКРЫТО>";
			}

			// The fourth field gets "loopa" for parameters with history enabled and "loopa_fade"
			// otherwise.
			list.add(new ContractObjectParameterDTO(objectParam.getId(), objectParam.getTypeId(), objectParam.getTitle(), (objectParam.isHistory() ? "loopa" : "loopa_fade"), valueData));
		}

		return list;
	}

	/**
	 * Returns one DTO for each module that is both linked to the object's type and enabled on the
	 * object's contract, in the order of the type's module list.
	 */
	@Override
	public List<ContractObjectModuleDTO> contractObjectModuleList(int contractId, int objectId) throws BGException, BGMessageException {
		List<ContractObjectModuleDTO> modules = new ArrayList<>();

		ObjectManager objectManager = new ObjectManager(getConnection());
		ContractObject object = objectManager.getObject(objectId);
		if (object != null) {
			ObjectTypeManager typeManager = new ObjectTypeManager(getConnection());
			ObjectType type = typeManager.getType(object.getTypeId());
			if (type != null) {
				ContractModuleManager contractModuleManager = new ContractModuleManager(getConnection());
				Set<Integer> contractModuleIds = contractModuleManager.getContractModuleSet(object.getContractId());
				for (Integer moduleId : type.getModuleList()) {
					// Modules of the type that the contract does not have are skipped, as are ids
					// unknown to ModuleCache.
					if (!contractModuleIds.contains(moduleId)) {
						continue;
					}

					BGModule module = ModuleCache.getInstance().getModule(moduleId);
					if (module == null) {
						continue;
					}

					ContractObjectModuleDTO moduleDTO = ContractObjectModuleDTO.builder()
							.setModuleId(moduleId)
							.setTitle(module.getTitle())
							.setModule(module.getName())
							.setClientPackage(module.getInstalledModule().getPackageClient())
							.build();

					ApplicationModule moduleBean = ModuleCache.getInstance().getApplicationModule(module.getName());
					// With no application bean the module is still added, without entities; with a
					// bean that returns a null entity list the module is left out entirely.
					if (moduleBean != null) {
						List<ModuleEntity> entityList = moduleBean.getObjectEntities(getConnection(), module.getId(), objectId);
						if (entityList == null) {
							continue;
						}

						moduleDTO.setModuleEntities(entityList);
					}

					modules.add(moduleDTO);
				}
			}
		}

		return modules;
	}

	@Override
	public EntityAttr objectParameterGet(int contractId, int objectId, int parameterId) throws BGException, BGMessageException {
		// Uses its own short-lived DAO, closed by try-with-resources, instead of the shared field.
		try(ContractObjectDao contractObjectDao = new ContractObjectDao(getConnection(), userId)) {
			return contractObjectDao.getObjectParameter(objectId, parameterId);
		}
	}

	/**
	 * Both ids must be positive; returns null when no address row exists for the pair and wraps
	 * SQL errors in BGException.
	 */
	@Override
	public AddressStruct objectParameterAddressStructGet(int contractId, int objectId, int parameterId) throws BGException, BGMessageException {
		if (objectId > 0 && parameterId > 0) {
			AddressStruct address = null;

			// LEFT JOINs keep the row even when the house, street, city or other reference rows
			// are missing; the titles from those tables then come back null.
			String query = "SELECT address.hid, country.title as country, street.cityid as cityid, city.title as city, area.title as area, quarter.title as quarter, house.streetid as streetid, street.title as street, house.frac, house.box_index, house.house, address.pod, address.floor, address.flat, address.room, address.comment, address.format_key, address.address "
					+ "FROM object_param_value_address AS address "
					+ "LEFT JOIN address_house as house on address.hid=house.id "
					+ "LEFT JOIN address_area as area ON house.areaid=area.id "
					+ "LEFT JOIN address_quarter as quarter ON house.quarterid=quarter.id "
					+ "LEFT JOIN address_street as street ON house.streetid=street.id "
					+ "LEFT JOIN address_city as city ON street.cityid=city.id "
					+ "LEFT JOIN address_country as country ON city.country_id=country.id "
					+ "WHERE address.object_id=? AND address.param_id=? ";

			try (PreparedStatement ps = getConnection().prepareStatement(query)) {
				ps.setInt(1, objectId);
				ps.setInt(2, parameterId);

				try (ResultSet rs = ps.executeQuery()) {
					// Only the first matching row is used.
					if (rs.next()) {
						address = getAddressStruct(rs);
					}
				}
			} catch (SQLException ex) {
				throw new BGException(ex);
			}

			return address;
		} else {
			throw new BGIllegalArgumentException();
		}
	}

	/**
	 * Maps one joined row to an AddressStruct; the caller owns the ResultSet and has already moved
	 * to the row.
	 */
	private AddressStruct getAddressStruct(ResultSet rs) throws BGException {
		try {
			String area = rs.getString("area");
			String quarter = rs.getString("quarter");

			// house is read with getInt, so a NULL house becomes "0"; pod and floor map both 0 and
			// NULL to "", for example pod 3 gives "3" and pod 0 gives "".
			return AddressStruct.builder()
					.setHouseId(rs.getInt("hid"))
					.setIndex(rs.getString("box_index"))
					.setCountry(rs.getString("country"))
					.setCity(rs.getString("city"))
					.setArea(area != null ? area : null)
					.setQuarter(quarter != null ? quarter: null)
					.setStreet(rs.getString("street"))
					.setHouse(String.valueOf(rs.getInt("house")))
					.setFrac(rs.getString("frac"))
					.setFlat(rs.getString("flat"))
					.setRoom(rs.getString("room"))
					.setPod(rs.getInt("pod") == 0 ? "" : rs.getString("pod"))
					.setFloor(rs.getInt("floor") == 0 ? "" : rs.getString("floor"))
					.setFullAddress(rs.getString("address"))
					.setComment(rs.getString("comment"))
					.build();
		} catch (SQLException ex) {
			throw new BGException(ex);
		}
	}

	@Override
	public void objectParameterAddressUpdate(int contractId, EntityAttrAddress entityAttrAddress) throws BGException, BGMessageException {
		if (entityAttrAddress == null) {
			throw new BGIllegalArgumentException();
		} else {
			changeObjectParam(entityAttrAddress);
		}
	}

	@Override
	public void objectParameterAddressDelete(int contractId, int objectId, int parameterId) throws BGException, BGMessageException {
		if (objectId > 0 && parameterId > 0) {
			// an address with house id -1 is saved as a removal of the value
			EntityAttrAddress entityAttrAddress = new EntityAttrAddress(objectId, parameterId);
			entityAttrAddress.setHouseId(-1);
			changeObjectParam(entityAttrAddress);
		} else {
			throw new BGIllegalArgumentException();
		}
	}

	/**
	 * Shared write path for every parameter type: finds the object, asks listeners for permission,
	 * writes, then queues the update event.
	 */
	private void changeObjectParam(EntityAttr entityAttr) throws BGException {
		ContractObject contractObject = new ObjectManager(getConnection()).getObject(entityAttr.getEntityId());
		if (contractObject == null) {
			throw new BGMessageException("Объект с кодом " + entityAttr.getEntityId() + " не найден");
		}
		// The events carry the contract id read from the object itself, not the contract id the
		// caller passed.
		int contractId = contractObject.getContractId();

		ContractObjectParameterBeforeUpdateEvent beforeUpdate = new ContractObjectParameterBeforeUpdateEvent(userId, contractId, entityAttr);
		// The request is synchronous and the returned event replaces the local one, so a listener
		// can report a veto through its error.
		beforeUpdate = EventProcessor.getInstance().request(beforeUpdate);

		String error = beforeUpdate.getError();
		// A non-blank error from a listener aborts before anything is written, and no after-update
		// event is queued.
		if (Utils.notBlankString(error)) {
			throw new BGException(error);
		}

		contractObjectDao.updateObjectParameter(entityAttr.getEntityId(), entityAttr);

		ContractObjectParameterUpdateEvent afterUpdate = new ContractObjectParameterUpdateEvent(userId, contractId, entityAttr);
		// Queued only after a successful write and delivered after commit.
		context.publishAfterCommit(afterUpdate);
	}

	/**
	 * Each typed update method only rejects a null attribute and then goes through
	 * changeObjectParam.
	 */
	@Override
	public void objectParameterTextUpdate(int contractId, EntityAttrText entityAttrText) throws BGException, BGMessageException {
		if (entityAttrText == null) {
			throw new BGIllegalArgumentException();
		} else {
			changeObjectParam(entityAttrText);
		}
	}

	@Override
	public void objectParameterFlagUpdate(int contractId, EntityAttrBoolean entityAttrBoolean) throws BGException, BGMessageException {
		if (entityAttrBoolean == null) {
			throw new BGIllegalArgumentException();
		} else {
			changeObjectParam(entityAttrBoolean);
		}
	}

	@Override
	public void objectParameterDateUpdate(int contractId, EntityAttrDate entityAttrDate) throws BGException, BGMessageException {
		if (entityAttrDate == null) {
			throw new BGIllegalArgumentException();
		} else {
			changeObjectParam(entityAttrDate);
		}
	}

	@Override
	public void objectParameterListUpdate(int contractIdId, EntityAttrList entityAttrList) throws BGException, BGMessageException {
		if (entityAttrList == null) {
			throw new BGIllegalArgumentException();
		} else {
			changeObjectParam(entityAttrList);
		}
	}

	/**
	 * Both ids must be positive; parameterType is passed through to select the history of that
	 * value type.
	 */
	@Override
	public List<ParameterHistoryEntry> objectParameterHistoryList(int contractId, int objectId, int parameterId, int parameterType) throws BGException, BGMessageException {
		if (objectId > 0 && parameterId > 0) {
			return paramValueManager.getParameterHistory(objectId, parameterId, parameterType);
		} else {
			throw new BGIllegalArgumentException();
		}
	}

	/**
	 * Same id checks as the history list; clearing is delegated to the shared value manager.
	 */
	@Override
	public void objectParameterHistoryClear(int contractId, int objectId, int parameterId, int parameterType) throws BGException, BGMessageException {
		if (objectId > 0 && parameterId > 0) {
			paramValueManager.clearParameterHistory(objectId, parameterId, parameterType);
		} else {
			throw new BGIllegalArgumentException();
		}
	}

	@Override
	public List<ObjectType> objectTypeList(boolean onlyVisible) throws BGException {
		return new ObjectTypeManager(getConnection()).getTypeList(onlyVisible);
	}

	/**
	 * Same type list as objectTypeList, reduced to id and title pairs in an unmodifiable list.
	 */
	@Override
	public List<IdTitle> objectTypeTitles(boolean onlyVisible) throws BGException, BGMessageException {
		return new ObjectTypeManager(getConnection()).getTypeList(onlyVisible).stream()
				.map(IdTitle::toIdTitle)
				.toList();
	}

	@Override
	public int objectTypeUpdate(ObjectType objectType) throws BGException {
		return new ObjectTypeManager(getConnection()).updateType(objectType);
	}

	@Override
	public ObjectType objectTypeGet(int typeId) throws BGException {
		return new ObjectTypeManager(getConnection()).getType(typeId);
	}

	@Override
	public void objectTypeDelete(int typeId) throws BGException {
		new ObjectTypeManager(getConnection()).deleteType(typeId);
	}

	/**
	 * No page is given, so the result carries every parameter from getParamList, each converted to
	 * an ObjectParameterGroupAttr.
	 */
	@Override
	public SearchResult<ObjectParameterGroupAttr> objectParamSearch() throws BGException {
		SearchResult<ObjectParameterGroupAttr> searchResult = new SearchResult<>();
		List<ObjectParameterGroupAttr> list = new ArrayList<>();
		searchResult.setList(list);
		for (ObjectParam param : new ParamManager(getConnection()).getParamList()) {
			list.add(ObjectParameterGroupAttr.builder()
					.setId(param.getId())
					.setTitle(param.getTitle())
					.setType(param.getTypeId())
					.setComment(param.getComment())
					.setHistory(param.isHistory())
					.build());
		}

		return searchResult;
	}

	@Override
	public ObjectParameterGroupAttr objectParamGet(int parameterId) throws BGException {
		return ObjectUtils.convertObjectParamToContractObjectParam(new ParamManager(getConnection()).getParameter(parameterId));
	}

	/**
	 * When the conversion returns null, nothing is saved and no error is raised.
	 */
	@Override
	public void objectParamUpdate(ObjectParameterGroupAttr	contractObjectParam) throws BGException {
		ObjectParam parameter = ObjectUtils.convertContractObjectParamToObjectParam(contractObjectParam);
		if (parameter != null) {
			new ParamManager(getConnection()).updateParam(parameter);
		}
	}

	@Override
	public void objectParamDelete(int id) throws BGException {
		new ParamManager(getConnection()).deleteParam(id);
	}

	/**
	 * Lists the parameters linked to a type in link order; "???" replaces the title when the
	 * parameter is not in paramMap, and replaces the type title also when its type code is
	 * unknown.
	 */
	@Override
	public List<ObjectTypeParameter> objectTypeParameterList(int objectTypeId) throws BGException, BGMessageException {
		List<ObjectTypeParameter> objectTypeParameters = new ArrayList<>();

		Map<Integer, ObjectParam> paramMap = new ParamManager(getConnection()).getParamMap();
		for (ParamType typeParam : new ParamTypeManager(getConnection()).getTypeParamList(objectTypeId)) {
			ObjectTypeParameter objectTypeParameter = new ObjectTypeParameter();
			objectTypeParameter.setParameterId(typeParam.getParamId());

			ObjectParam param = paramMap.get(typeParam.getParamId());
			objectTypeParameter.setParameterTitle(param != null ? param.getTitle() : "???");

			objectTypeParameter.setParameterTypeTitle(param != null ? EntitySpecAttrType.optEntitySpecAttrType(param.getTypeId()).map(a -> a.getTypeTitle()).orElse("???") : "???");
			objectTypeParameters.add(objectTypeParameter);
		}

		return objectTypeParameters;
	}

	/**
	 * Returns every parameter not yet linked to the type, for example links {2, 5} and parameters
	 * {1, 2, 5, 7} give 1 and 7.
	 */
	@Override
	public List<IdTitle> getAvailableTypeForObjectType(int objectTypeId) throws BGException {
		Set<Integer> typeParamSet = new ParamTypeManager(getConnection()).getTypeParamList(objectTypeId).stream()
				.mapToInt(ParamType::getParamId)
				.boxed()
				.collect(Collectors.toSet());
		return new ParamManager(getConnection()).getParamMap()
				.entrySet().stream()
				.filter(entry -> !typeParamSet.contains(entry.getKey()))
				.map(entry -> new IdTitle(entry.getKey(), entry.getValue().getTitle()))
				.collect(Collectors.toList());
	}

	/**
	 * The link is identified by the type and parameter ids alone; add selects insert, otherwise
	 * the link is deleted.
	 */
	@Override
	public void updateLinkParameterWithObjectType(int objectTypeId, int parameterId, boolean add) throws BGException {
		ParamType typeParam = new ParamType();
		typeParam.setTypeId(objectTypeId);
		typeParam.setParamId(parameterId);
		if (add) {
			new ParamTypeManager(getConnection()).addTypeParam(typeParam);
		} else {
			new ParamTypeManager(getConnection()).deleteTypeParam(typeParam);
		}
	}

	/**
	 * The first argument is stored as the link's type id; the flag chooses between moving the link
	 * up and moving it down.
	 */
	@Override
	public void parameterMoving(int objectTypeParameterId, int parameterId, boolean moveToUp) throws BGException {
		ParamType typeParam = new ParamType();
		typeParam.setTypeId(objectTypeParameterId);
		typeParam.setParamId(parameterId);
		if (moveToUp) {
			new ParamTypeManager(getConnection()).moveUp(typeParam);
		} else {
			new ParamTypeManager(getConnection()).moveDown(typeParam);
		}
	}

	@Override
	public List<ListValue> getValuesForListParameter(int parameterId) throws Exception {
		return new ListValueManager(getConnection()).getValues(parameterId);
	}

	/**
	 * Only parameters whose type code is LIST are returned, converted to the DTO form.
	 */
	@Override
	public List<ObjectParameterGroupAttr> getListParameters() throws BGException, BGMessageException {
		return new ParamManager(getConnection()).getParamList(EntitySpecAttrType.LIST.getCode()).stream()
				.map(o -> ObjectUtils.convertObjectParamToContractObjectParam(o))
				.collect(Collectors.toList());
	}

	@Override
	public void updateListParameterValue(ListValue listValue) throws Exception {
		new ListValueManager(getConnection()).updateValue(listValue);
	}

	@Override
	public void deleteListParameterValue(int valueId) throws Exception {
		new ListValueManager(getConnection()).deleteValue(valueId);
	}
}
