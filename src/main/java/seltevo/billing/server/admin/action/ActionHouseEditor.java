/*
 * For a positive id, loads the house and writes its fields as attributes of one "param" element.
 * These are the id, house-with-fraction title, area, quarter, street and city ids, postal index,
 * comment and amount. It then asks the inherited getComboBoxValue and getTableValueI to add values
 * for the "address_house" table of the given addressType. The data and param elements always exist
 * and stay empty without an id.
 */
package seltevo.billing.server.admin.action;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;

public class ActionHouseEditor
    extends ActionDirectoryBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        int houseId = getIntParameter("id", -1);

        Element data = createElement(rootNode, "data");
        Element param = createElement(data, "param");
        String addressType = getParameter("addressType", null);

        if (houseId > 0) {
            try (HouseDao houseDao = new HouseDao( con)) {
                // The result is used without a null check, so the id must refer to an existing
                // house.
                House house = houseDao.get( houseId);

                param.setAttribute("id", String.valueOf(house.getId()));
                param.setAttribute("title", house.getHouseFrac());
                param.setAttribute("areaId", String.valueOf(house.getArea().getId()));
                param.setAttribute("comment", house.getComment());
                param.setAttribute("quarterId", String.valueOf(house.getQuarter().getId()));
                param.setAttribute("streetId", String.valueOf(house.getStreet().getId()));
                param.setAttribute("cityId", String.valueOf(house.getCity().getId()));
                param.setAttribute("boxIndex", house.getPostIndex());
                param.setAttribute("amount", String.valueOf(house.getAmount()));
            }

            // These run after the dao is closed. Combo values go under data, and table values go
            // directly under the root node.
            getComboBoxValue(addressType, "address_house", houseId, data);
            getTableValueI(addressType, "address_house", houseId, rootNode);
        }
    }

}
