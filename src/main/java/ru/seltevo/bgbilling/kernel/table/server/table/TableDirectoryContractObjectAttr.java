/*
 * Builds a table of object parameter group attributes from ContractObjectService. Every row is
 * made entirely from toValueList applied to one attribute bean. The request parameters are not
 * passed to the search, and no page is set.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.model.SearchResult;

public class TableDirectoryContractObjectAttr
        extends BGTableInfoBase {
    public TableDirectoryContractObjectAttr() {
        columns = new BGUTableColumn[]{
                BGUTableColumn.buildColumnId(),
                BGUTableColumn.buildColumnTextCenter("Тип объекта", "typeName").setMaxWidth(100).setPrefWidth(100),
                BGUTableColumn.buildColumnTextLeft("Название", "title").setMaxWidth(400).setPrefWidth(400),
                BGUTableColumn.buildColumnComment(),
                BGUTableColumn.buildColumnBoolean("История", "history", 80),};
    }

    @Override
    public List<BGUTableRowData> getRows(BGUTableParams tableParams, int moduleId)
            throws Exception {
        // objectParamSearch takes no arguments, so filters, sort and paging in tableParams have no
        // effect on the result.
        SearchResult<ObjectParameterGroupAttr> searchResult =
                getContext().newService(ContractObjectService.class, 0).objectParamSearch();

        List<BGUTableRowData> rowDatas = new ArrayList<>();
        for (ObjectParameterGroupAttr attr : searchResult.getList()) {
            // Each row starts empty and gets all of its values from toValueList(attr).
            BGUTableRowData rowData = new BGUTableRowData();
            rowData.getValues().addAll(toValueList(attr));
            rowDatas.add(rowData);
        }
        return rowDatas;
    }
}
