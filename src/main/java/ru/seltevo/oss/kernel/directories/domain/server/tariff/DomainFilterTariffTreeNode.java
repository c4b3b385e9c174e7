/*
 * Tariff tree node that lets a request through when the request's domain is one of the configured
 * domains or a descendant of one. The constructor parses the "domainIds" parameter into a set and
 * resolves each id to an AtomicReference<DomainRuntime>, whose current value is read on every
 * request. executeImpl returns 1 to pass and 0 to block. It records each passed parent node in the
 * request's accepted set, so for a given request the node passes at most once per parent.
 */
package ru.seltevo.oss.kernel.directories.domain.server.tariff;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.AbstractTariffRequest;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TreeContext;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntime;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;

/**
 * Узел, фильтрующий запросы по домену (с учётом дочерних доменов).
 */
public class DomainFilterTariffTreeNode
    extends TariffTreeNode<AbstractTariffRequest<?>, TariffContext, TreeContext, ThreadContext>
{
    private static final Logger logger = LogManager.getLogger();
    
    /**
     * Configured domain ids, used for direct matches. Duplicate ids collapse in the set.
     */
    private final Set<Integer> domainIds;
    /**
     * Runtime references used to check descendants. Ids that DomainRuntimeMap could not resolve
     * are absent here but still match directly through domainIds.
     */
    private final List<AtomicReference<DomainRuntime>> domains;

    public DomainFilterTariffTreeNode( final int id, final ParameterMap parameterMap )
    {
        super( id, parameterMap );
        
        // A missing parameter defaults to an empty string.
        domainIds = new HashSet<Integer>( Utils.toIntegerList( parameterMap.get( "domainIds", "" ) ) );
        
        domains = new ArrayList<AtomicReference<DomainRuntime>>( domainIds.size() );
        try{
            DomainRuntimeMap domainRuntimeMap = DomainRuntimeMap.getInstance();
            for( Integer domainId : domainIds )
            {
                AtomicReference<DomainRuntime> ref = domainRuntimeMap.getRef( domainId );
                // A null reference means no runtime is known for that id, so only its direct match
                // remains.
                if( ref != null )
                {
                    domains.add( ref );
                }
            }
        }
        catch( BGException e ){
            // Only the message is logged. The node keeps whatever references were collected before
            // the failure.
            logger.error( e.getMessage() );
        }
    }

    @Override
    protected int executeImpl( final Long treeNodeId, final Long parentTreeNodeId, final AbstractTariffRequest<?> req, final TariffContext ctx,
            final TreeContext treeContext, final ThreadContext workerContext )
    {
        // acceptedSet - набор родительских узлов, для которых фильтр уже пройден
        Set<Long> acceptedSet = req.getAcceptedSet( DomainFilterTariffTreeNode.class );
        // With no domains configured, every request passes, but still only once per parent node.
        if( domainIds.size() == 0 )
        {
            if( !acceptedSet.contains( parentTreeNodeId ) )
            {
                acceptedSet.add( parentTreeNodeId );
                return 1;
            }
            
            return 0;
        }
        
        // Already accepted for this parent, so a repeated call returns 0.
        if( acceptedSet.contains( parentTreeNodeId ) )
        {
            return 0;
        }
        
        // A direct match is checked before the more costly descendant lookup.
        if( domainIds.contains( req.getDomainId() ) )
        {
            acceptedSet.add( parentTreeNodeId );
            return 1;
        }
        
        for( AtomicReference<DomainRuntime> ref : domains )
        {
            // The reference is read on every call, so a runtime replaced in the map is seen
            // without rebuilding the node. A null value is skipped.
            DomainRuntime domainRuntime = ref.get();
            if( domainRuntime != null )
            {
                // For example, with domainIds {3} and request domain 7 among 3's descendants, the
                // first call for parent 10 returns 1 and records 10. A second call with parent 10
                // then returns 0.
                if( domainRuntime.getDescendantIds().contains( req.getDomainId() ) )
                {
                    acceptedSet.add( parentTreeNodeId );
                    return 1;
                }
            }
        }
        
        // Neither a configured domain nor any of its descendants matched.
        return 0;
    }
}
