/*
 * SOAP service contract that sets or clears a reserve date on a resource by id; each WebParam name
 * fixes the element name used in the request wrappers.
 */
package ru.seltevo.bgbilling.kernel.resource.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;

@WebService
public interface NumberResourceService
{
    @WebMethod
    void setReserveDate(@WebParam(name = "resourceId") int resourceId, @WebParam(name = "date") Date date, @WebParam(name = "comment") String comment) throws BGException;

    @WebMethod
    void removeReserveDate(@WebParam(name = "resourceId") int resourceId) throws BGException;
}
