/*
 * Lists address-type parameters from two sources inside one params element. Contract parameters of
 * type TYPE_ADDRESS go under contract_address, and custom-object parameters of the ADDRESS
 * attribute type go under object_address, each with id and title attributes.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamManager;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Получить список всех основных (обычных) параметров-адресов и кастомных параметров-адресов.
 */
public class ActionAddressCustomInit extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        // Both lists hang under this one element, so a client reads contract and object parameters
        // from the same node.
        Element params = createElement(rootNode, "params");

        // список параметров-адресов
        ContractParameterPrefDao dao = new ContractParameterPrefDao(con);
        // The DAO is only needed for this single read and is closed before the XML is built.
        List<ContractParameterPref> list = dao.getContractParameterPrefList(ContractParameterPrefType.TYPE_ADDRESS);
        dao.close();

        // установка XML данных параметров-адресов договора
        XMLUtils.createListElement(params, "contract_address", list, ContractParameterPref.class,
                new String[]{"id", "title"});

        // список кастомных параметров-адресов
        List<ObjectParam> objectParamList = (new ParamManager(con)).getParamList(EntitySpecAttrType.ADDRESS.getCode());

        // установка XML данных параметров-адресов кастомного объекта
        XMLUtils.createListElement(params, "object_address", objectParamList, ObjectParam.class,
                new String[]{"id", "title"});
    }

}
