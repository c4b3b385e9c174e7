/*
 * Implements the loader SOAP endpoint on top of AbstractService. The pattern list is read through
 * a DAO bound to the service's connection. doUtil builds a fresh instance of the named utility
 * class on every call and returns whatever its execute returns, so per-run state held in a
 * utility's fields is never shared between calls.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.loader.common.service.LoaderService;
import ru.seltevo.bgbilling.kernel.contract.loader.server.bean.LoaderUtil;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;
import ru.seltevo.common.model.IdTitle;

@WebService(endpointInterface="ru.seltevo.bgbilling.kernel.contract.loader.common.service.LoaderService")
public class LoaderServiceImpl extends AbstractService implements LoaderService{

	@Override
	public List<IdTitle> getContractPatternList() throws BGException, BGMessageException {
		// try-with-resources closes the DAO after the list is read, including when the read
		// throws.
		try (ContractPatternDao contractPatternManager = new ContractPatternDao(getConnection())) {
			return contractPatternManager.getPatternTitleList();
		}
	}
	
	@Override
	public String doUtil(String className, String data, String config) throws Exception {
		LoaderUtil util = null;
    	try {
    		// The class must be loadable by name, implement LoaderUtil (otherwise asSubclass
    		// throws ClassCastException) and have a public no-argument constructor; any such
    		// failure is printed and then rethrown to the caller unchanged.
    		util = Class.forName(className).asSubclass(LoaderUtil.class).getConstructor().newInstance();
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    	String result = null;
    	if (util != null) {
    		result = util.execute(data, config);	
    	}    	
    	return result;
	}
}
