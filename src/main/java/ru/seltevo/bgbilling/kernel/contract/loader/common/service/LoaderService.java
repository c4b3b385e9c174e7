/*
 * Declares the loader SOAP service: one operation lists contract patterns as id/title pairs, the
 * other runs a named loader utility on data and config text and returns its result.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.model.IdTitle;

@WebService
public interface LoaderService {
	
	@WebMethod
	List<IdTitle> getContractPatternList() throws BGException, BGMessageException;
	
	@WebMethod
	String doUtil(String utilClass, String data, String config) throws Exception;
}
