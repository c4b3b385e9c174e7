/*
 * Declares the SOAP contract for searching updater unit items by component key and status, with
 * paging. The request and response wrappers in the jaxws package carry the same parameter names.
 */
package ru.seltevo.bgbilling.kernel.update.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.update.common.dto.UpdaterUnitItem;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso(UpdaterUnitItem.class)
public interface UpdaterService {

    @WebMethod
    SearchResult<UpdaterUnitItem> updaterUnitItemSearch(
                                                         @WebParam(name = "componentKey") String componentKey,
                                                         @WebParam(name = "status") String status,
                                                         @WebParam(name = "page") Page page
    )
            throws BGException, BGMessageException;
}
