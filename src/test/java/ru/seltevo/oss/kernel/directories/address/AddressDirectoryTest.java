/*
 * Checks the address directory through its DAOs and AddressUtils. The first test clears the four
 * address tables, stores a country and a city, imports street and house lines from text, and reads
 * them back to see that repeated and unusable lines are skipped. The second test only formats
 * address text and splits house numbers, without the database.
 */
package ru.seltevo.oss.kernel.directories.address;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.server.bean.CityDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.CountryDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.StreetDao;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.server.utils.AddressUtils;
import ru.seltevo.test.TestDatabase;

/**
 * The address directory, a city with several streets and houses imported from text as the
 * address service does (AddressUtils.importData / importHouseData), and the address text.
 */
public class AddressDirectoryTest
{
    @Test
    public void cityStreetsAndHousesAreImportedOnce()
        throws Exception
    {
        try (Connection con = TestDatabase.connection())
        {
            try (Statement st = con.createStatement())
            {
                // Houses go first, then streets, cities and countries, so the counts below see
                // only the rows this test stores; the connection is closed by the
                // try-with-resources.
                st.executeUpdate("DELETE FROM address_house");
                st.executeUpdate("DELETE FROM address_street");
                st.executeUpdate("DELETE FROM address_city");
                st.executeUpdate("DELETE FROM address_country");
            }
            Country country = Country.builder().setTitle("Россия").build();
            // Storing a new bean gives it an id, which the city then takes as its country id.
            new CountryDao(con).update(country);
            City city = City.builder().setCountryId(country.getId()).setTitle("Уфа").build();
            new CityDao(con).update(city);

            // a blank line and a street already there are skipped
            AddressUtils.importData(con, "address_street", "cityid", city.getId(), "Ленина\nМира\n\nЛенина\n");
            // Of the four lines, the blank one and the second "Ленина" are skipped, so the city
            // ends up with two streets.
            List<Street> streets = new StreetDao(con).list(city.getId());
            assertEquals(2, streets.size());
            Street lenina = streets.stream().filter(s -> "Ленина".equals(s.getTitle())).findFirst().get();

            // a line without a number and a house already there are skipped; ";" gives the post index
            AddressUtils.importHouseData(con, "address_house", lenina.getId(), "1\n2а\n2/1;450000\nкорпус\n1");
            HouseDao houseDao = new HouseDao(con);
            // Of the five lines, "корпус" has no number and the second "1" repeats an existing
            // house, so three houses are left.
            List<House> houses = houseDao.list(city.getId(), 0, lenina.getId(), 0, -1, null, null);
            assertEquals(3, houses.size());
            // The line "2/1;450000" is split into house number 2, fraction "/1" and, after the
            // semicolon, the post index.
            House house = houseDao.get("2/1", lenina.getId());
            assertEquals(2, house.getHouse());
            assertEquals("/1", house.getFrac());
            assertEquals("450000", house.getPostIndex());
        }
    }

    @Test
    public void addressTextLeavesOutThePartsWithoutValue()
    {
        AddressStruct address = AddressStruct.builder().setCity("Уфа").setStreet("ул. Ленина").setHouse("2").setFrac("/1").setFlat("7").build();
        // DEFAULT_FORMAT puts "д." before the house with its fraction and "кв." before the flat,
        // with parts joined by ", ".
        assertEquals("Уфа, ул. Ленина, д. 2/1, кв. 7", AddressUtils.getAddress(AddressUtils.DEFAULT_FORMAT, address));
        address.setParamMap(java.util.Map.of("address_city.okato", "80401"));
        // Each parenthesised group is kept only when its placeholder has a value: the okato group
        // is filled from the param map, and the area group is dropped because no area is set,
        // leaving "80401: Уфа".
        assertEquals("80401: Уфа", AddressUtils.getAddress("(${address_city.okato}: )${city}(, ${area})", address));

        // getHouse keeps the leading digits and getHouseFrac the rest, so "12/3a" gives "12" and
        // "/3a"; text with no leading digits gives an empty house.
        assertEquals("12", AddressUtils.getHouse("12/3a"));
        assertEquals("/3a", AddressUtils.getHouseFrac("12/3a"));
        assertEquals("", AddressUtils.getHouse("корпус"));
    }
}
