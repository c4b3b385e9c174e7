/*
 * Base for loader utilities. Each instance is bound to the server context and database connection
 * of the thread that creates it, and offers lazily fetched services plus helpers that wipe a
 * contract parameter's stored values. Subclasses build their DAOs and SQL directly on con. That
 * connection is taken once, in the constructor, so an instance must be created on the thread whose
 * context holds the connection it should use. getTableName maps a parameter's attribute type to a
 * storage table, and deleteParameter uses that table to remove every row with the parameter's pid.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.loader.server.bean.LoaderUtil;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.param.common.service.ContractParameterServiceOld;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

public abstract class LoaderBase extends BGLogger implements LoaderUtil {
	/**
	 * ServerContext, достигается, из потока выполнения, с помощью статического
	 * метода {@link ServerContext#get()}
	 */
	protected ServerContext context = (ServerContext) ServerContext.get();

	/**
	 * Настройки
	 */
	protected Setup setup = null;

	/**
	 * Подключение
	 */
	protected Connection con = null;

	/**
	 * Each service is looked up through the context with id 0 on first use and then reused for the
	 * life of this instance.
	 */
	private EntityService entityService = null;
	private ContractService contractService = null;
	private ContractParameterService contractParameterService = null;
	private ContractParameterServiceOld contractParameterService2 = null;

	/**
	 * The context field initializer has already run before this body; setup then comes from the
	 * static Setup, and con from the connection set of the thread's ServerContext.
	 */
	protected LoaderBase() {
		setup = Setup.getSetup();
		con = ((ServerContext) ThreadContext.get()).getConnectionSet().getConnection();
	}

	/**
	 * Сервис работает с сущностями.
	 */
	protected EntityService getEntityService() throws BGException {
		// A lookup that throws leaves the field null, so the next call tries the lookup again.
		if (entityService == null) {
			entityService = context.getService(EntityService.class, 0);
		}
		return entityService;
	}

	/**
	 * Сервис для работы с договорами.
	 */
	protected ContractService getContractService() throws BGException {
		if (contractService == null) {
			contractService = context.getService(ContractService.class, 0);
		}
		return contractService;
	}

	/**
	 * Сервис для работы с параметрами договоров.
	 */
	protected ContractParameterService getContractParameterService() throws BGException {
		if (contractParameterService == null) {
			contractParameterService = context.getService(ContractParameterService.class, 0);
		}
		return contractParameterService;
	}

	/**
	 * Сервис для работы с параметрами договоров (старый).
	 */
	protected ContractParameterServiceOld getContractParameterService2() throws BGException {
		if (contractParameterService2 == null) {
			contractParameterService2 = context.getService(ContractParameterServiceOld.class, 0);
		}
		return contractParameterService2;
	}

	protected void deleteParameter(int parameterId) throws Exception {
		String tableName = getTableName(parameterId);
		// Attribute types without a mapping yield null, and then nothing is deleted.
		if(tableName != null) {
			// Removes this parameter's values for all contracts at once, not for a single
			// contract.
			String query = "DELETE FROM "+tableName+" WHERE pid=?";
			try (PreparedStatement psDelete = con.prepareStatement(query)) {
				psDelete.setInt(1, parameterId);
				psDelete.executeUpdate();
			}
		}
	}

	protected String getTableName(int parameterId) throws Exception {
		String tableName = null;
		// The DAO shares con and is closed once the attribute has been read.
		try (ContractParameterGroupAttrDao contractParameterGroupAttrDao = new ContractParameterGroupAttrDao(con)) {
			ContractParameterGroupAttr contractParameterGroupAttr = contractParameterGroupAttrDao.get(parameterId);

			// Only attribute types 1 and 5 map to a table. Type 5 goes through pref type 6, so the
			// attribute type code and the pref type code differ; every other type returns null.
			switch (contractParameterGroupAttr.getType()) {
			case 1:
				tableName = ContractParameterPrefType.getType(1).getTableName();
				break;
			case 5:
				tableName = ContractParameterPrefType.getType(6).getTableName();
				break;

			default:
				break;
			}
		}
		return tableName;
	}
}
