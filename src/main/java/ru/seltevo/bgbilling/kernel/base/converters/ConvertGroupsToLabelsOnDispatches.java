/*
 * Rewrites the send conditions of the dispatch plugin so that contract group conditions become
 * contract label conditions. runConverter returns at once when no plugin with the dispatch id is
 * registered. Otherwise it stores the connection and a DispatchDao in fields that
 * convertConditionsOnDispatchList relies on, so that method works only after runConverter has set
 * them. Each dispatch that has conditions is rebuilt in its original order and saved back.
 */
package ru.seltevo.bgbilling.kernel.base.converters;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.Dispatch;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.condition.DispatchContractGroupCondition;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.condition.DispatchContractLabelCondition;
import ru.seltevo.bgbilling.plugins.dispatch.common.bean.condition.base.DispatchCondition;
import ru.seltevo.bgbilling.plugins.dispatch.server.dao.DispatchDao;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;

public class ConvertGroupsToLabelsOnDispatches implements BGConverter {

    private static final Logger logger = LogManager.getLogger(ConvertGroupsToLabelsOnDispatches.class.getSimpleName());

    /**
     * Set on each run by runConverter and shared with convertConditionsOnDispatchList.
     */
    private Connection connection;
    private DispatchDao dispatchDao;

    @Override
    public void runConverter(Connection connection) {

        BGPluginServer dispatchPlugin = findDispatchPlugin();

        if (dispatchPlugin == null) {
            return;
        }

        logger.info("Запуск конвертёра для плагина Dispatch");

        this.connection = connection;

        dispatchDao = new DispatchDao(connection);

        try {
            List<Dispatch> dispatchList = dispatchDao.getList();

            logger.info("Всего рассылок для обработки="+dispatchList.size());

            if (Utils.isEmptyCollection(dispatchList)) {
                return;
            }

            convertConditionsOnDispatchList(dispatchList);

            logger.info("Конвертёр для плагина Dispatch закончил работу");
        } catch (BGException ex) {
            logger.error(ex);
        }
    }

    private BGPluginServer findDispatchPlugin() {

        BGPluginManagerServer pluginManager = BGPluginManagerServer.getManager();

        // Matches on the plugin id rather than the map key, and the first match is returned.
        for (Map.Entry<String, BGPluginServer> plugin : pluginManager.getPluginsMap().entrySet()) {
            if ("ru.seltevo.bgbilling.plugins.dispatch".equals(plugin.getValue().getId())) {
                return plugin.getValue();
            }
        }

        return null;
    }

    private void convertConditionsOnDispatchList(List<Dispatch> dispatchList) throws BGException {

        ContractLabelManager contractLabelManager = new ContractLabelManager(connection);

        // Existing label ids are loaded once and reused for every dispatch.
        List<Integer> allLabelIds = contractLabelManager.getContractLabelItemList(false).stream()
                .mapToInt(Id::getId).boxed().collect(Collectors.toList());

        for (Dispatch dispatch : dispatchList) {

            List<DispatchCondition> conditions = dispatch.getConditions();

            // Dispatches without conditions are left untouched and are not saved.
            if (Utils.isEmptyCollection(conditions)) {
                continue;
            }

            List<DispatchCondition> newConditions = new ArrayList<>();

            for (DispatchCondition condition : conditions) {

                if (condition instanceof DispatchContractGroupCondition) {

                    logger.info("Было найдено старое условие отправки по группам договора для рассылки: " + dispatch.getTitle());

                    long groups = ((DispatchContractGroupCondition)condition).getGroups();

                    // Same mapping as the tariff option converter: each group id from the mask is
                    // raised by 2, so group 1 becomes label 3.
                    List<Integer> groupsIds = Utils.toIntegerList(Utils.maskToEnum(groups))
                            .stream()
                            .mapToInt(x -> x + 2)
                            .boxed().collect(Collectors.toList());

                    List<Integer> selectedLabelIds = new ArrayList<>();

                    // Only ids that exist as labels are kept. With groups 0 and 5 and only label 2
                    // present, the new condition holds {2}; with no matches it holds an empty set.
                    for (Integer groupId : groupsIds) {
                        if (allLabelIds.contains(groupId)) {
                            selectedLabelIds.add(groupId);
                        }
                    }

                    DispatchContractLabelCondition contractLabelCondition = new DispatchContractLabelCondition();

                    contractLabelCondition.setLabels(new HashSet<>(selectedLabelIds));

                    newConditions.add(contractLabelCondition);
                } else {
                    // Conditions of other types keep their place in the list.
                    newConditions.add(condition);
                }
            }

            dispatch.setConditions(newConditions);

            // Every dispatch that has conditions is saved, including those without any group
            // condition, since the rebuilt list is written regardless.
            dispatchDao.update(dispatch);
        }
    }
}
