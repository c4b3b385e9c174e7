/*
 * Declares the SOAP contract for MQ server records as four operations: paged search, fetch by
 * integer id, update and delete by id. The jaxws package mirrors each operation with a request
 * wrapper and a response wrapper of the same name.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
public interface MQServerService
{
    @WebMethod
    public SearchResult<MQServer> searchMQServerList( Page page ) throws BGException, BGMessageException;

    @WebMethod
    public MQServer getMQServer( int id ) throws BGException, BGMessageException;

    @WebMethod
    public MQServer updateMQServer( MQServer mqServer ) throws BGException, BGMessageException;

    /**
     * The boolean result reaches the client as the return element of DeleteMQServerResponse.
     */
    @WebMethod
    public boolean deleteMQServer( int id ) throws BGException, BGMessageException;

}
