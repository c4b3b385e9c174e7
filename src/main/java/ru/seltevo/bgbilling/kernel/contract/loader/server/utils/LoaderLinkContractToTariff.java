/*
 * Links contracts to tariff plans from tab-separated lines of contract title, tariff, and start
 * date. Optionally, each contract's existing tariffs are removed first. The tariff column is
 * resolved through a title-to-id map from the JSON config, falling back to matching a tariff
 * plan's title. Valid lines are written through ContractTariffDao. Rejected lines are listed in
 * the returned text, followed by the number of lines read.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

public class LoaderLinkContractToTariff extends LoaderBase {

    @Override
    public String execute(String data, String config) throws BGException {
        final JSONObject configJson = new JSONObject(config);

        // optBoolean gives false when the key is absent, so existing tariffs are kept unless the
        // config asks otherwise.
        final boolean deleteContractTariff = configJson.optBoolean("deleteContractTariff");

        // Maps a tariff column value to a tariff plan id. Each tariffMap entry needs "from" and
        // "to". Missing keys default to an empty string and to 0, and an id of 0 falls back to
        // title lookup. A later entry with the same "from" replaces an earlier one.
        final Map<String, Integer> tariffMaps = new HashMap<>();
        final JSONArray array = configJson.optJSONArray("tariffMap");
        if (array != null) {
            for (int index = 0; index < array.length(); index++) {
                JSONObject mapJson = array.getJSONObject(index);
                tariffMaps.put(mapJson.optString("from"), mapJson.optInt("to"));
            }
        }

        final StringBuffer error = new StringBuffer();
        try (ContractDao contractDao = new ContractDao(con, 0);
             TariffPlanDao tariffPlanDao = new TariffPlanDao(con);
             ContractTariffDao contractTariffDao = new ContractTariffDao(con);){

            // All tariff plans are loaded once, before the loop, and reused for every line's title
            // lookup.
            final List<IdTitle> tariffTitles =
                    tariffPlanDao.list().stream().map(IdTitle::toIdTitle).toList();

            if (data != null) {

                int count = 0;
                for (String line : data.split("\n")) {
                    // Incremented before any check, so the final count includes lines that were
                    // skipped or rejected.
                    count++;
                    final String[] parts = line.split("\t");

                    // A line without exactly three columns is skipped without an error message.
                    if (parts.length == 3) {
                        final Contract contract = contractDao.getByTitle(parts[0]);

                        // For example, with a map entry from "Basic" to 5, the column "Basic"
                        // gives id 5. An unmapped title takes the id of the first plan with
                        // exactly that title, and no match leaves 0, which rejects the line.
                        int tariffId = tariffMaps.getOrDefault(parts[1], 0);
                        if (tariffId == 0) {
                            tariffId = tariffTitles.stream()
                                    .filter(a -> a.getTitle().equals(parts[1]))
                                    .findFirst().map(Id::getId).orElse(0);
                        }

                        final LocalDate dateFrom = TimeUtils.parseLocalDate(parts[2], "yyyy-MM-dd");

                        if (contract != null && tariffId > 0 && dateFrom != null) {
                            // Deletion happens only after the tariff and date are checked, so a
                            // rejected line leaves the contract's tariffs as they were.
                            if (deleteContractTariff) {
                                // Runs for every accepted line, so when one contract appears on
                                // several lines, only the tariff from its last accepted line
                                // remains.
                                contractTariffDao.deleteContractTariffs(contract.getId());
                            }

                            final ContractTariff contractTariff = ContractTariff.builder()
                                    .setContractId(contract.getId())
                                    .setTariffPlanId(tariffId)
                                    .setComment("")
                                    .setPeriod(new Period(dateFrom, null))
                                    .build();

                            contractTariffDao.update(contractTariff);
                        } else {
                            // The report shows 0 for an unknown contract, the resolved tariff id
                            // (0 when unresolved) and the parsed date.
                            error.append(String.format("ERROR in LINE: %s [contractId=%s, tariffId=%s, fromDate=%s]\n",
                                    line, contract != null ? contract.getId() : 0, tariffId, dateFrom));
                        }

                    }

                }
                // Added only when data is not null; with null data the method returns an empty
                // string.
                error.append("\nОбработано строк: ").append(count);
            }

        } catch (SQLException ex) {
            // SQL errors from the DAOs, including while closing them, are rethrown as BGException,
            // which the method declares.
            throw new BGException(ex);
        }

        return error.toString();
    }

}
