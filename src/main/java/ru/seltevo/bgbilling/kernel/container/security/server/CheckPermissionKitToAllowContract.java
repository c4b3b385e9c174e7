/*
 * Runs permission checks against contracts. check tests role-based write access to a contract
 * parameter and to an object parameter, skipping each one whose id is not positive.
 * checkAllowContract keeps the permission kits whose contract labels and domains admit a contract,
 * loading the contract runtime and domain map over one pooled connection.
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntime;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntimeMap;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;

public class CheckPermissionKitToAllowContract {

    private static final Logger logger = LogManager.getLogger();

    public static boolean check(int parameterId, int opid, int userId) {
        // When both ids are not positive, nothing is checked and access is allowed.
        boolean isAllow = true;

        //проверяем доступ по роли к параметру договора
        if (parameterId > 0) {
            //если нет доступа к параметру, то вернем false
            isAllow = PermissionOfRoles.checkWriteContractParameter(parameterId, userId);
            if (!isAllow) {
                return false;
            }
        }
        if (opid > 0) {
            isAllow = PermissionOfRoles.checkWriteObjectParameter(opid, userId);
        }
        return isAllow;
    }

    //проверяем доступ через метку договора
    public static List<PermissionKit> checkAllowContract(List<PermissionKit> kits, int cid) {
        List<PermissionKit> allowsKit = new ArrayList<>();
        try (Connection con = Setup.getSetup().getDBConnectionFromPool()) {
            ContractRuntime runtime = ContractRuntimeMap.getInstance().getContractRuntime(con, cid);
            DomainRuntimeMap domainRuntimeMap = DomainRuntimeMap.getInstance(con);
            for (PermissionKit kit : kits) {
                if (checkAllowContract(kit, runtime, domainRuntimeMap)) {
                    allowsKit.add(kit);
                }
            }
        } catch (Exception ex) {
            // Any failure is logged, and the kits accepted so far are returned, so an error yields
            // a shorter or empty list rather than an exception.
            logger.error(ex);
        }
        return allowsKit;
    }

    private static boolean checkAllowContract(PermissionKit kit, ContractRuntime runtime, DomainRuntimeMap domainRuntimeMap) {
        boolean isAllow = true;
        // A contract with no runtime lets every kit pass.
        if (runtime != null) {
            //получаем метки которые есть как у доступного комплекта так и у договора
            List<Integer> contractLabelsInKit = kit.getContractLabels();
            List<Integer> contractLabels = PermissionOfRoles.getInstance().getContractLabelsMap().get(runtime.contractId);
            // If either the contract or the kit has no labels, both the label check and the domain
            // check are skipped and the kit passes.
            if (!Utils.isEmptyCollection(contractLabels) && !Utils.isEmptyCollection(contractLabelsInKit)) {
                // Takes the first shared label, or -1 if none. Example: contract labels [3, 7] and
                // kit labels [7] give 7, which is positive, so the kit is allowed.
                int isAllowInt = contractLabels.stream().filter(contractLabelsInKit::contains).findFirst().orElse(-1);
                isAllow = isAllowInt > 0;
            } else {
                return true;
            }
            // The kit's domains are expanded to all their descendants, and the contract's domain
            // must be among them. This runs only after the labels matched, the contract's domain
            // id is positive, and the kit lists domains.
            if (isAllow && domainRuntimeMap != null && runtime.getDomainId() > 0 && Utils.notEmptyCollection(kit.getDomenIds())) {
                isAllow = domainRuntimeMap.getAllDescendantDomainIds(new HashSet<>(kit.getDomenIds())).contains(runtime.getDomainId());
            }
        }
        return isAllow;
    }
}
