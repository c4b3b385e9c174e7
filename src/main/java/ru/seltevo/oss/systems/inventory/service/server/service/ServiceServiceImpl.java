/*
 * Serves the service-catalogue web endpoint: service specs and the services attached to contracts.
 * Reads and edits of single specs go through a directory fetched once after construction. Filtered
 * spec lists and moves open a new ServiceSpecDao on each call. Contract services go through one
 * ServiceDao that is created lazily and then kept. The tree view reuses the list method, so it
 * applies the same filtering rules.
 */
package ru.seltevo.oss.systems.inventory.service.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.service.common.bean.Service;
import ru.seltevo.oss.systems.inventory.service.common.bean.ServiceSpec;
import ru.seltevo.oss.systems.inventory.service.common.service.ServiceService;
import ru.seltevo.oss.systems.inventory.service.server.bean.ServiceDao;
import ru.seltevo.oss.systems.inventory.service.server.bean.ServiceSpecDao;

@WebService(endpointInterface = "ru.seltevo.oss.systems.inventory.service.common.service.ServiceService")
public class ServiceServiceImpl
    extends AbstractService
    implements ServiceService
{
    /**
     * Stays null until the first call to getServiceDao, then holds the DAO built on the connection
     * current at that moment.
     */
    private ServiceDao serviceDao;
    private Directory<ServiceSpec> serviceSpecDir;

    /**
     * Creates the DAO on the first call only, so every later service call reuses the connection
     * captured then.
     */
    private ServiceDao getServiceDao()
    {
        if (serviceDao == null)
            serviceDao = new ServiceDao(getConnection());
        return serviceDao;
    }

    /**
     * Runs after the container has injected the instance, so context is usable here. The spec
     * methods below rely on serviceSpecDir having been set by this step.
     */
    @PostConstruct
    void init()
        throws BGException
    {
        serviceSpecDir = context.getDirectory(ServiceSpec.class, 0);
    }

    /**
     * An omitted moduleId takes this.moduleId only when that is positive. A null or zero
     * this.moduleId leaves it null.
     */
    public List<ServiceSpec> serviceSpecList(Integer moduleId, Date dateFrom, Date dateTo, String title)
        throws BGException
    {
        // если параметр moduleId не задан и this.moduleId указывает на конкретный модуль - используем его
        if (moduleId == null && this.moduleId > 0)
            moduleId = this.moduleId;
        // Any filter sends the query to the DAO: a non-negative moduleId, either date, or a
        // non-blank title. With none of them, for example moduleId -1 and everything else empty,
        // the whole directory list is returned.
        if (moduleId != null && moduleId >= 0 || dateFrom != null || dateTo != null || !Utils.isBlankString(title))
            return new ServiceSpecDao(getConnection(), 0).list(moduleId, dateFrom, dateTo, title, null);
        return serviceSpecDir.list();
    }

    public ServiceSpec serviceSpecTree(Integer moduleId, Date dateFrom, Date dateTo, String title)
        throws BGException
    {
        List<ServiceSpec> list = serviceSpecList(moduleId, dateFrom, dateTo, title);
        // A fresh spec with only a title set acts as the root that TreeUtils.tree hangs the listed
        // specs under.
        ServiceSpec root = new ServiceSpec();
        root.setTitle("Сервисы");
        return TreeUtils.tree(list, root);
    }

    public ServiceSpec serviceSpecGet(int id)
        throws BGException
    {
        return serviceSpecDir.get(id);
    }

    public int serviceSpecUpdate(ServiceSpec serviceSpec)
        throws BGException
    {
        serviceSpecDir.update(serviceSpec);
        // The id is read from the bean after the directory update has run, not from any return
        // value.
        return serviceSpec.getId();
    }

    public void serviceSpecDelete(int id)
        throws BGException
    {
        serviceSpecDir.delete(id);
    }

    public void serviceSpecMove(int id, Set<Integer> ids)
        throws BGException
    {
        new ServiceSpecDao(getConnection(), 0).move(id, ids);
    }

    // services ------------------------------------------------------------------------------------------------------

    @Override
    public List<Service> serviceList(int contractId, int productId)
        throws BGException
    {
        return getServiceDao().list(contractId, productId);
    }

    @Override
    public int serviceUpdate(Service service)
        throws BGException
    {
        getServiceDao().update(service);
        return service.getId();
    }

    @Override
    public void serviceDelete(int contractId, int id)
        throws BGException
    {
        getServiceDao().delete(contractId, id);
    }

    @Override
    public void serviceDeleteByProduct(int contractId, int productId)
        throws BGException
    {
        getServiceDao().deleteByProduct(contractId, productId);
    }
}
