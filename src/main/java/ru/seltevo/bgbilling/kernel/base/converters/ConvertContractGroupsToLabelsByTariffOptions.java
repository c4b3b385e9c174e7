/*
 * Moves tariff option group bitmasks into label lists in two passes: first contract_groups into
 * contract_labels, then hideForWebContractGroups into hide_for_web_contract_labels. Each pass
 * reads the rows whose mask is positive and turns each mask into group ids shifted by 2 to form
 * label ids. It then writes that list and zeroes the mask in one batched update. Zeroed masks no
 * longer match the select, so running it again leaves already converted rows alone.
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

import ru.seltevo.common.Utils;

public class ConvertContractGroupsToLabelsByTariffOptions implements BGConverter {

    private static final Logger logger = LogManager.getLogger(ConvertContractGroupsToLabelsByTariffOptions.class.getSimpleName());

    @Override
    public void runConverter(Connection connection) {

        convertContractGroupsToContractLabels(connection);
        convertHideForWebContractGroupsToContractLabels(connection);
    }

    private void convertContractGroupsToContractLabels(Connection connection) {

        // Keyed by tariff option id, so each row gets one update.
        Map<Integer, Long> tariffOptions = new HashMap<>();

        String query = "SELECT id, contract_groups FROM tariff_option WHERE contract_groups>0";

        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(query)) {

            while(rs.next()) {
                tariffOptions.put(rs.getInt("id"), rs.getLong("contract_groups"));
            }

        } catch (SQLException ex) {
            logger.error(ex.getLocalizedMessage());
        }

        // An empty map, from no matching rows or a failed read, ends the pass without preparing an
        // update.
        if (tariffOptions.size() == 0) {
            return;
        }

        query = "UPDATE tariff_option SET contract_groups=0, contract_labels=? WHERE id=?";

        try (PreparedStatement ps = connection.prepareStatement(query)) {
            tariffOptions.forEach((id, contractGroups) -> {
                // The try sits inside the lambda because forEach cannot throw SQLException. A row
                // that fails to bind is logged and left out of the batch.
                try {
                    // Group ids from the mask are offset by 2 to become label ids, so group 0 maps
                    // to label 2 and group 3 to label 5. The same shift is used for hidden-for-web
                    // masks and for dispatch conditions.
                    List<Integer> ids = Utils.toIntegerList(Utils.maskToEnum(contractGroups)).stream().mapToInt(x -> x + 2).boxed().collect(Collectors.toList());

                    ps.setString(1, Utils.toString(ids));
                    ps.setInt(2, id);
                    ps.addBatch();
                } catch (SQLException e) {
                    logger.error(e);
                }
            });

            // All rows go to the database in one batch, only after every id has been bound.
            ps.executeBatch();
        } catch (SQLException ex) {
            logger.error(ex.getLocalizedMessage());
        }

    }

    private void convertHideForWebContractGroupsToContractLabels(Connection connection) {

        Map<Integer, Long> tariffOptions = new HashMap<>();

        String query = "SELECT id, hideForWebContractGroups FROM tariff_option WHERE hideForWebContractGroups>0";

        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(query)) {

            while(rs.next()) {
                tariffOptions.put(rs.getInt("id"), rs.getLong("hideForWebContractGroups"));
            }

        } catch (SQLException ex) {
            logger.error(ex.getLocalizedMessage());
        }

        if (tariffOptions.size() == 0) {
            return;
        }

        query = "UPDATE tariff_option SET hideForWebContractGroups=0, hide_for_web_contract_labels=? WHERE id=?";

        try (PreparedStatement ps = connection.prepareStatement(query)) {
            tariffOptions.forEach((id, contractGroups) -> {
                try {
                    // Uses the same offset of 2 as the contract_groups pass, so both label columns
                    // use matching ids.
                    List<Integer> ids = Utils.toIntegerList(Utils.maskToEnum(contractGroups)).stream().mapToInt(x -> x + 2).boxed().collect(Collectors.toList());

                    ps.setString(1, Utils.toString(ids));
                    ps.setInt(2, id);
                    ps.addBatch();
                } catch (SQLException e) {
                    logger.error(e);
                }
            });

            ps.executeBatch();
        } catch (SQLException ex) {
            logger.error(ex.getLocalizedMessage());
        }

    }
}
