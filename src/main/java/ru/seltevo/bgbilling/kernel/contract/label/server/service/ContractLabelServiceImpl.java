/*
 * Exposes contract label operations as a web service, handing each call to a ContractLabelManager
 * built in init() over this service's connection, so init() must run before any other method.
 * Reads return the label tree list, either marked with one contract's labels or cut down to what a
 * user's role permits. Writes that change a contract's label set publish a ContractModifiedEvent
 * after commit. Tree item edits, removal, sync and counting pass straight to the manager.
 */
package ru.seltevo.bgbilling.kernel.contract.label.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelType;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService")
public class ContractLabelServiceImpl extends AbstractService implements ContractLabelService {

    /**
     * Assigned only in init(), so it stays null until the container calls that method.
     */
    ContractLabelManager contractLabelManager;

    @PostConstruct
    public void init() {
        this.contractLabelManager = new ContractLabelManager(this.getConnection());
    }

    @Override
    public List<ContractLabelItem> getContractLabelTreeItemList(int contractId, boolean calcCount) throws BGException {
        // calcCount is passed through to the manager unchanged.
        final List<ContractLabelItem> contractLabelItems = contractLabelManager.getContractLabelItemList(calcCount);
        // With contractId zero or negative, the selected flags are left as the manager returned
        // them.
        if (contractId > 0) {
            final List<Integer> contractLabelSet = contractLabelManager.getContractLabelIds(contractId);
            for (ContractLabelItem contractLabelItem : contractLabelItems) {
                // Example: if the contract holds labels [3, 7], item 7 becomes selected and item 5
                // unselected.
                contractLabelItem.setSelected(contractLabelSet.contains(contractLabelItem.getId()));
            }
        }
        // Sorting happens after selection is set, so order follows ContractLabelItem's natural
        // ordering and not the manager's order.
        Collections.sort(contractLabelItems);
        return contractLabelItems;
    }

    @Override
    public List<ContractLabelItem> getContractLabelTreeItemListForUser(int userId) throws BGException, BGMessageException {
        final List<ContractLabelItem> contractLabelItems = contractLabelManager.getContractLabelItemList(false);
        Role role = PermissionOfRoles.getRoleByUserId(userId).orElse(null);
        // A user with no role gets the full, unfiltered list.
        if (role == null) {
            return contractLabelItems;
        }

        Set<Integer> labelsOfContract = new HashSet<>();
        // Collects the union of allowed label ids across all permission kits of the role, skipping
        // kits with no label list.
        role.getPermissionKits().forEach(kit -> {
            if(kit.getContractLabels() != null){
                labelsOfContract.addAll(kit.getContractLabels());
            }
        });

        // An empty union means no restriction, so the full list is returned.
        if(Utils.isEmptyCollection(labelsOfContract)) {
            return contractLabelItems;
        }

        contractLabelItems.removeIf(l -> {
            // Only LABEL_ITEM and GROUP_ITEM entries outside the allowed set are dropped, and only
            // when their parentId is zero or more; entries of other types or with a negative
            // parentId always stay.
            if(!labelsOfContract.contains(l.getId()) && l.getParentId() >= 0) {
                if(l.getContractLabelType().equals(ContractLabelType.LABEL_ITEM) ||
                    l.getContractLabelType().equals(ContractLabelType.GROUP_ITEM)) {
                        return true;
                }
            }
            return false;
        });

        // Удаление пустых категорий
        contractLabelItems.removeIf(labelItem -> {
            // The item with id 100 is never removed by this step, even when it has no children.
            if(labelItem.getId() != 100
                    && labelItem.getContractLabelType().equals(ContractLabelType.LABEL)
                    && checkEmptyCategory(labelItem, contractLabelItems)) {
                return true;
            }
            return false;
        });

        return contractLabelItems;
    }

    /**
     * A category counts as empty when no item in the given list has it as its parent.
     */
    private boolean checkEmptyCategory(ContractLabelItem category, List<ContractLabelItem> contractLabels) {
        Optional<ContractLabelItem> s = contractLabels.stream()
                .filter(l -> l.getParentId() == category.getId()).findAny();
        return s.isEmpty();
    }

    @Override
    public List<Integer> getContractLabelIds(int contractId) throws BGException {
        return contractLabelManager.getContractLabelIds(contractId);
    }

    @Override
    public void setContractLabelIds(int contractId, List<Integer> contractLabelsIds) throws BGException {
        contractLabelManager.setContractLabelIds(contractId, contractLabelsIds);
        // Publishing after commit keeps listeners from seeing a change that is rolled back.
        EventProcessor.getInstance().publishAfterCommit(new ContractModifiedEvent(userId, contractId));
    }

    @Override
    public void setContractLabelTreeItemList(int contractId, List<ContractLabelItem> items) throws BGException {
        // A null list writes nothing and publishes no event.
        if(items != null) {
            // Every passed item's id is assigned; its selected flag is ignored.
            contractLabelManager.setContractLabelIds(contractId, items.stream().mapToInt(Id::getId).boxed().toList());
            EventProcessor.getInstance().publishAfterCommit(new ContractModifiedEvent(userId, contractId));
        }
    }

    @Override
    public int updateContractLabelTreeItem(ContractLabelItem contractLabelItem) throws BGException {
        // A null item fails here with NullPointerException before the manager is reached.
        Objects.requireNonNull(contractLabelItem);

        contractLabelManager.updateContractLabelTreeItem(contractLabelItem);
        // Returns the id the item holds after the manager call.
        return contractLabelItem.getId();
    }

    @Override
    public void updateContractLabelTreeItems(List<ContractLabelItem> items) throws BGException {
        // A null or empty list does nothing; an exception on one item stops the loop and skips the
        // items after it.
        if(Utils.notEmptyCollection(items)) {
            for(ContractLabelItem item : items) {
                contractLabelManager.updateContractLabelTreeItem(item);
            }
        }
    }

    @Override
    public void removeContractLabelTreeItem(int contractLabelItemId) throws BGException {
        contractLabelManager.removeContractLabelItem(contractLabelItemId);
    }

    @Override
    public ContractLabelItem getContractLabelTree() throws BGException, BGMessageException {
        return contractLabelManager.getTree();
    }

    @Override
    public void syncLabelAndGroupDirectory() throws BGException {
        contractLabelManager.syncLabelAndGroupDirectory();
    }

    @Override
    public void syncLabelAndGroupContract(int contractId) throws BGException {
        contractLabelManager.syncLabelAndGroupContract(contractId);
    }

    @Override
    public int getContractCountByLabel(int labelId) throws BGException {
        return contractLabelManager.getContractCountByLabel(labelId);
    }
}
