/*
 * Decides whether a contract may lower its limit, and returns the configuration block that governs
 * it. Numbered server-setup blocks contract.limit.1, contract.limit.2, … are parsed into
 * ContractLimitParameters. The first block sharing a label with the contract is checked against
 * the contract's row in contract_limit_manage_mode and against counts of its unpaid and partly
 * paid reductions in contract_limit_manage. Every refusal is a BGMessageException carrying a key.
 * Reaching the expired-reduction threshold calls setLimitManageMode, which switches the contract
 * to the blocked-for-expired mode and writes a log row.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import seltevo.billing.server.util.Config;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitParameters;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

public class ContractLimitManager
{
    /**
     * Status codes of contract_limit_manage rows. Only the first two are counted when deciding
     * whether lowering is allowed.
     */
    public static final int VPAY_NOT_PAYOFFED = 0;
    public static final int VPAY_PARTIAL_PAYOFFED = 1;
    public static final int VPAY_PAYOFFED = 2;
    public static final int VPAY_EXPIRED = 3;

    //режим который означает, что вообще нет возможности понизить лимит
    private final static int MODE_DISABLED = 1;

    //режим который означает, что нет возможности понизить лимит для просроченной оплаты
    private final static int MODE_DISABLED_FOR_EXPIRED = 2;

    /**
     * The single connection used by every query here and handed to ContractLabelManager.
     */
    private Connection con;

    public ContractLimitManager(Connection con)
    {
        super();
        this.con = con;
    }

    /**
     * Reads blocks with consecutive numbers starting at 1 and stops at the first number without
     * label.ids. If blocks 1 and 3 exist but 2 does not, only block 1 is loaded. Unset keys take
     * the defaults shown: 0 for the counters, 1/10/30 days, minimum sum 10, maximum sum 100 and
     * minimum limit -100.
     */
    private static final List<ContractLimitParameters> load(Setup setup)
    {
        List<ContractLimitParameters> result = new ArrayList<>();

        Set<Integer> contractLabelIds = null;
        int i = 1;
        while ((contractLabelIds = getContractLabelIds(setup, i)) != null)
        {
            String prefix = "contract.limit." + i;

            result.add(new ContractLimitParameters(
                    contractLabelIds,
                    setup.getInt(prefix + ".maxnotpayoffed", 0),
                    setup.getInt(prefix + ".maxpartialpayoffed", 0),
                    setup.getInt(prefix + ".maxexpiredforblock", 0),
                    setup.getInt(prefix + ".mindays", 1),
                    setup.getInt(prefix + ".maxdays", 10),
                    setup.getInt(prefix + ".delaydays", 30),
                    setup.getBigDecimal(prefix + ".minsumm", new BigDecimal(10)),
                    setup.getBigDecimal(prefix + ".maxsumm", new BigDecimal(100)),
                    setup.getBigDecimal(prefix + ".minlimit", new BigDecimal(-100))));

            i++;
        }

        return result;
    }

    /**
     * Returns null when label.ids is absent, which ends the scan in load. A block that still uses
     * the legacy .groups key is only reported in the log and is treated as absent.
     */
    private static Set<Integer> getContractLabelIds(Setup setup, int n)
    {
        String ids = setup.get("contract.limit." + n + ".label.ids", null);
        if (ids != null)
            return Utils.toIntegerSet(ids);
        else
        {
            if (setup.get("contract.limit." + n + ".groups", null) != null)
                LogManager.getLogger().error("ВНИМАНИЕ!!! Параметр \"contract.limit." + n + ".groups\" необходимо заменить на \"contract.limit." + n + ".label.ids\"");
        }

        return null;
    }

    /**
     * Holds the parsed block list when it is obtained from setup.getConfig, so the blocks are read
     * from the server setup rather than the module setup.
     */
    private static class Conf extends Config
    {
        final List<ContractLimitParameters> contractLimitParameters;

        public Conf(int moduleId, ParameterMap moduleSetup, Setup serverSetup)
        {
            super(moduleId, moduleSetup, serverSetup);

            contractLimitParameters = load(serverSetup);
        }
    }

    /**
     * Возвращает параметры по которым определяется возможность понижения лимита
     *
     * @param setup
     * @param contract контракт
     * @return параметры по которым определяется возможность понижения лимита
     * @throws BGException
     */
    public ContractLimitParameters getContractLimitParameters(final Setup setup, final Contract contract) throws BGException
    {
        return getContractLimitParameters(setup, contract.getId());
    }

    /**
     * Возвращает параметры по которым определяется возможность понижения лимита
     *
     * @param setup
     * @param contractId идентификатор контракта
     * @return параметры по которым определяется возможность понижения лимита
     * @throws BGException
     */
    public ContractLimitParameters getContractLimitParameters(final Setup setup, final int contractId) throws BGException
    {
        // Takes the config registered for module 0 and parses the setup directly if the list is
        // absent.
        List<ContractLimitParameters> contractLimitParameters = setup.getConfig(0, Conf.class).contractLimitParameters;
        if (contractLimitParameters == null)
            contractLimitParameters = load(setup);

        ContractLabelManager contractLabelManager = new ContractLabelManager(con);
        List<Integer> contractLabelIds = contractLabelManager.getContractLabelIds(contractId);
        try
        {
            for (ContractLimitParameters l : contractLimitParameters)
            {
                // Blocks are tried in configuration order, and the first one sharing any label
                // with the contract decides the result. It either returns or throws, so later
                // blocks are never consulted.
                if (l.getContractLabelIds().stream().anyMatch(a -> contractLabelIds.contains(a)))
                {
                    // With no mode row for the contract, mode stays MODE_DISABLED, so lowering is
                    // refused. If several rows exist, the last one read wins.
                    int mode = MODE_DISABLED;
                    int cnt = 0; // поле показывающее кол-во возможных просроченных понижений лимита
                    try (PreparedStatement ps = con.prepareStatement("SELECT mode, cnt FROM contract_limit_manage_mode WHERE cid=?"))
                    {
                        ps.setInt(1, contractId);

                        try (ResultSet rs = ps.executeQuery())
                        {
                            while (rs.next())
                            {
                                mode = rs.getInt(1);
                                cnt = rs.getInt(2);
                            }
                        }
                    }

                    // Modes 1 and 2 refuse at once; 2 uses the configurable limit.max.nopayed.msg
                    // text. Any other value, such as 0, goes on to the counter checks.
                    switch (mode)
                    {
                        case MODE_DISABLED:
                            throw new BGMessageException("Возможность понижения лимита заблокирована в договоре", "contractLimitManage.disabled");

                        case MODE_DISABLED_FOR_EXPIRED:
                            throw new BGMessageException(setup.get("limit.max.nopayed.msg", "Превышено максимальное количество просроченных понижений. Возможность понижения лимита заблокирована"), "contractLimitManage.disabledForExpired");
                    }

                    // A maxexpiredforblock of 0 turns this check off. With a threshold of 3 and
                    // cnt 3, the contract is switched to MODE_DISABLED_FOR_EXPIRED under user id
                    // 0, which also resets cnt to 0, and then refused; later calls stop at the
                    // mode switch.
                    if (l.getMaxExpiredForBlock() > 0 && l.getMaxExpiredForBlock() <= cnt)
                    {
                        setLimitManageMode(0, contractId, MODE_DISABLED_FOR_EXPIRED);
                        throw new BGMessageException(setup.get("limit.max.nopayed.msg", "Превышено максимальное количество просроченных понижений. Возможность понижения лимита заблокирована"), "contractLimitManage.disabledForExpired");
                    }

                    int notPayoffed = 0;
                    int partialPayoffed = 0;

                    // A single prepared statement serves both counts; only the status parameter
                    // changes between the two executions.
                    try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(id) FROM contract_limit_manage WHERE cid=? AND status=?"))
                    {
                        ps.setInt(1, contractId);
                        ps.setInt(2, VPAY_NOT_PAYOFFED);
                        try (ResultSet rs = ps.executeQuery())
                        {
                            while (rs.next())
                                notPayoffed = rs.getInt(1);
                        }

                        ps.setInt(2, VPAY_PARTIAL_PAYOFFED);
                        try (ResultSet rs = ps.executeQuery())
                        {
                            while (rs.next())
                                partialPayoffed = rs.getInt(1);
                        }
                    }

                    // Both limits are inclusive. With the default maxnotpayoffed of 0, one unpaid
                    // reduction gives 0 >= 1, which is false, so the request is refused.
                    if (l.getMaxNotPayoffed() >= notPayoffed && l.getMaxPartialPayoffed() >= partialPayoffed)
                        return l;
                    else
                        throw new BGMessageException(setup.get("limit.max.current.msg", "Вы не можете в данный момент понизить лимит. Превышено максимальное количество не погашенных и/или частично погашенных понижений"), "contractLimitManage.limited");
                }
            }

            // Reached when no block shares a label with the contract, including when no blocks are
            // configured.
            throw new BGMessageException("Возможность понижения лимита заблокирована (не найдена подходящая конфигурация) [contractLabelIds=" + Utils.toString(contractLabelIds) + "]", "contractLimitManage.disabled");
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Изменение режима понижения лимита
     *
     * @param userId идентификатор пользователя
     * @param contractId идентификатор контракта
     * @param mode режим понижения лимита
     * @throws BGException
     */
    public void setLimitManageMode(int userId, int contractId, int mode) throws BGException
    {
        // Three statements run in order. An UPDATE sets the mode and resets cnt to 0. If no row
        // existed, an INSERT adds one with only cid and mode, leaving cnt to the table default. A
        // log row is written in every case, even when the mode is unchanged.
        boolean update = false;
        String query = "UPDATE contract_limit_manage_mode SET mode=?, cnt=? WHERE cid=?";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, mode);
            ps.setInt(2, 0); // обнуляем счетчик просроченных понижений в случае изменения режима
            ps.setInt(3, contractId);
            update = ps.executeUpdate() > 0;
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }

        if (!update)
        {
            query = "INSERT INTO contract_limit_manage_mode SET cid=?, mode=?";
            try (PreparedStatement ps = con.prepareStatement(query))
            {
                ps.setInt(1, contractId);
                ps.setInt(2, mode);
                ps.executeUpdate();
            }
            catch (SQLException ex)
            {
                throw new BGException(ex);
            }
        }

        // The column list is omitted, so the values depend on the log table's column order: time,
        // user, mode, contract.
        query = "INSERT INTO log_contract_limit_manage_mode VALUES ( now(), ?, ?, ? )";

        try {
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, userId);
                ps.setInt(2, mode);
                ps.setInt(3, contractId);
                ps.executeUpdate();
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }
}
