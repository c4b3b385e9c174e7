package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.common.Utils;

/**
 * Возвращает список шаблонов для копирования параметров договора, в xml формате:
 *
 * <pre>{@code
 * <list>
 *   <item title="Заголовок 1" pids="ПИД1, ПИД2, ..."/>
 *   <item title="Заголовок 2" pids="ПИД3, ПИД4, ..."/>
 * </list>
 * }</pre>
 *
 * Параметры настроек:
 * <table>
 *     <th><td>setup key</td><td>Значение</td></th>
 *     <tr><td>contract.param.pattern.keys</td><td>Ключи шаблонов через запятую, например: "one, two, additional". Порядок в этом списке определяет порядок отображения.</td></tr>
 *     <tr><td>contract.param.pattern.%KEY%.title</td><td>Заголовок шаблона, например: Основной тариф</td></tr>
 *     <tr><td>contract.param.pattern.%KEY%.pids</td><td>Список ПИД которые попадают в шаблон, например: 1, 2, 3</td></tr>
 * </table>
 *
 * Пример:
 * <pre>{@code
 * contract.param.pattern.keys = one, two, additional
 *
 * contract.param.pattern.one.title = Заголовок 1
 * contract.param.pattern.one.pids = 1, 2

 * contract.param.pattern.two.title = Заголовок 2
 * contract.param.pattern.two.pids = 1, 2, 3
 *
 * contract.param.pattern.additional.title = Дополнительно
 * contract.param.pattern.additional.pids = 17, 20, 33, 76
 * }</pre>
 */
public class ActionGetContractParameterCopyPatternList extends ActionBase {

    private final static String PREFIX = "contract.param.pattern.";

    @Override
    public void doAction() throws Exception {
        Element list = createElement(rootNode, "list");

        // Keys keep their configured order. A key with no title or no pids is skipped below, so
        // blank or stray keys add nothing.
        for (String key : setup.get(PREFIX + "keys", "").split(",")) {
            key = key.trim();
            String title = setup.get(PREFIX + key + ".title", null);
            List<Integer> pids = Utils.toIntegerList(setup.get(PREFIX + key + ".pids", null));
            // A pattern needs both a title and at least one pid, or it is left out of the list.
            if (Utils.notBlankString(title) && !pids.isEmpty()) {
                Element itemElement = createElement(list, "item");
                itemElement.setAttribute("title", title);
                // The pids are written back from the parsed list, joined with commas.
                itemElement.setAttribute("pids", Utils.toString(pids, ","));
            }
        }
    }
}
