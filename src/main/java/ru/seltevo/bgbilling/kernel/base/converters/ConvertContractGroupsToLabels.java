/*
 * Performs a one-time migration of contract groups to contract labels, guarded by a config switch
 * and by a marker read through ServerUtils.getSetupValue. When enabled and not yet marked, the
 * label manager first syncs the label directory with groups and then the contracts. The marker is
 * then set to "1".
 */
package ru.seltevo.bgbilling.kernel.base.converters;

import java.sql.Connection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

/**
 * Конвертация группы договоров в метки
 */
public class ConvertContractGroupsToLabels implements BGConverter {

    private static final Logger logger = LogManager.getLogger(ConvertContractGroupsToLabels.class.getSimpleName());

    private static final String NEED_CONVERT_KEY = "convert_groups_to_labels_was_runned";

    private static final String ENABLE_CONVERT = "converter.groups.to.labels";

    @Override
    public void runConverter(Connection connection) {

        // Enabled unless converter.groups.to.labels is set to false.
        boolean enableConvert = Setup.getSetup().getBoolean(ENABLE_CONVERT, true);

        if (!enableConvert) {
            logger.info("Конвертирование групп в метки отключено в конфигурации!");
            return;
        }

        // была выполнена конвертация
        boolean alreadyBeenRunned = !Utils.maskBlank(ServerUtils.getSetupValue(connection, NEED_CONVERT_KEY), "0").equals("0");

        if (alreadyBeenRunned) {
            logger.info("Конвертирование групп в метки уже было выполнено ранее!");
            return;
        }

        try {
            logger.info("Выполняется групп и меток");

            ContractLabelManager contractLabelManager = new ContractLabelManager(connection);
            contractLabelManager.syncLabelAndGroupDirectory();
            contractLabelManager.syncLabelAndGroupContract(0);

        } catch (BGException ex) {
            logger.error(ex);
        }

        // Written after the catch, so the marker is set even when the sync threw BGException, and
        // later starts will not run it again.
        ServerUtils.setSetupValue(connection, NEED_CONVERT_KEY, "1");
        logger.info("Закончено конвертирование групп в метки.");
    }
}
