/*
 * Web service endpoint for MQServerService that, for each request, opens an MQServerDao on the
 * service connection, performs a single lookup, save or delete, and closes it. Running publish
 * sessions keep their old server settings until MQEventProcessor.init stops them and reloads.
 */
package ru.seltevo.bgbilling.kernel.event.publish.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.bgbilling.kernel.event.publish.common.service.MQServerService;
import ru.seltevo.bgbilling.kernel.event.publish.server.bean.MQServerDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.event.publish.common.service.MQServerService" )
public class MQServerServiceImpl extends AbstractService implements MQServerService {

    @Override
    public SearchResult<MQServer> searchMQServerList( Page page ) throws BGException, BGMessageException {
        try (MQServerDao mqServerDao = new MQServerDao(getConnection()) ) {
            // The page ends up only in the SearchResult wrapper; the DAO's listing call ignores
            // it.
            return mqServerDao.searchMQServerList(page);
        }
    }

    @Override
    public MQServer getMQServer( int mqServerId ) throws BGException, BGMessageException {
        try (MQServerDao mqServerDao = new MQServerDao(getConnection()) ) {
            return mqServerDao.get(mqServerId);
        }
    }

    @Override
    public MQServer updateMQServer( MQServer mqServer ) throws BGException, BGMessageException {
        try (MQServerDao mqServerDao = new MQServerDao(getConnection()) ) {
            // update either inserts or updates depending on the id, and on insert sets the new id
            // on the same object returned below.
            mqServerDao.update(mqServer);
        }
        return mqServer;
    }

    @Override
    public boolean deleteMQServer( int mqServerId ) throws BGException, BGMessageException {
        try (MQServerDao mqServerDao = new MQServerDao(getConnection()) ) {
            // Returns true only when the delete affected a row, so a missing id reports false.
            return mqServerDao.delete(mqServerId) > 0;
        }
    }
}
