/*
 * Declares a SOAP web service contract for a directory of id-and-title items: list, get by id,
 * update, delete and a version query, the last three returning a long.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.IdTitle;

@WebService
public interface AbstractDirectoryService<K extends IdTitle>
{
    @WebMethod
    public List<K> list()
        throws BGException;

    @WebMethod
    public K get( @WebParam(name = "id") int id )
        throws BGException;

    /**
     * With mode INOUT, whatever the service leaves in the Holder is sent back to the caller in the
     * response, alongside the returned long.
     */
    @WebMethod
    public long update( @WebParam(name = "k", mode = WebParam.Mode.INOUT) Holder<K> k )
        throws BGException;

    @WebMethod
    public long delete( @WebParam(name = "id") int id )
        throws BGException;

    @WebMethod
    public long version()
        throws BGException;
}
