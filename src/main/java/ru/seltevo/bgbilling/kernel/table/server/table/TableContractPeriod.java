/*
 * Builds a paged table of contract periods from ContractPeriodService, which is requested for the
 * moduleId passed to getRows. Each row gets a user name looked up in the UserInfo directory, the
 * start and end date-times of the period, and then the values toValueList derives from the period
 * bean. The result page is kept for getPage.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.kernel.contract.period.common.service.ContractPeriodService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.model.SearchResult;

public class TableContractPeriod
        extends BGTableInfoBase {
    public TableContractPeriod() {
        columns = new BGUTableColumn[]{BGUTableColumn.buildColumnId(),
                BGUTableColumn.buildColumnDateTime("Начало", "periodFrom"),
                BGUTableColumn.buildColumnDateTime("Окончание", "periodTo"),
                BGUTableColumn.buildColumnBoolean("Событие закрытия", "generateCloseEvent", 150),
                BGUTableColumn.buildColumnBoolean("Событие отправлено", "sentCloseEvent", 150),
                BGUTableColumn.buildColumnUserName().setMaxWidth(-1),
                BGUTableColumn.buildColumnLastUpdate(),};
    }

    @Override
    public List<BGUTableRowData> getRows(BGUTableParams tableParams, int moduleId)
            throws Exception {
        // This service is requested for moduleId, unlike the other tables here, which use 0. Sort
        // and page come from the request.
        SearchResult<ContractPeriod> searchResult = getContext().newService(ContractPeriodService.class, moduleId)
                .contractPeriodSearch(tableParams.getContractId(), tableParams.getSort(), tableParams.getPage());
        page = searchResult.getPage();
        // The directory is fetched once per call and reused to turn each row's user id into a
        // name.
        Directory<UserInfo> directory = getContext().getDirectory(UserInfo.class, 0);
        List<BGUTableRowData> rowDatas = new ArrayList<>();
        for (ContractPeriod contractPeriod : searchResult.getList()) {
            // If a period bean is null, both date cells get null, because the Optional chain ends
            // in orElse(null) for each date.
            BGUTableRowData rowData = new BGUTableRowData()
                    .addValue(getUserName(directory, contractPeriod.getUserId()))
                    .addValue(getDateTime("periodFrom",
                            Optional.ofNullable(contractPeriod.getPeriod()).map(a -> a.getDateFrom()).orElse(null)))
                    .addValue(getDateTime("periodTo",
                            Optional.ofNullable(contractPeriod.getPeriod()).map(a -> a.getDateTo()).orElse(null)));
            // The values from toValueList are appended after the three explicit ones, and addAll
            // adds to the row's own value list.
            rowData.getValues().addAll(toValueList(contractPeriod));

            rowDatas.add(rowData);
        }
        return rowDatas;
    }
}
