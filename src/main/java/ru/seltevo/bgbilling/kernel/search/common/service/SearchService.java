/*
 * Remote web-service contract for listing, saving and deleting search modules; the jaxws request
 * and response classes wrap its three operations one to one.
 */
package ru.seltevo.bgbilling.kernel.search.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.search.common.bean.SearchModule;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
public interface SearchService
{
    /**
     * The client panel passes the chosen entity key as contractId and null as page.
     */
    SearchResult<SearchModule> searchModules(@WebParam(name = "contractId") String contractId, @WebParam(name = "page") Page page) throws BGException, BGMessageException;

    void searchModuleUpdate(@WebParam(name = "searchModule") SearchModule searchModule) throws BGException, BGMessageException;

    void searchModuleDelete(@WebParam(name = "searchModuleId") int searchModuleId) throws BGException, BGMessageException;
}
