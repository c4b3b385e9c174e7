/*
 * Exposes domain operations as a web service. init() opens a DomainDao on the service connection
 * and fetches the Domain directory from the context. Update, get, list and delete go through that
 * directory, while tree and move call the DAO directly. destroy() closes the DAO. Of all the
 * operations, only domainMove publishes a DomainModifiedEvent.
 */
package ru.seltevo.oss.kernel.directories.domain.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;
import ru.seltevo.oss.kernel.directories.domain.common.event.DomainModifiedEvent;
import ru.seltevo.oss.kernel.directories.domain.common.service.DomainService;
import ru.seltevo.oss.kernel.directories.domain.server.bean.DomainDao;

/**
 * Реализация сервиса работы с доменами.
 */
@WebService( endpointInterface = "ru.seltevo.oss.kernel.directories.domain.common.service.DomainService" )
public class DomainServiceImpl
    extends AbstractService
    implements DomainService
{
    /**
     * Used for the tree-shaped operations that the Directory interface does not offer.
     */
    private DomainDao domainDao;
    /**
     * The directory obtained from the context, through which the plain CRUD calls go.
     */
    private Directory<Domain> domainDir;

    @PostConstruct
    void init()
    {
        // The DAO is created before the directory lookup, so it exists even if the lookup fails.
        domainDao = new DomainDao( getConnection() );
        try{
            domainDir = context.getDirectory( Domain.class, 0 );
        }
        catch( BGException e ){
            // A failed directory lookup is only logged, and initialisation carries on.
            getLogger().error( e.getMessage(), e );
        }
    }

    @PreDestroy
    void destroy()
    {
        try{
            // The DAO created in init() is closed here, and any BGException is logged rather than
            // rethrown.
            domainDao.close();
        }
        catch( BGException e ){
            getLogger().error( e.getMessage(), e );
        }
    }

    @Override
    public int domainUpdate( Domain domain )
        throws BGException
    {
        domainDir.update( domain );
        // Returns the bean's id after update, so the caller gets any id the directory assigned to
        // a new bean.
        return domain.getId();
    }

    @Override
    public Domain domainGet( int id )
        throws BGException
    {
        return domainDir.get( id );
    }

    @Override
    public List<Domain> domainList()
        throws BGException
    {
        return domainDir.list();
    }

    @Override
    public void domainDelete( int id )
        throws BGException
    {
        domainDir.delete( id );
    }

    @Override
    public Domain domainTree()
        throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException
    {
        // Builds the whole tree from the DAO on each call.
        return domainDao.tree();
    }

    @Override
    public void domainMove( int newParentId, Set<Integer> children )
        throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException
    {
        domainDao.move( newParentId, children );
        
        // The event is published only after commit, so listeners run once the new parentIds are
        // committed.
        context.publishAfterCommit( new DomainModifiedEvent( 0, userId, null, null ) );
    }
}
