/*
 * Declares the SOAP contract for MQ event records as four operations: paged search, fetch by
 * integer id, update and delete by id. The jaxws package mirrors each operation with a request
 * wrapper and a response wrapper of the same name.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
public interface MQEventService
{
    @WebMethod
    public SearchResult<MQEvent> searchMQEventList( Page page ) throws BGException, BGMessageException;

    @WebMethod
    public MQEvent getMQEvent( int id ) throws BGException, BGMessageException;

    /**
     * Returns an MQEvent rather than void, and that record travels back to the caller in the
     * return element of UpdateMQEventResponse.
     */
    @WebMethod
    public MQEvent updateMQEvent( MQEvent mqEvent ) throws BGException, BGMessageException;

    @WebMethod
    public boolean deleteMQEvent( int id ) throws BGException, BGMessageException;
}
