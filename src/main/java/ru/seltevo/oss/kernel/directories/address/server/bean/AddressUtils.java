/*
 * Turns a house and an address attribute into one formatted address line. Directories for country,
 * city, area, street and quarter are fetched from the server context once in the constructor and
 * reused. Each id is resolved to its title, with prefix and suffix when the item carries them.
 * These pieces, plus address parameters loaded through ParameterDao on a pooled connection, go
 * into an AddressStruct. The entity-level AddressUtils then formats it with a pattern chosen from
 * setup.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressPrefixSuffix;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;

public class AddressUtils {

    private final Directory<Country> countryDirectory;
    private final Directory<City> cityDirectory;
    private final Directory<Area> areaDirectory;
    private final Directory<Street> streetDirectory;
    private final Directory<Quarter> quarterDirectory;

    public AddressUtils(ServerContext context) throws BGException {
        countryDirectory = context.getDirectory(Country.class, 0);
        cityDirectory = context.getDirectory(City.class, 0);
        areaDirectory = context.getDirectory(Area.class, 0);
        streetDirectory = context.getDirectory(Street.class, 0);
        quarterDirectory = context.getDirectory(Quarter.class, 0);
    }


    /**
     * The pattern is looked up from addrs.format.pattern.<key>, then addrs.format.<key>, then
     * addrs.format, and finally the built-in pattern; each level is the default of the one before.
     * With formatKey "short" and only addrs.format set, that value is used.
     */
    public String getAddress(ParameterMap setup, House house, EntityAttrAddress attrAddress) throws BGException {
        String formatKey = attrAddress.getFormatKey();
        String addressFormat = setup.get("addrs.format.pattern." + formatKey, setup.get("addrs.format." + formatKey,
                setup.get("addrs.format", "(${index}, )(${city})(, ${area})(, ${quarter})(, ${street})(, д. ${house})(${frac})(, кв. ${flat})( ${room})(, ${pod} под.)(, ${floor} эт.)")));
        return getAddress(addressFormat, house, attrAddress);
    }

   /**
    * Returns null for a non-positive id or an id the directory does not find, leaving that field
    * empty in the struct. Items with prefix/suffix are rendered through toTitle, others by their
    * bare title.
    */
   private <D extends IdTitle> String getDirectoryItem(int id, Directory<D> directory) throws BGException{
        if (id > 0) {
            D d = directory.get(id);
            if (d != null) {
                if (d instanceof AddressPrefixSuffix) {
                    AddressPrefixSuffix address = (AddressPrefixSuffix) d;
                    return address.toTitle();
                }
                return d.getTitle();
            }
        }
        return null;
    }

    private String getAddress(final String pattern, House house, EntityAttrAddress attrAddress) throws BGException {
        // If either argument is null nothing is looked up and the result is the empty string.
        if (house != null && attrAddress != null) {

            String area = getDirectoryItem(house.getArea().getId(), areaDirectory);
            // These two placeholder titles are treated as no area chosen and dropped instead of
            // printed; the quarter gets the same treatment below.
            if ("Не указано".equals(area) || "Не указан".equals(area)) {
                area = null;
            }

            String quarter = getDirectoryItem(house.getQuarter().getId(), quarterDirectory);
            if ("Не указано".equals(quarter) || "Не указан".equals(quarter)) {
                quarter = null;
            }

            // House, entrance and floor numbers of zero or less become null rather than "0";
            // fraction, flat, room and comment pass through unchanged.
            AddressStruct addressStruct = AddressStruct.builder()
                        .setIndex(house.getPostIndex())
                        .setCountry(getDirectoryItem(house.getCountry().getId(), countryDirectory))
                        .setCity(getDirectoryItem(house.getCity().getId(), cityDirectory))
                        .setArea(area)
                        .setQuarter(quarter)
                        .setStreet(getDirectoryItem(house.getStreet().getId(), streetDirectory))
                        .setHouse(house.getHouse() > 0 ? String.valueOf(house.getHouse()) : null)
                        .setFrac(house.getFrac())
                        .setPod(attrAddress.getPod() > 0 ? String.valueOf(attrAddress.getPod()) : null)
                        .setFloor(attrAddress.getFloor() > 0 ? String.valueOf(attrAddress.getFloor()) : null)
                        .setFlat(attrAddress.getFlat())
                        .setRoom(attrAddress.getRoom())
                        .setComment(attrAddress.getComment())
                        .build();

            ParameterIds parameterIds = ParameterIds.builder(house).build();
            // The pooled connection is closed by try-with-resources. A failure while loading
            // parameters is only logged, and the address is still formatted without them.
            try (Connection con = Setup.getSetup().getDBConnectionFromPool()) {
                addressStruct.setParamMap(new ParameterDao(con).getAddressParams(parameterIds));
            } catch (Exception ex) {
                LogManager.getLogger().error(ex);
            }
            // Fully qualified because this class shares its simple name with the formatter it
            // delegates to.
            return ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.getAddress(pattern, addressStruct);
        }
        return "";
    }

}
