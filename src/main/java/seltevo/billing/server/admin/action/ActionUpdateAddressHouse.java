/*
 * Creates or edits an address house. The house number and fraction come from explicit parameters
 * or, failing those, from one combined string. A new street+house+fraction must not clash with a
 * different existing house id. The record is built and saved through HouseDao. A new house's id is
 * returned in an address element; for an existing house AddressUtils.onUpdateHouse runs.
 */
package seltevo.billing.server.admin.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;
import ru.seltevo.oss.kernel.entity.server.utils.AddressUtils;

/**
 * Редактирование дома
 */
public class ActionUpdateAddressHouse extends ActionDirectoryBase {

    public void doAction() throws SQLException,BGException{
        // The defaults -1 and "" stand when houseAndFrac is absent, and they lead to rejection
        // below unless "house" is given.
        int houseNumber = -1;
        String houseFrac = "";

        String houseAndFrac = getParameter("houseAndFrac", null);

        // Splits at the first non-digit. "12/3" gives house 12 and fraction "/3", and "7" gives
        // house 7 and fraction "".
        if (houseAndFrac != null) {
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < houseAndFrac.length(); ++i) {
                char ch = houseAndFrac.charAt(i);
                if (!Character.isDigit(ch)) {
                    houseFrac = houseAndFrac.substring(i);
                    break;
                }
                digits.append(ch);
            }
            // Parsed with default 0, so a string that starts with a non-digit, such as "А5", gives
            // house 0 and keeps the whole string as fraction.
            houseNumber = Utils.parseInt(digits.toString(), 0);
        }

        String id = getParameter("id");
        int streetId = getIntParameter("streetid", -1);
        int areaId = getIntParameter("areaid", -1);
        int quarterId = getIntParameter("quarterid", -1);

        // Explicit "house" and "frac" parameters take precedence over the values split from
        // houseAndFrac.
        int house = getIntParameter("house", houseNumber);
        String boxIndex = getParameter("box_index", "");
        int amount = getIntParameter("amount", 0);
        String frac = getParameter("frac", houseFrac);
        String comment = getParameter("comment", "");

        // A missing id is rejected, and so are a missing streetid or house still at -1, and an
        // explicit amount of -1.
        if (id == null || streetId == -1 || house == -1 || amount == -1) {
            throw new BGIllegalArgumentException();
        }

        int houseId = getHouseId(streetId, house, frac);

        // A match under another id means the address already exists. A match with the same id is
        // the house being edited and passes.
        if (houseId > 0 && Utils.parseInt(id) != houseId)
            throw new BGMessageException("Дом уже имеется");

        House addressHouse = House.builder()
                .setId(Utils.parseInt(id, -1))
                .setAreaId(areaId)
                .setQuarterId(quarterId)
                .setStreetId(streetId)
                .setHouse(house)
                .setFrac(frac)
                .setPostIndex(boxIndex)
                .setAmount(amount)
                .setComment(comment)
                .build();

        try (HouseDao houseDao = new HouseDao(con)){
            // Taken before update. For a new house the address element then reports
            // addressHouse.getId() after the save.
            boolean isNew = addressHouse.getId() <= 0;
            houseDao.update(addressHouse);

            if(isNew){
                createElement(rootNode, "address")
                        .setAttribute("hid", String.valueOf(addressHouse.getId()));
            } else {
                AddressUtils
                        .onUpdateHouse(setup, addressHouse.getId());
            }
        }
    }

    /**
     * Получение id дома по улице, номеру и дроби
     *
     * @param streetid Id улицы
     * @param house    Номер дома
     * @param frac     Дробь
     *
     * @return Id дома
     */
    private int getHouseId(int streetid, int house, String frac) throws SQLException {
        // Looks up a house by street, number and fraction and returns the first id found, or 0
        // when there is none.
        int index = 1;
        int houseId = 0;

        StringBuffer query = new StringBuffer();

        query.append("SELECT id FROM address_house WHERE streetid=? AND house=?");

        // A fraction starting with "/" matches either form: "/3" finds rows stored as "/3" or "3".
        // Other fractions must match exactly.
        if (frac.startsWith("/"))
            query.append(" AND ( frac=? OR frac=? )");
        else
            query.append(" AND frac=? ");

        PreparedStatement ps = con.prepareStatement(query.toString());

        ps.setInt(index++, streetid);
        ps.setInt(index++, house);
        ps.setString(index++, frac);

        // Binds the second alternative only in the "/" case, matching the extra placeholder added
        // to the query.
        if (frac.startsWith("/"))
            ps.setString(index++, frac.substring(1));

        ResultSet rs = ps.executeQuery();

        if (rs.next())
            houseId = rs.getInt(1);

        rs.close();
        ps.close();

        return houseId;
    }
}
