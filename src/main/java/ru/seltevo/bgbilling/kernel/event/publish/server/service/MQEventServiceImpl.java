/*
 * Web service endpoint for MQEventService. Each call opens an MQEventDao on the service
 * connection, delegates one operation, and closes the DAO. Changes saved here reach
 * MQEventProcessor only when its init reloads the mappings.
 */
package ru.seltevo.bgbilling.kernel.event.publish.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;
import ru.seltevo.bgbilling.kernel.event.publish.common.service.MQEventService;
import ru.seltevo.bgbilling.kernel.event.publish.server.bean.MQEventDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.event.publish.common.service.MQEventService" )
public class MQEventServiceImpl extends AbstractService implements MQEventService {

    @Override
    public SearchResult<MQEvent> searchMQEventList( Page page ) throws BGException, BGMessageException {
        try (MQEventDao mqEventDao = new MQEventDao(getConnection()) ) {
            // The page is forwarded only into the returned SearchResult; listing itself does not
            // depend on it.
            return mqEventDao.searchMQEventList(page);
        }
    }

    @Override
    public MQEvent getMQEvent( int mqEventId ) throws BGException, BGMessageException {
        try (MQEventDao mqEventDao = new MQEventDao(getConnection()) ) {
            return mqEventDao.get(mqEventId);
        }
    }

    @Override
    public MQEvent updateMQEvent( MQEvent mqEvent ) throws BGException, BGMessageException {
        try (MQEventDao mqEventDao = new MQEventDao(getConnection()) ) {
            // For a new mapping the DAO writes the generated id into this object, so the returned
            // instance carries it.
            mqEventDao.update(mqEvent);
        }
        return mqEvent;
    }

    @Override
    public boolean deleteMQEvent( int mqEventId ) throws BGException, BGMessageException {
        try (MQEventDao mqEventDao = new MQEventDao(getConnection()) ) {
            // Success means at least one row was deleted; an unknown id yields false rather than
            // an exception.
            return mqEventDao.delete(mqEventId) > 0;
        }
    }
}
