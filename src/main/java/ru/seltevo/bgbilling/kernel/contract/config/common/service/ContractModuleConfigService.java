/*
 * Declares a web service for reading contract module configuration. One call lists the
 * configuration keys of a module, and the other searches key and value rows per contract.
 * @XmlSeeAlso registers ContractModuleConfig so the XML binding knows the row type carried inside
 * the generic SearchResult.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.config.common.bean.ContractModuleConfig;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso({ContractModuleConfig.class})
public interface ContractModuleConfigService {

    @WebMethod
    List<String> getKeyList(
            @WebParam(name = "moduleId") int moduleId
    ) throws Exception, BGMessageException;

    // Each @WebParam name becomes a request element name, and these names and their order match
    // the propOrder of the SearchContractModuleConfig wrapper.
    @WebMethod
    SearchResult<ContractModuleConfig> searchContractModuleConfig(
            @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "contractTitle") String contractTitle,
            @WebParam(name = "keys") List<String> keys,
            @WebParam(name = "sort") String[] sort,
            @WebParam(name = "page") Page page
    ) throws Exception, BGMessageException;
}
