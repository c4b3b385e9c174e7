/*
 * Forwards a request to its children when the request's domainId is one of the configured domains
 * or a descendant of one; reset requests are always forwarded. A response flag keyed by the
 * parent's id marks that a filter under the same parent has already matched. Domain runtimes are
 * read through AtomicReference at each check, so the current referenced value is used.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntime;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;

public class DomainFilterTariffTreeNode extends DefaultTariffTreeNode {
    private static final Logger logger = LogManager.getLogger();
    private Set<Integer> domainIds;
    private List<AtomicReference<DomainRuntime>> domains;

    @Override
    public void init(final String data, final int deep, final int nodeID) {
        super.init(data, deep, nodeID);

        Map<String, String> values = getDataInHash();
        // A missing "domainIds" parameter gives an empty set, which turns this node into a
        // fallback filter.
        domainIds = new HashSet<>(Utils.toIntegerList(Utils.maskNull(values.get("domainIds"))));

        domains = new ArrayList<>(domainIds.size());
        try {
            DomainRuntimeMap domainRuntimeMap = DomainRuntimeMap.getInstance();
            for(Integer domainId : domainIds) {
                AtomicReference<DomainRuntime> ref = domainRuntimeMap.getRef(domainId);
                if(ref != null)
                    domains.add(ref);
            }
        } catch (BGException e) {
            // On lookup failure the error is logged, and the node keeps only the domains resolved
            // before it.
            logger.error(e.getMessage());
        }
    }

    private boolean check(final String tariffOptionAccepted, Integer domainId) {
        // With no domains configured, the node matches only when no filter under the same parent
        // has matched, so it must follow its siblings in child order to act as a fallback. With
        // domains configured, an earlier match under the parent blocks this node.
        if(domainIds.size() == 0) {
            if(tariffOptionAccepted == null)
                return true;
        } else {
            if(tariffOptionAccepted != null)
                return false;
        }

        if(domainIds.contains(domainId))
            return true;

        for(AtomicReference<DomainRuntime> ref : domains) {
            DomainRuntime domainRuntime = ref.get();
            if(domainRuntime != null && domainRuntime.getDescendantIds().contains(domainId))
                return true;
        }

        return false;
    }

    @Override
    public void processRequest(final TariffRequest request) {
        String action = (String) request.getRequestParam("action");
        if(action != null && action.equals("reset")) {
            processForChilds(request);
        } else {
            String paramName = "dmn_f_a_" + _parent.getId();
            String tariffOptionAccepted = (String) request.getResponseParam(paramName);
            Integer domainId = (Integer) request.getRequestParam("domainId");
            if(check(tariffOptionAccepted, domainId)) {
                processForChilds(request);
                // The flag is set after the children have run, marking the match for the siblings
                // that follow.
                request.setResponseParam(paramName, "true");
            }
        }
    }
}
