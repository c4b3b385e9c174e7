/*
 * Writes a "table" element that lists every object parameter definition from ParamManager, one
 * "row" per parameter with its id, title, type title, comment and history flag. The table also
 * carries the default read and write group and user rules taken from the setup configuration.
 */
package seltevo.billing.server.contract.object.action;

import seltevo.billing.server.contract.object.action.base.ActionBase;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ParamManager;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Получение списка параметров объекта.
 */
public class ActionParamTable
    extends ActionBase
{
    @Override
    public void doAction()
            throws BGException
    {
        Element table = createElement(rootNode, "table");

        // The four setup values are copied as-is into table attributes.
        table.setAttribute("groupDefaultRead", setup.get("object.parameter.rule.read.group"));
        table.setAttribute("userDefaultRead", setup.get("object.parameter.rule.read.user"));
        table.setAttribute("groupDefaultWrite", setup.get("object.parameter.rule.write.group"));
        table.setAttribute("userDefaultWrite", setup.get("object.parameter.rule.write.user"));

        Element data = createElement(table, "data");

        ParamManager paramManager = new ParamManager(con);
        for (ObjectParam param : paramManager.getParamList()) {
            Element row = createElement(data, "row");
            row.setAttribute("id", String.valueOf(param.getId()));
            row.setAttribute("title", param.getTitle());
            // The numeric type id is mapped to its EntitySpecAttrType title, and an id with no
            // matching type is shown as "???".
            row.setAttribute("type", EntitySpecAttrType.optEntitySpecAttrType(param.getTypeId()).map(a -> a.getTypeTitle()).orElse("???"));
            row.setAttribute("comment", param.getComment());
            row.setAttribute("history", String.valueOf(param.isHistory()));
        }
    }
}
