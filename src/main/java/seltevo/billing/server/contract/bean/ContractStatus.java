package seltevo.billing.server.contract.bean;

import java.io.Serializable;

import ru.seltevo.common.util.DebugUtils;

/**
 * состояние объекта договора.
 * Данный класс будет полностью заменен на {@link ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus}.
 * Класс ContractStatus был переименован и перемещен в пакет ru.seltevo.bgbilling.kernel.contract.status.common.bean а также переделан на builder
 *
 */
@Deprecated(since = "9.2404")
public class ContractStatus
    extends ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus
    implements Serializable
{
    /**
     * Copies every field into the builder-based replacement class.
     */
    public ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus toNewContractStatus()
    {
        return ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus.builder()
            .setId(getId())
            .setContractId(getContractId())
            .setObjectId(getObjectId())
            .setStatus(getStatus())
            .setDateFrom(getDateFrom())
            .setDateTo(getDateTo())
            .setComment(getComment())
            .build();
    }

    @Override
    public String toString() {
        // Dumps all fields for debugging output.
        return DebugUtils.dumpObject(this);
    }
}
