/*
 * Returns a contract's parameter values, limited to the parameter ids set up for a copy pattern,
 * as list items. The id list is read from setup under contract.params.copy.<patternId> and passed
 * to the same query for each of the nine parameter-type tables. The results are written in table
 * order, types 1 to 8 first and then phone.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.common.model.IdTitle;

/**
 * Возвращает параметры договора
 */
public class ActionGetContractParameters extends ActionBase {

    @Override
    public void doAction() throws Exception {
        int patternId = getIntParameter("patternId", -1);
        // Both the contract and the pattern must be positive; otherwise nothing is written, not
        // even the params element.
        if (cid > 0 && patternId > 0) {
            // Null when the setup key is absent; it is still passed unchanged to every
            // getAllParams call below.
            String pids = setup.get("contract.params.copy." + patternId, null);

            Element params = createElement(rootNode, "params");

            ContractParameterManager manager = new ContractParameterManager(con);
            List<IdTitle> paramsList = new ArrayList<>();

            // The appends run in a fixed order, so items appear grouped by parameter type, from
            // type 1 through type 8 and then phone.
            paramsList.addAll(manager.getAllParams(cid, "contract_parameter_type_1", pids));
            paramsList.addAll(manager.getAllParams(cid, "contract_parameter_type_2", pids));
            paramsList.addAll(manager.getAllParams(cid, "contract_parameter_type_3", pids));
            paramsList.addAll(manager.getAllParams(cid, "contract_parameter_type_4", pids));
            paramsList.addAll(manager.getAllParams(cid, "contract_parameter_type_5", pids));
            paramsList.addAll(manager.getAllParams(cid, "contract_parameter_type_6", pids));
            paramsList.addAll(manager.getAllParams(cid, "contract_parameter_type_7", pids));
            paramsList.addAll(manager.getAllParams(cid, "contract_parameter_type_8", pids));
            paramsList.addAll(manager.getAllParams(cid, "contract_parameter_type_phone", pids));
            // Closed after the last query and before the loop, which uses only the list already
            // loaded in memory.
            manager.close();

            for (IdTitle idTitle : paramsList) {
                addListItem(params, idTitle.getId(), idTitle.getTitle());
            }
        }
    }
}
