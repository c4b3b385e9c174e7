/*
 * Builds the master data for the contract tariff editor: the contract tariff to show, plus the
 * tariff plans and tariff groups a user may pick. get stores the contract, tariff and user ids,
 * loads the contract and its label ids, then dispatches on the mode to tariffNew, tariffEdit,
 * tariffCopy or tariffChange. These builders share getTariffs and getTariffGroups, which compute
 * their lists once and keep them in fields. getTariffs reads the contract, the labels and the
 * tariff id that get stores, so get has to run before the builders.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractTariffMasterDataMode;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffMasterDataHandler;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffGroupDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

public class ContractTariffMasterDataDefaultHandler implements ContractTariffMasterDataHandler {

    /**
     * Loaded by get; getTariffs compares each tariff plan's person filter against this contract's
     * person type.
     */
    private Contract contract = null;

    /**
     * Label ids of the contract, replaced by get; an empty list makes every label-restricted plan
     * fail checkContractLabel.
     */
    private List<Integer> contractLabelIds = new ArrayList<>();

    private int contractId;
    private int contractTariffId;
    private int userId;

    /**
     * Lazily built caches. Null means not yet built; once built they are reused by every later
     * call on the same instance.
     */
    private List<IdTitle> tariffs = null;

    private List<IdTitle> tariffGroups = null;

    @Override
    public ContractTariffMasterData get(int contractId, ContractTariffMasterDataMode masterDataMode, int contractTariffId, int userId) throws BGException, BGMessageException {
        this.contractId = contractId;
        this.contractTariffId = contractTariffId;
        this.userId = userId;

        // The contract and its labels are read on the context connection before dispatch, because
        // the tariff filters need them.
        ServerContext context = (ServerContext) ServerContext.get();
        try (ContractDao contractDao = new ContractDao(context.getConnection(), userId)) {
            contract = contractDao.get(contractId);
            contractLabelIds = new ContractLabelManager(context.getConnection()).getContractLabelIds(contractId);
        }

        //создаем модель
        ContractTariffMasterData data = null;
        // A mode with no case here leaves data null, and null is returned.
        switch (masterDataMode) {
            case NEW : {
                data = tariffNew(contractId);
                break;
            }
            case EDIT : {
                data = tariffEdit(contractTariffId);
                break;
            }
            case COPY : {
                data = tariffCopy(contractTariffId);
                break;
            }
            case CHANGE : {
                data = tariffChange(contractTariffId);
                break;
            }
        }
        return data;
    }

    /**
     * Starts a fresh tariff for the contract, valid from today with an empty end date.
     */
    @Override
    public ContractTariffMasterData tariffNew(int contractId) throws BGException, BGMessageException {
        //создаем модель
        ContractTariff contractTariff = new ContractTariff()
            .setContractId(contractId)
            .setPeriod(new Period(LocalDate.now(), null));
        return new ContractTariffMasterData()
                .setContractTariff(contractTariff)
                .setTariffs(getTariffs())
                .setTariffGroups(getTariffGroups());
    }

    /**
     * Loads the stored tariff as it is, for editing.
     */
    @Override
    public ContractTariffMasterData tariffEdit(int contractTariffId) throws BGException, BGMessageException {
        //создаем модель
        return new ContractTariffMasterData()
                .setContractTariff(contractTariff(contractTariffId))
                .setTariffs(getTariffs())
                .setTariffGroups(getTariffGroups());
    }

    /**
     * Turns a stored tariff into a new draft. It starts today with no end date, records the source
     * id in replacedFromContractTariffId, and has its id reset to 0. All other fields, including
     * the comment, are kept.
     */
    @Override
    public ContractTariffMasterData tariffCopy(int contractTariffId) throws BGException, BGMessageException {
        //создаем модель
        ContractTariff newContractTariff = contractTariff(contractTariffId)
                .setPeriod(new Period(LocalDate.now(), null))
                //указываем исходный тариф
                .setReplacedFromContractTariffId(contractTariffId);
        //сбрасываем индитификатор у нового тарифа
        newContractTariff.setId(0);
        return new ContractTariffMasterData()
                .setContractTariff(newContractTariff)
                .setTariffs(getTariffs())
                .setTariffGroups(getTariffGroups());
    }

    /**
     * Works like tariffCopy, except that the comment is cleared, so the replacement starts with an
     * empty comment.
     */
    @Override
    public ContractTariffMasterData tariffChange(int contractTariffId) throws BGException, BGMessageException {
        //создаем модель
        final ContractTariff newContractTariff = contractTariff(contractTariffId)
                .setComment("")
                .setPeriod(new Period(LocalDate.now(), null))
                //указываем исходный тариф
                .setReplacedFromContractTariffId(contractTariffId);
        //сбрасываем индитификатор у нового тарифа
        newContractTariff.setId(0);
        return new ContractTariffMasterData()
                .setContractTariff(newContractTariff)
                .setTariffs(getTariffs())
                .setTariffGroups(getTariffGroups());
    }

    /**
     * Opens a ContractTariffDao on the context connection and closes it on return; getTariffs
     * treats a null result as plan id 0.
     */
    protected ContractTariff contractTariff(int contractTariffId) throws BGException {
        ServerContext context = (ServerContext) ServerContext.get();
        try (ContractTariffDao contractTariffDao = new ContractTariffDao(context.getConnection())) {
            return contractTariffDao.get(contractTariffId);
        }
    }

    /**
     * Kept as an alias of tariffPlans.
     */
    @Deprecated
    protected List<TariffPlan> contractTariffs() throws BGException {
        return tariffPlans();
    }

    protected List<TariffPlan> tariffPlans() throws BGException {
        ServerContext context = (ServerContext) ServerContext.get();
        try (TariffPlanDao tariffDao = new TariffPlanDao(context.getConnection())) {
            return tariffDao.list();
        }
    }

    protected List<TariffGroup> contractTariffGroups() throws BGException {
        ServerContext context = (ServerContext) ServerContext.get();
        try (TariffGroupDao tariffDao = new TariffGroupDao(context.getConnection())) {
            return tariffDao.list();
        }
    }

    /**
     * Pseudo entries that are placed before the real groups: -1 stands for the default group and 0
     * for no group set.
     */
    protected IdTitle getTariffGroupDefault() {
        return new IdTitle(-1, "<по умолчанию>");
    }

    protected IdTitle getTariffGroupNoSet() {
        return new IdTitle(0, "<не установлена>");
    }

    protected List<IdTitle> getTariffGroups() throws BGException, BGMessageException {
        // Built once. The real groups come first; then no-set is inserted at index 0, then default
        // at index 0. With two real groups the result is default (-1), not set (0), group A, group
        // B.
        if (tariffGroups == null) {
            tariffGroups = new ArrayList<>(contractTariffGroups().stream()
                    .map(IdTitle::toIdTitle)
                    .toList()
            );
            tariffGroups.add(0, getTariffGroupNoSet());
            tariffGroups.add(0, getTariffGroupDefault());
        }
        return tariffGroups;
    }

    protected List<IdTitle> getTariffs() throws BGException, BGMessageException {
        // Example: the contract's current tariff uses plan 7. Plan 7 is dropped, as are plans not
        // in use, plans whose person filter does not match, and plans whose labels miss the
        // contract. The remaining plans become IdTitle entries.
        if (tariffs == null) {
            //список тарифов исключая текущий тариф, но в том случае, если текущий тариф указан
            int tariffPlanId = Optional.ofNullable(contractTariff(contractTariffId)).map(tariff -> tariff.getTariffPlanId()).orElse(0);
            tariffs = new ArrayList<>(
                tariffPlans().stream()
                            .filter(
                                tariffPlan -> tariffPlan.getId() != tariffPlanId
                            )
                            .filter(
                                    tariffPlan -> tariffPlan.isUsed()
                            )
                            .filter(
                                tariffPlan -> tariffPlan.getFilterFace() == 0 || tariffPlan.getFilterFace() - 1 == contract.getPersonType()
                            )
                            .filter(
                                tariffPlan -> checkContractLabel(tariffPlan.getFilterContractLabelIds(), contractLabelIds)
                            )
                            .map(IdTitle::toIdTitle)
                            .toList()
            );
            //если был указан текущий тариф, то включаем его обратно в список
            if (contractTariffId > 0) {
                //пытаемся получить название тарифа, но ищем с самого начала, чтобы не пропустить
                tariffs.add(0,
                    tariffPlans().stream()
                        .filter(
                            tariffPlan -> tariffPlan.getId() == tariffPlanId
                        )
                        .findFirst()
                        .map(IdTitle::toIdTitle)
                        .orElse(new IdTitle(tariffPlanId, "??? [#" + tariffPlanId + "]"))
                );
            }
        }

        return tariffs;
    }

    /**
     * Null or empty tariff labels mean no restriction, so the result is true; otherwise the
     * contract needs at least one shared label. Tariff [3, 5] with contract [5] gives true; with
     * an empty contract list it gives false.
     */
    protected boolean checkContractLabel(List<Integer> tariffContractLabelIds, List<Integer> contractLabelIds) {
        if (tariffContractLabelIds == null || tariffContractLabelIds.isEmpty()) {
            return true;
        }
        if (contractLabelIds == null || contractLabelIds.isEmpty()) {
            return false;
        }
        for (int tariflId : tariffContractLabelIds) {
            if (contractLabelIds.contains(tariflId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These accessors expose the state stored by get to subclasses; before get runs they hold
     * zero, null or an empty list.
     */
    protected int getContractId() {
        return contractId;
    }

    protected Contract getContract() {
        return contract;
    }

    protected List<Integer> getContractLabelIds() {
        return contractLabelIds;
    }

    protected int getTariffId() {
        return contractTariffId;
    }

    protected int getUserId() {
        return userId;
    }
}
