package seltevo.billing.server;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ModuleEntity;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntime;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

/**
 * Server side of a module: contract serialization, status, client actions, service locking,
 * deployment and startup.
 */
public interface ApplicationModule
{

    public abstract String[] getServerPackages();

    /**
     * XML write errors are thrown as XMLStreamException, and database errors as SQLException,
     * rather than wrapped in BGException.
     */
    public abstract void serializeContract(Connection con, int cid, int mid, XMLStreamWriter writer, boolean serializeContract)
        throws SQLException, XMLStreamException;

    /**
     * @param con
     * @param cid - для этого договора нужно получить данные о модуле
     * @param mid - код модуля
     * @return XML или строка, которая будет интерпретирована на стороне клиента.
     * @throws BGException
     */
    public abstract String getStatus(Connection con, int cid, int mid)
        throws BGException;

    /**
     * Универсальный метод осуществления действий со стороны клиента.
     *
     * @param context
     * @param mid
     * @param action
     * @throws Exception
     */
    public abstract void moduleAction(ServerContext context, int mid, Event action)
        throws Exception;

    /**
     * Ручная блокировка услуги.
     */
    public abstract void lockService(Connection con, int contractId, ContractRuntime cr, BigDecimal sid, BigDecimal date1, boolean manual)
        throws BGException;

    /**
     * Takes the same parameters as lockService.
     */
    public abstract void lockServiceNow(Connection con, int contractId, ContractRuntime cr, BigDecimal sid, BigDecimal date1, boolean manual)
        throws BGException;

    /**
     * Counterpart of lockService with the same parameters.
     */
    public abstract void unlockService(Connection con, int contractId, ContractRuntime cr, BigDecimal sid, BigDecimal date1, boolean manual)
        throws BGException;

    /**
     * Counterpart of lockServiceNow with the same parameters.
     */
    public abstract void unlockServiceNow(Connection con, int contractId, ContractRuntime cr, BigDecimal sid, BigDecimal date1, boolean manual)
        throws BGException;

    public abstract List<ModuleEntity> getObjectEntities(Connection con, int contactId, int mid)
        throws BGException;

    /**
     * Urls of war-files to deploy for the module.
     * @return
     */
    public abstract List<URL> getDeployment();
    
    /**
     * Starts the module.
     * @param con
     * @param module
     * @throws BGException
     */
   public void start(Connection con, final BGModule module)
        throws BGException;
    
}
