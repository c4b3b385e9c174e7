/*
 * Loads one house by id and writes its address as a single row of a "table" element. It then lists
 * the extra house parameters named in setup that have a stored value for this house. Finally, when
 * pid is positive, it passes getFormatAddressTable an address built from the house and the
 * requested flat, room, pod and floor. The table and extraParams elements are created even when no
 * house is found. In that case the row is missing and an empty AddressStruct is formatted instead.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.ParameterDao;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;

public class ActionGetHouseInfo
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        // houseid defaults to 0 when absent; the dao lookup alone decides whether a row is
        // written.
        int houseid = getIntParameter("houseid", 0);
        int pid = getIntParameter("pid", -1);
        // These stay null when not supplied; they are used only in the AddressStruct built below.
        String flat = getParameter("flat", null);
        String room = getParameter("room", null);
        String pod = getParameter("pod", null);
        String floor = getParameter("floor", null);
        boolean isObject = getBooleanParameter("isObject", false);

        // Stays null when the house is not found; the pid branch at the end then substitutes an
        // empty AddressStruct.
        AddressStruct addressStruct = null;

        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        // try-with-resources closes the dao right after the lookup, before the parameter block
        // below runs on the same connection.
        try (HouseDao houseDao = new HouseDao( con)) {
            House house = houseDao.get(houseid);
            if (house != null) {
                Element row = createElement(data, "row");
                row.setAttribute("f0", "" + houseid);
                row.setAttribute("f1", house.getPostIndex());
                // Missing city and street titles become empty text, while missing area and quarter
                // titles become the fixed label "Не указан".
                row.setAttribute("f2", house.optCity().map( IdTitle::getTitle).orElse( ""));
                row.setAttribute("f3", house.optArea().map( IdTitle::getTitle).orElse( "Не указан"));
                row.setAttribute("f4", house.optQuarter().map( IdTitle::getTitle).orElse( "Не указан"));
                row.setAttribute("f5", house.optStreet().map( IdTitle::getTitle).orElse( ""));
                int houseNumber = house.getHouse();
                // A number of 0 or below is dropped, so number 12 with frac "a" gives "12a", but 0
                // with "a" gives just "a".
                row.setAttribute("f6", (houseNumber > 0 ? "" + houseNumber : "") + house.getFrac());
                row.setAttribute("f7", "" + house.getAmount());
                row.setAttribute("f9", house.getComment());
                // Unlike the titles above, the ids f10 to f13 are read from the objects directly
                // rather than through the opt accessors.
                row.setAttribute("f10", String.valueOf(house.getCity().getId()));
                row.setAttribute("f11", String.valueOf(house.getArea().getId()));
                row.setAttribute("f12", String.valueOf(house.getQuarter().getId()));
                row.setAttribute("f13", String.valueOf(house.getStreet().getId()));

                // Unlike the row, missing country, city, area and quarter stay null here, street
                // still falls back to empty text, and the house number is the raw number even when
                // 0. Flat, room, pod and floor are set only when Utils.notEmptyString accepts
                // them.
                addressStruct = AddressStruct.builder().setIndex(house.getPostIndex()).setCountry(house.optCountry().map( IdTitle::getTitle).orElse(null))
                    .setCity(house.optCity().map( IdTitle::getTitle).orElse(null)).setArea(house.optArea().map( IdTitle::getTitle).orElse(null))
                    .setQuarter(house.optQuarter().map( IdTitle::getTitle).orElse(null)).setStreet(house.optStreet().map( IdTitle::getTitle).orElse(""))
                    .setHouse(String.valueOf(house.getHouse())).setFrac(house.getFrac())
                    .setFlat(Utils.notEmptyString(flat) ? String.valueOf(flat) : null).setRoom(Utils.notEmptyString( room) ? String.valueOf( room) : null)
                    .setPod(Utils.notEmptyString( pod) ? String.valueOf( pod) : null).setFloor( Utils.notEmptyString( floor)? String.valueOf( floor) : null)
                    .setComment( house.getComment()).build();
            }
        }

        {
            // Setup key holding the list of parameter ids to show; each id's title is read from
            // "address.house.<id>.title".
            String paramString = "address.house";
            List<String> paramList = Utils.toList(setup.get(paramString, null));
            // Stored values for this house in the "address_house" set, keyed by parameter id.
            Map<String, String> paramMap = new ParameterDao(con).getAddressParams("address_house", houseid);

            Element extraParams = createElement(rootNode, "extraParams");
            for (String paramId : paramList) {
                // Ids listed in setup but with no stored value are skipped, so output order
                // follows the setup list.
                if (paramMap.get(paramId) != null) {
                    Element param = createElement(extraParams, "param");
                    param.setAttribute("param_id", paramId);
                    param.setAttribute("param_title", setup.get(paramString + "." + paramId + ".title", null));
                    param.setAttribute("param_value", paramMap.get(paramId));
                }
            }
        }

        // The default pid of -1 skips the formatted address table.
        if (pid > 0) {
            getFormatAddressTable(addressStruct != null? addressStruct : new AddressStruct(), pid, null, isObject);
        }
    }
}
