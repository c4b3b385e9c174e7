/*
 * Converts the contract group bitmasks of inv_product_spec rows into label lists for two column
 * pairs: contractGroups to contractLabels, and hideForContractGroups to hideForContractLabels.
 * runConverter returns at once when the table does not exist; otherwise it runs the two
 * conversions in turn, and they share no state. Each conversion first reads all rows with a
 * nonzero mask into a map, then writes the derived labels and sets the mask to zero in one batched
 * UPDATE. Converted rows no longer match the >0 filter, so later calls skip them without any setup
 * flag. All SQL errors are only logged.
 */
package ru.seltevo.bgbilling.kernel.base.converters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Конвертер групп договоров в метки договоров для продуктов из таблицы inv_product_spec
 */
public class TVProductsContractGroupsToLabels implements BGConverter {
    private static final Logger logger = LogManager.getLogger();
    private static final String PRODUCT_TABLE_NAME = "inv_product_spec";

    @Override
    public void runConverter(Connection connection) {
        // An installation without the product table has nothing to convert.
        if (!ServerUtils.tableExists(connection, PRODUCT_TABLE_NAME)) {
            return;
        }
        convertGroupsToLabels(connection);
        convertHideForWebContractGroupsToLabels(connection);
    }

    /**
     * Переводит группы договоров продуктов в метки договоров
     * - Конвертирует содержимое поля _contractGroups_ в _contractLabels_.
     * - Обнуляет поле contractGroups.
     */
    private void convertGroupsToLabels(Connection connection){
        // Maps product id to group mask. It is filled completely before any update, so the reading
        // result set is closed before the table is written.
        Map<Integer, Long> productsWithGroups = new HashMap<>();
        // The >0 filter picks only rows that still hold a mask, leaving out rows zeroed by an
        // earlier call.
        String query = "SELECT id, contractGroups FROM " + PRODUCT_TABLE_NAME +
                " WHERE contractGroups>0";

        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(query)) {

            while (rs.next()) {
                productsWithGroups.put(rs.getInt("id"), rs.getLong("contractGroups"));
            }

        } catch (SQLException ex) {
            logger.error(ex.getLocalizedMessage());
        }
        // Also reached when the SELECT failed, because that error is only logged and leaves the
        // map empty.
        if(productsWithGroups.size() == 0){
            return;
        }
        // Writing the labels and zeroing the mask in the same statement means a row loses its mask
        // only together with getting its labels.
        query = "UPDATE " + PRODUCT_TABLE_NAME + " SET contractGroups=0, contractLabels=? WHERE id=?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            productsWithGroups.forEach((productId, groups) -> {
                try {
                    // номера групп из битовой маски, смещённые на 2
                    List<Integer> ids = Utils.toIntegerList(Utils.maskToEnum(groups.longValue())).stream()
                            .mapToInt(x -> x.intValue() + 2).boxed().collect(Collectors.toList());
                    // Example: if the list from Utils.toIntegerList holds 0 and 3, ids becomes [2,
                    // 5], and Utils.toString turns that list into the stored label text.
                    ps.setString(1, Utils.toString(ids));
                    ps.setInt(2, productId);
                    ps.addBatch();
                } catch (SQLException e) {
                    // A row whose parameters could not be set is left out of the batch, while the
                    // other rows are still added.
                    logger.error(e.getLocalizedMessage());
                }
            });

            // A failure is only logged; rows whose update did not take effect keep their nonzero
            // mask and are selected again on the next call.
            ps.executeBatch();

        } catch (SQLException ex) {
            logger.error(ex.getLocalizedMessage());
        }
    }

    /**
     * Переводит группы договоров, для которых продукт скрыт, в метки договоров
     * - Конвертирует содержимое поля _hideForContractGroups_ в _hideForContractLabels_.
     * - Обнуляет поле hideForContractGroups.
     */
    private void convertHideForWebContractGroupsToLabels(Connection connection){
        // Follows the same steps as convertGroupsToLabels, applied to the hideForContractGroups
        // and hideForContractLabels pair.
        Map<Integer, Long> productsWithGroups = new HashMap<>();
        String query = "SELECT id, hideForContractGroups FROM " + PRODUCT_TABLE_NAME +
                " WHERE hideForContractGroups>0";

        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(query)) {

            while (rs.next()) {
                productsWithGroups.put(rs.getInt("id"), rs.getLong("hideForContractGroups"));
            }

        } catch (SQLException ex) {
            logger.error(ex.getLocalizedMessage());
        }
        if(productsWithGroups.size() == 0){
            return;
        }
        // Zeroing hideForContractGroups in the same UPDATE stops a converted row from being picked
        // up and converted a second time.
        query = "UPDATE " + PRODUCT_TABLE_NAME + " SET hideForContractGroups=0, hideForContractLabels=? WHERE id=?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            productsWithGroups.forEach((productId, groups) -> {
                try {
                    // номера групп из битовой маски, смещённые на 2
                    List<Integer> ids = Utils.toIntegerList(Utils.maskToEnum(groups.longValue())).stream()
                            .mapToInt(x -> x.intValue() + 2).boxed().collect(Collectors.toList());
                    // Uses the same shift as the other pair, so a mask position p is stored as
                    // label p + 2.
                    ps.setString(1, Utils.toString(ids));
                    ps.setInt(2, productId);
                    ps.addBatch();
                } catch (SQLException e) {
                    logger.error(e.getLocalizedMessage());
                }
            });

            ps.executeBatch();

        } catch (SQLException ex) {
            logger.error(ex.getLocalizedMessage());
        }
    }
}
