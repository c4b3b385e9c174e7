/*
 * Fills a paged table of address values for one address parameter, taken either from contracts or
 * from custom objects depending on the whoseParam request value. The pid parameter selects the
 * address parameter. The current page travels inside the SearchResult, so the manager fills in one
 * page of rows, and the page attributes are then written back onto the table.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamValueManager;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Получить детальную информацию о параметре.
 */
public class ActionAddressCustomEditor extends ActionBase {

    @Override
    public void doAction() throws BGException {
        // идентификатор параметра
        int pId = getIntParameter("pid", -1);

        // страница
        Page page = getPage();

        // Without pid the response gets no table at all.
        if (pId > -1) {
            String whoseParam = getParameter("whoseParam");
            Element table = createElement(rootNode, "table");

            // адресный параметр договора
            if (whoseParam.equals("contract")) {
                // The manager fills string-array rows into this result, and the five names passed
                // below label the array positions in order.
                SearchResult<String[]> searchResult = new SearchResult<String[]>();
                searchResult.setPage(page);

                ContractParameterManager contractParameterManager = new ContractParameterManager(con);
                contractParameterManager.searchCustomAddress(searchResult, pId);

                // установка XML данных
                XMLUtils.createListElement(table, "data", "row", searchResult.getList(), String[].class,
                        new String[]{"contractId", "address", "comment", "parameterId", "title"});
            }
            // параметр кастомного объекта
            else if (whoseParam.equals("object")) {
                // Same flow for objects, with objectId in the first column instead of contractId.
                SearchResult<String[]> searchResult = new SearchResult<String[]>();
                searchResult.setPage(page);

                ParamValueManager paramValueManager = new ParamValueManager(con);
                paramValueManager.searchCustomAddressParams(searchResult, pId);

                // установка XML данных
                XMLUtils.createListElement(table, "data", "row", searchResult.getList(), String[].class,
                        new String[]{"objectId", "address", "comment", "parameterId", "title"});
            }

            // запись параметров постраничности
            setPageAttribute(table, page);
        }
    }
}
