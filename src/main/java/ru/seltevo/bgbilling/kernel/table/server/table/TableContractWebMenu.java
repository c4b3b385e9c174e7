/*
 * Lists the web menu items for the request's contract with an id, a selected radio and a title.
 * BGWebService returns them in one list, and this table sets no page.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;

public class TableContractWebMenu
        extends BGTableInfoBase {
    public TableContractWebMenu() {
        columns = new BGUTableColumn[]{
                BGUTableColumn.buildColumnId(),
                BGUTableColumn.buildColumnRadioCenter("selected"),
                BGUTableColumn.buildColumnTextLeft("Название", "title").setMaxWidth(-1),};
    }

    @Override
    public List<BGUTableRowData> getRows(BGUTableParams tableParams, int moduleId)
            throws Exception {
        // The whole list is returned at once, and no page or sort parameters are passed.
        List<WebMenuItem> menuItems = getContext().getService(BGWebService.class, 0)
                .webMenuContractList(tableParams.getContractId());
        List<BGUTableRowData> rowDatas = new ArrayList<>();
        for (WebMenuItem item : menuItems) {
            // The radio column takes the selection as the text "true" or "false", as made by
            // String.valueOf.
            BGUTableRowData rowData = new BGUTableRowData()
                    .addValue(getId(item.getId()))
                    .addValue("selected", String.valueOf(item.isSelected()))
                    .addValue("title", item.getTitle());
            rowDatas.add(rowData);
        }
        return rowDatas;
    }
}
