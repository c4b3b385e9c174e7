/*
 * Web service endpoint for contract patterns and their named numbers. Each named-number method
 * opens a ContractPatternNamedNumberDao on the service connection, delegates one call and closes
 * the DAO through try-with-resources. The pattern list is narrowed to the domains reachable
 * through the caller's role unless the caller is an admin, and it may start with a built-in entry
 * with id 0. The tariff list is built only for patterns whose master tariff mode selects a tariff
 * from a group; every other case returns null.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.server.service;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractPatternNamedNumberDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractParameterData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractPatternInfo;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractTariffData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService")
public class ContractPatternServiceImpl extends AbstractService implements ContractPatternService {

    @Override
    public List<ContractPatternNamedNumber> numedNumberPatternList() throws BGException {
        // Try-with-resources closes the DAO even when the call throws, and the same pattern
        // repeats in the three named-number methods below.
        try (ContractPatternNamedNumberDao numberDao = new ContractPatternNamedNumberDao(getConnection())) {
            return numberDao.list();
        }
    }

    @Override
    public void updateNamedNumber(ContractPatternNamedNumber namedNumber) throws BGException {
        try (ContractPatternNamedNumberDao numberDao = new ContractPatternNamedNumberDao(getConnection())) {
            numberDao.update(namedNumber);
        }
    }

    @Override
    public int getNextNamedNumberIndex(String title) throws BGException {
        try (ContractPatternNamedNumberDao numberDao = new ContractPatternNamedNumberDao(getConnection())) {
            return numberDao.getNextNamedNumberIndex(title);
        }
    }

    @Override
    public void deleteNamedNumber(int id) throws BGException {
        try (ContractPatternNamedNumberDao numberDao = new ContractPatternNamedNumberDao(getConnection())) {
            numberDao.delete(id);
        }
    }

    @Override
    public List<ContractPatternInfo> contractPatternlist(String nondef) throws BGException, BGMessageException {
        List<ContractPatternInfo> patterns = new ArrayList<>();
        // Stays null for admins, so only non-admins hand the DAO a concrete domain set.
        Set<Integer> domainIds = null;
        // A non-admin with no role or no permission kits gets an empty list. The method returns
        // before the default entry is added, so not even that entry is included.
        if (!PermissionOfRoles.isAdmin(userId)) {
            Optional<Role> role = PermissionOfRoles.getRoleByUserId(userId);
            if (role.isEmpty()) {
                return patterns;
            }
            List<PermissionKit> kits = role.get().getPermissionKits();
            if (Utils.isEmptyCollection(kits)) {
                return patterns;
            }
            Set<Integer> domainsInKits = new HashSet<>();
            for (PermissionKit kit : kits) {
                // The set merges domain ids from all kits, so a domain granted by several kits
                // appears once.
                domainsInKits.addAll(kit.getDomenIds());
            }
            // Expanding to all descendant domains means a kit that grants a parent domain also
            // covers its whole subtree.
            domainIds = DomainRuntimeMap.getInstance().getAllDescendantDomainIds(domainsInKits);
        }
        // The id-0 entry is added first, and only when nondef is null and the setting is on. The
        // setting is read with true as its fallback. Any non-null nondef suppresses the entry.
        if (nondef == null && Setup.getSetup().getBoolean("contract.template.default.enable", true)) {
            patterns.add(ContractPatternInfo.builder().setId(0).setTitle("По умолчанию").setPatternMode("").setTitlePattern("").build());
        }
        // Patterns from the DAO are appended after the optional id-0 entry, so that entry always
        // leads the list.
        patterns.addAll(new ContractPatternDao(getConnection()).getContractPatternList(domainIds));
        return patterns;
    }

    @Override
    public List<ContractParameterData> contractPatternContractParameterList(int contractPatternId) throws BGException, BGMessageException {
        return new ContractPatternDao(getConnection()).contractParameterDataList(contractPatternId);
    }

    @Override
    public List<ContractTariffData> contractPatternTariffList(int contractPatternId) throws BGException, BGMessageException {
        // An unknown pattern id yields a null pattern, which falls through to the final return
        // null.
        ContractPattern contractPattern = new ContractPatternDao(getConnection()).getPattern(contractPatternId);
        if (contractPattern != null) {
            String tariffMode = contractPattern.getMasterTariffMode();
            switch (tariffMode) {
                // This is the only mode that produces a list. An empty or null group list leaves
                // this branch without a return, and the method ends in return null.
                case "selectTariffFromGroup" -> {
                    List<Integer> tariffGroupIds = contractPattern.getTariffGroupList();
                    if (tariffGroupIds != null && !tariffGroupIds.isEmpty()) {
                        // Only the first group is used. Any further group ids in the pattern are
                        // ignored.
                        Integer tariffGroupId = tariffGroupIds.get(0);
                        // A group id that is missing from the directory makes the method return
                        // null rather than an empty list.
                        TariffGroup tariffGroup = context.getDirectory(TariffGroup.class, 0).get(tariffGroupId);
                        return tariffGroup == null ? null : tariffGroup
                                .getPlanList()
                                .stream()
                                .filter(plan -> TimeUtils.dateInRange(new Date(), plan.getDate1(), plan.getDate2()))
                                .map(plan -> ContractTariffData.builder().setId(plan.getId()).setTitle(plan.getTitle()).setTariffGroupId(0).build())
                                .toList();
                    }
                }
                // All other tariff modes produce no list and reach the return null below.
                default -> {
                }
            }
        }
        return null;
    }

}
