/*
 * Rewrites the scheduler task class names stored in the database from old package paths to current
 * ones, once per installation. runConverter checks the setup value under NEED_CONVERT_KEY and
 * fills packagesPaths through initPackagesPaths. It then runs one batched UPDATE for
 * scheduled_tasks and one for scheduled_class, and finally rewrites the dependent-task class names
 * of the tasks loaded through SchedulerManager. The map must be filled before any rename step,
 * because every step reads it. A BGException from any step skips the steps after it and leaves the
 * setup value unset, so the next call repeats the whole run.
 */
package ru.seltevo.bgbilling.kernel.base.converters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.task.common.bean.DependentTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.server.bean.SchedulerManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Конвертер - изменение старых путей классов-задач планировщика на актуальные:
 * - Обновляет значение в колонке <code>class</code> в таблицах
 * scheduled_tasks и scheduled_class;
 * - Сохраняет актуальные классы зависимых задач планировщика.
 */
public class SchedulerTaskOldPackagesConverter implements BGConverter {
    private static final Logger logger  = LogManager.getLogger();

    /**
     * Setup key marking completion; only the value "1" makes runConverter return at once.
     */
    private final String NEED_CONVERT_KEY = "scheduler_converter_was_runned";

    /**
     * Maps an old class name to its current class name; filled by initPackagesPaths on each run
     * and read by both rename methods.
     */
    private final Map<String, String> packagesPaths = new HashMap<>();

    @Override
    public void runConverter(Connection connection) {
        boolean alreadyBeenRunned = Utils.maskBlank(ServerUtils.getSetupValue(
                connection, NEED_CONVERT_KEY), "0").equals("1");
        if (alreadyBeenRunned) {
            return;
        }

        logger.info("Конвертёр - изменение старых путей классов-задач " +
                "планировщика на актуальные");
        initPackagesPaths();

        try {
            // Rows that already hold a current name match no old key, so a repeated run changes
            // only rows that still carry an old name.
            renamePackagePathsForTable(connection, "scheduled_tasks");
            renamePackagePathsForTable(connection, "scheduled_class");
            // корректировка данных в колонке зависимых задач
            renamePackagePathsForDependentTasks(connection);
            // Reached only when all three steps have returned without an exception.
            ServerUtils.setSetupValue(connection, NEED_CONVERT_KEY, "1");
            logger.info("Конвертирование завершено");
        } catch (BGException ex) {
            logger.error("Ошибка при изменении старых путей классов-задач " +
                    "планировщика");
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Обновляет классы в БД по указанной таблице
     * @param connection соединение с БД
     * @param tableName имя таблицы
     * @throws BGException при ошибке SQL
     */
    private void renamePackagePathsForTable(Connection connection, String tableName)
            throws BGException {

        // The class column is compared with =, so only exact fully qualified old names are
        // rewritten.
        String query = "UPDATE " + tableName + " SET class=? WHERE class=?";

        // One prepared statement is reused for every mapping: parameter 1 gets the new name and
        // parameter 2 the old one, so each batch entry rewrites all rows holding that old name.
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            for (String oldPath : packagesPaths.keySet()) {
                ps.setString(1, packagesPaths.get(oldPath));
                ps.setString(2, oldPath);
                ps.addBatch();
            }

            // Sends one entry per map key. An SQLException here is wrapped into BGException, which
            // makes runConverter skip the later table and the dependent-task step.
            ps.executeBatch();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Walks the tasks returned by getTaskList(null) and looks up each dependent task's class name
     * in packagesPaths. When a non-blank new name is found, it sets that name and saves the owning
     * task through updateTask.
     */
    private void renamePackagePathsForDependentTasks(Connection connection)
            throws BGException {
        SchedulerManager schedulerManager = new SchedulerManager(connection);

        for (LightweightTaskData taskData : schedulerManager.getTaskList(null)) {
            List<DependentTask> dependentTasks = taskData.getDependentTasks();

            // Tasks whose dependent-task list fails notEmptyCollection have nothing to rename.
            if (!Utils.notEmptyCollection(dependentTasks)) {
                continue;
            }

            for (DependentTask dependentTask : dependentTasks) {
                // Map.get returns null for a class name that is not a key of packagesPaths.
                String newClassName = packagesPaths.get(dependentTask.getClassName());

                if (Utils.notBlankString(newClassName)) {
                    dependentTask.setClassName(newClassName);
                    // Saves the whole task after each renamed dependent task, so a task with
                    // several renamed dependents is saved that many times.
                    schedulerManager.updateTask(taskData);
                }
            }
        }
    }

    /**
     * Связи "старый путь" -> "актуальный путь"
     */
    private void initPackagesPaths() {
        // Keys must match the stored class values exactly, including the package, because both
        // rename paths use exact lookups.
        packagesPaths.put("seltevo.billing.server.contract.CleanerContract",
                "ru.seltevo.bgbilling.kernel.contract.task.ContractCleaner");

        packagesPaths.put("seltevo.billing.server.load.TaskGenerator",
                "ru.seltevo.bgbilling.kernel.task.server.task.TaskGenerator");

        packagesPaths.put("seltevo.billing.server.contract.LimitRestorer",
                "ru.seltevo.bgbilling.kernel.contract.balance.server.task.LimitRestorer");

        packagesPaths.put("seltevo.billing.server.contract.DebtMailSender",
                "ru.seltevo.bgbilling.kernel.contract.balance.server.task.DebtMailSender");

        packagesPaths.put("seltevo.billing.server.contract.ContractStatusSetter",
                "ru.seltevo.bgbilling.kernel.contract.status.server.task.ContractStatusSetter");

        packagesPaths.put("seltevo.billing.server.ticket.CheckCancelTask",
                "ru.seltevo.bgbilling.modules.ticket.server.CheckCancelTask");

        packagesPaths.put("seltevo.billing.server.ipn.LogCalculator",
                "ru.seltevo.bgbilling.modules.ipn.server.LogCalculator");

        packagesPaths.put("seltevo.billing.server.ipn.IPNTestGates",
                "ru.seltevo.bgbilling.modules.ipn.server.IPNTestGates");

        packagesPaths.put("seltevo.billing.server.cerbercrypt.Calculator",
                "ru.seltevo.bgbilling.modules.cerbercrypt.server.task.Calculator");

        packagesPaths.put("seltevo.billing.server.cerbercrypt.Synchronizer",
                "ru.seltevo.bgbilling.modules.cerbercrypt.server.task.Synchronizer");

        packagesPaths.put("seltevo.billing.server.cerbercrypt.Locker",
                "ru.seltevo.bgbilling.modules.cerbercrypt.server.task.Locker");

        packagesPaths.put("seltevo.billing.server.cerbercrypt.CardContractSetter",
                "ru.seltevo.bgbilling.modules.cerbercrypt.server.task.CardContractSetter");

        packagesPaths.put("seltevo.billing.server.cerbercrypt.StatusSetter",
                "ru.seltevo.bgbilling.modules.cerbercrypt.server.task.StatusSetter");

        packagesPaths.put("seltevo.billing.server.ipn.MaxCalculator",
                "ru.seltevo.bgbilling.modules.ipn.server.MaxCalculator");

        packagesPaths.put("seltevo.billing.server.dialup.MaxCalculator",
                "ru.seltevo.bgbilling.modules.dialup.server.MaxCalculator");

        packagesPaths.put("seltevo.billing.server.phone.BalanceSetter",
                "ru.seltevo.bgbilling.modules.voiceip.server.task.BalanceSetter");

        packagesPaths.put("seltevo.billing.server.phone.BalanceSetter",
                "ru.seltevo.bgbilling.modules.phone.server.task.BalanceSetter");

        packagesPaths.put("seltevo.billing.server.contract.CleanerContract",
                "ru.seltevo.bgbilling.modules.rscm.server.task.RSCMCalculator");

        packagesPaths.put("seltevo.billing.server.script.global.bean.GlobalScriptTimer",
                "ru.seltevo.bgbilling.kernel.script.server.task.GlobalScriptTimer");

        packagesPaths.put("seltevo.billing.server.load.TaskGenerator",
                "ru.seltevo.bgbilling.kernel.task.server.task.TaskGenerator");
    }
}
