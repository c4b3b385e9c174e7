/*
 * Manages the table that links contracts to modules, one row per contract id and module id pair.
 * The read methods return the module ids of one contract, the ids of every contract grouped by
 * contract, or module beans resolved through ModuleCache. addContractModule inserts a link only
 * when it is absent. deleteContractModule first asks event processing whether the removal is
 * allowed, sends a second event, and then deletes the row. Failures are rethrown as BGException,
 * and the caller-supplied connection is never closed here.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractDeleteEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.common.Utils;

/**
 * Менеджер по работе с модулями для договоров.
 */
public class ContractModuleManager
{
    private Connection con;

    public ContractModuleManager(final Connection con)
    {
        this.con = con;
    }

    /**
     * Имя таблицы в базе
     */
    private static final String TABLE_NAME = "contract_module";

    /**
     * Возвращает список активных модулей договора.
     */
    public List<BGModule> getContractModules(final int contractId)
        throws BGException
    {
        // The ids from getContractModuleSet are resolved to module beans through the shared
        // ModuleCache.
        return ModuleCache.getInstance().getModulesListWithIds(getContractModuleSet(contractId));
    }

    /**
     * Возвращает множество активных модулей договора.
     */
    public Set<Integer> getContractModuleSet(final int contractId)
        throws BGException
    {
        // A HashSet, so the order is unspecified; it is empty when the contract has no modules.
        final Set<Integer> result = new HashSet<Integer>();
        try {
            try (final PreparedStatement ps = con.prepareStatement("SELECT mid FROM " + TABLE_NAME + " WHERE cid=?")) {
                ps.setInt(1, contractId);

                try (final ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        result.add(rs.getInt(1));
                    }
                }
            }
        } catch (final Exception e) {
            throw new BGException(e);
        }

        return result;
    }

    /**
     * Возвращает map активных модулей у договоров.
     */
    public Map<Integer, Set<Integer>> getContractModuleMap()
        throws BGException
    {
        final Map<Integer, Set<Integer>> result = new HashMap<Integer, Set<Integer>>();
        try {
            final String query = "SELECT cid, mid FROM " + TABLE_NAME;
            final Statement ps = con.createStatement();
            final ResultSet rs = ps.executeQuery(query);
            while (rs.next()) {
                final int cid = rs.getInt(1);
                final int mid = rs.getInt(2);
                // Each contract's set is created on its first row, so contracts without any link
                // are absent from the map rather than mapped to empty sets.
                Set<Integer> s = result.get(cid);
                if (s == null) {
                    result.put(cid, s = new HashSet<Integer>());
                }
                s.add(mid);
            }
            rs.close();
            ps.close();
        } catch (final Exception e) {
            throw new BGException(e);
        }
        return result;
    }

    /**
     * Добавляет модуль к договору.
     */
    public void addContractModule(final int contractId, final int moduleId)
        throws BGException
    {
        try {
            // Remains false if the count query returns no row; otherwise true only for a zero
            // count, so repeated calls leave a single link row.
            boolean needInsert = false;
            final String query = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE cid=? AND mid=?";
            PreparedStatement ps = con.prepareStatement(query);

            ps.setInt(1, contractId);
            ps.setInt(2, moduleId);

            final ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                needInsert = rs.getInt(1) == 0;
            }

            rs.close();
            ps.close();

            if (needInsert) {
                ps = con.prepareStatement("INSERT INTO " + TABLE_NAME + " SET cid=?, mid=?");
                ps.setInt(1, contractId);
                ps.setInt(2, moduleId);
                ps.executeUpdate();
                ps.close();
            }
        } catch (final Exception e) {
            throw new BGException(e);
        }
    }

    /**
     * Удаляет модуль из договора.
     */
    public void deleteContractModule(final int contractId, final int moduleId)
        throws BGException
    {
        try {
            // проверяем можно ли удалять модуль у договора или выбрасываем exception
            final ContractDeleteEvent event = EventProcessor.getInstance().request(new ContractDeleteEvent(moduleId, 0, contractId, true));
            if (!Utils.isBlankString(event.getError())) {
                // Thrown inside the try, so the catch below wraps it in another BGException.
                throw new BGException(event.getError());
            }

            // удаляем из договора информацию о модуле
            EventProcessor.getInstance().request(new ContractDeleteEvent(moduleId, 0, contractId, false));

            // The link row is deleted only after both event requests have returned.
            final String query = "DELETE FROM " + TABLE_NAME + " WHERE cid=? AND mid=?";
            final PreparedStatement ps = con.prepareStatement(query);

            ps.setInt(1, contractId);
            ps.setInt(2, moduleId);

            ps.executeUpdate();
            ps.close();
        } catch (final Exception e) {
            throw new BGException(e);
        }
    }
}
