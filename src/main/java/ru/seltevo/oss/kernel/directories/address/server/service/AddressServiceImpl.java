/*
 * Serves the address directory over a web service, covering countries, cities, areas, streets,
 * quarters and houses. Single reads, updates, deletes and unfiltered lists for the first five
 * types go through cached Directory objects. Filtered, masked or paged searches, houses and the
 * generic AddressEntityData editing go through per-type DAOs built on the service connection.
 * Extra per-record parameters are stored through ParameterDao, keyed by table name and record id,
 * and the expected parameter ids, titles and types come from Setup under "address.<type>". Postal
 * indexes and house coordinates each fall back through several sources, and init must run before
 * any other method because every field is null until then.
 */
package ru.seltevo.oss.kernel.directories.address.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.inpoint.GetIndexPoint;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityParam;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressPrefixSuffix;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseCoordinates;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseData;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.event.AreaModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.CityModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.CountryModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.HouseModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.QuarterModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.StreetModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;
import ru.seltevo.oss.kernel.directories.address.server.bean.AddressUtils;
import ru.seltevo.oss.kernel.directories.address.server.bean.AreaDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.CityDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.CountryDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseCoordinatesDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.ParameterDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.QuarterDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.StreetDao;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;

/**
 * @see AddressService
 *
 */
@WebService(endpointInterface = "ru.seltevo.oss.kernel.directories.address.common.service.AddressService")
public class AddressServiceImpl
        extends
            AbstractService
        implements
            AddressService {

    /**
     * Directory handles for the five non-house types, taken from the context with id 0; get,
     * update, delete and the plain list calls read and write through these.
     */
    private Directory<Country> countryDirectory;
    private Directory<City> cityDirectory;
    private Directory<Area> areaDirectory;
    private Directory<Street> streetDirectory;
    private Directory<Quarter> quarterDirectory;

    /**
     * Each DAO is built once in init on the connection returned by getConnection() at that moment;
     * houses have no Directory and use only houseDao.
     */
    private AreaDao areaDao;
    private CountryDao countryDao;
    private CityDao cityDao;
    private StreetDao streetDao;
    private QuarterDao quarterDao;
    private HouseDao houseDao;
    private ParameterDao parameterDao;

    /**
     * Runs once after construction through the PostConstruct hook; HouseCoordinatesDao is the only
     * DAO not created here, because saveCoordinates and getCoordinatesByHouse build a new one on
     * each call.
     */
    @PostConstruct
    protected void init()
            throws BGException {
        this.countryDirectory = this.context.getDirectory(Country.class, 0);
        this.cityDirectory = this.context.getDirectory(City.class, 0);
        this.areaDirectory = this.context.getDirectory(Area.class, 0);
        this.streetDirectory = this.context.getDirectory(Street.class, 0);
        this.quarterDirectory = this.context.getDirectory(Quarter.class, 0);

        this.countryDao = new CountryDao(getConnection());
        this.cityDao = new CityDao(getConnection());
        this.areaDao = new AreaDao(getConnection());
        this.streetDao = new StreetDao(getConnection());
        this.quarterDao = new QuarterDao(getConnection());
        this.houseDao = new HouseDao(getConnection());
        this.parameterDao = new ParameterDao(getConnection());
    }

    /**
     * Pure delegation to the cached directory; what comes back for an unknown id is decided by the
     * Directory, not here.
     */
    public Country countryGet(int countryId)
            throws BGException {
        return countryDirectory.get(countryId);
    }

    /**
     * Chooses between three paths: with no searchMode and no page it fills an unpaged list, from
     * the whole cache for a blank title or from a DAO title filter otherwise; any other
     * combination runs a masked search that fills the SearchResult in place.
     */
    public SearchResult<Country> searchCountryList(String title, String searchMode, Page page)
            throws BGException {
        final SearchResult<Country> searchResult = new SearchResult<>(page);
        if (searchMode == null && page == null) {
            if (Utils.isBlankString(title)) {
                searchResult.setList(countryDirectory.list());
            } else {
                searchResult.setList(countryDao.list(title));
            }
        } else {
            // The mask is built by getMask, so title "Ros" with mode null becomes "%Ros%", while a
            // null or empty title gives an empty mask.
            countryDao.searchCountryList(searchResult, getMask(title, searchMode));
        }

        return searchResult;
    }

    /**
     * The id is read back after update, so for a new country the caller receives whatever id the
     * directory left on the passed object.
     */
    public int countryUpdate(Country country)
            throws BGException {
        countryDirectory.update(country);
        return country.getId();
    }

    public void countryDelete(int countryId)
            throws BGException {
        countryDirectory.delete(countryId);
    }

    public City cityGet(int cityId)
            throws BGException {
        return cityDirectory.get(cityId);
    }

    /**
     * Same three-way choice as for countries; the whole cached list is used only when countryId is
     * 0 or negative and the title is blank, otherwise countryId is passed to the DAO as given.
     */
    public SearchResult<City> searchCityList(int countryId, String title, String searchMode, Page page)
            throws BGException {
        final SearchResult<City> searchResult = new SearchResult<>(page);
        if (searchMode == null && page == null) {
            if (countryId <= 0 && Utils.isBlankString(title)) {
                searchResult.setList(cityDirectory.list());
            } else {
                searchResult.setList(cityDao.list(countryId, title));
            }
        } else {
            cityDao.searchCityList(searchResult, countryId, getMask(title, searchMode));
        }
        return searchResult;
    }

    /**
     * Returns the id read from the object after the directory update, as for the other update
     * methods.
     */
    public int cityUpdate(City city)
            throws BGException {
        cityDirectory.update(city);
        return city.getId();
    }

    public void cityDelete(int cityId)
            throws BGException {
        cityDirectory.delete(cityId);
    }

    /**
     * Filters the cached list in memory; for countryId 0 or below the directory's own list is
     * returned as is, otherwise a new list built by Stream.toList, which cannot be modified.
     */
    public List<City> cityList(int countryId)
            throws BGException, BGException {
        List<City> cities = cityDirectory.list();
        return countryId > 0 ? cities.stream().filter(a -> a.getCountryId() == countryId).toList() : cities;
    }

    public Area areaGet(int areaId)
            throws BGException {
        return areaDirectory.get(areaId);
    }

    /**
     * Same scheme as searchCityList, with cityId as the parent filter.
     */
    public SearchResult<Area> searchAreaList(int cityId, String title, String searchMode, Page page)
            throws BGException {
        final SearchResult<Area> searchResult = new SearchResult<>(page);
        if (searchMode == null && page == null) {
            if (cityId <= 0 && Utils.isBlankString(title)) {
                searchResult.setList(areaDirectory.list());
            } else {
                searchResult.setList(areaDao.list(cityId, title));
            }
        } else {
            areaDao.searchAreaList(searchResult, cityId, getMask(title, searchMode));
        }
        return searchResult;
    }

    public int areaUpdate(Area area)
            throws BGException {
        areaDirectory.update(area);
        return area.getId();
    }

    public void areaDelete(int areaId)
            throws BGException {
        areaDirectory.delete(areaId);
    }

    /**
     * The filter compares the id of the City object embedded in each Area, so every cached area is
     * expected to carry its city.
     */
    public List<Area> areaList(int cityId)
            throws BGException, BGMessageException {
        List<Area> areas = areaDirectory.list();
        return cityId > 0 ? areas.stream().filter(a -> a.getCity().getId() == cityId).toList() : areas;
    }

    public Street streetGet(int streetId)
            throws BGException {
        return streetDirectory.get(streetId);
    }

    /**
     * Same scheme as searchCityList, with cityId as the parent filter.
     */
    public SearchResult<Street> searchStreetList(int cityId, String title, String searchMode, Page page)
            throws BGException {
        final SearchResult<Street> searchResult = new SearchResult<>(page);
        if (searchMode == null && page == null) {
            if (cityId <= 0 && Utils.isBlankString(title)) {
                searchResult.setList(streetDirectory.list());
            } else {
                searchResult.setList(streetDao.list(cityId, title));
            }
        } else {
            streetDao.searchStreetList(searchResult, cityId, getMask(title, searchMode));
        }
        return searchResult;
    }

    /**
     * The cache is used only when there is no filter at all and no page; any city id, street
     * title, city title or page sends the request to the DAO search.
     */
    @Override
    public List<Street> streetSearch(int cityId, String title, String cityTitle, Page page)
            throws BGException {
        if (cityId <= 0 && Utils.isBlankString(title) && Utils.isBlankString(cityTitle) && page == null) {
            return this.streetDirectory.list();
        }
        return streetDao.search(cityId, title, cityTitle, page);
    }

    /**
     * Returns the street id after the directory update.
     */
    public int streetUpdate(Street b)
            throws BGException {
        streetDirectory.update(b);
        return b.getId();
    }

    public void streetDelete(int streetId)
            throws BGException {
        streetDirectory.delete(streetId);
    }

    /**
     * In-memory filter on the embedded city id; a cityId of 0 or below returns the full cached
     * list.
     */
    public List<Street> streetList(int cityId)
            throws BGException, BGMessageException {
        List<Street> streets = streetDirectory.list();
        return cityId > 0 ? streets.stream().filter(a -> a.getCity().getId() == cityId).toList() : streets;
    }

    public Quarter quarterGet(int quarterId)
            throws BGException {
        return quarterDirectory.get(quarterId);
    }

    /**
     * Same scheme as searchCityList, with cityId as the parent filter.
     */
    public SearchResult<Quarter> searchQuarterList(int cityId, String title, String searchMode, Page page)
            throws BGException {
        final SearchResult<Quarter> searchResult = new SearchResult<>(page);
        if (searchMode == null && page == null) {
            if (cityId <= 0 && Utils.isBlankString(title)) {
                searchResult.setList(quarterDirectory.list());
            } else {
                searchResult.setList(quarterDao.list(cityId, title));
            }
        } else {
            quarterDao.searchQuarterList(searchResult, cityId, getMask(title, searchMode));
        }
        return searchResult;
    }

    /**
     * Returns the quarter id after the directory update.
     */
    public int quarterUpdate(Quarter b)
            throws BGException {
        quarterDirectory.update(b);
        return b.getId();
    }

    public void quarterDelete(int quarterId)
            throws BGException {
        quarterDirectory.delete(quarterId);
    }

    /**
     * In-memory filter on the embedded city id; a cityId of 0 or below returns the full cached
     * list.
     */
    public List<Quarter> quarterList(int cityId)
            throws BGException, BGMessageException {
        List<Quarter> quarters = quarterDirectory.list();
        return cityId > 0 ? quarters.stream().filter(a -> a.getCity().getId() == cityId).toList() : quarters;
    }

    /**
     * Finds a postal index in a fixed order: the index on the street record, then the street's
     * "boxIndexRange" parameter, then a single GetIndexPoint plugin, and returns null when none
     * gives a value.
     */
    public String postIndexGet(int streetId, String houseAndFrac, int house, String frac)
            throws BGException {
        // Only -1 short-circuits; other non-positive street ids still go on to the DAO lookups.
        if (streetId == -1) {
            return null;
        }
        // A street-level index wins over every house-level rule, so the house number is not even
        // parsed when the street has one.
        String index = streetDao.getPostIndex(streetId);
        if (!Utils.isEmptyString(index)) {
            return index;
        }

        // The combined text is parsed only when no positive house number was passed. Leading
        // digits become the number and the rest becomes frac, so "12b" gives 12 and "b". "12"
        // keeps the frac the caller passed, and "b12" yields no digits, so parseInt gives -1 and
        // the method returns null.
        if (houseAndFrac != null && house <= 0) {
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < houseAndFrac.length(); i++) {
                char ch = houseAndFrac.charAt(i);
                if (!Character.isDigit(ch)) {
                    frac = houseAndFrac.substring(i);
                    break;
                }
                str.append(ch);
            }
            house = Utils.parseInt(str.toString(), -1);
        }

        // Without a usable house number neither the range list nor the plugin is consulted.
        if (house < 1) {
            return null;
        }

        // The parameter holds ";"-separated entries of the form "index:houses", where the houses
        // part is a comma list. Example "123456:1-10,15b;654321:*" with house 15 and frac "b":
        // range 1-10 fails, "15b" matches exactly, so 123456 is returned. The first matching token
        // in string order wins.
        String boxIndexRange =
                parameterDao.getAddressParam("address_street", streetId, "boxIndexRange");
        // searching by list of boxIndexRange
        if (!Utils.isEmptyString(boxIndexRange)) {
            for (String tokens : boxIndexRange.split(";")) {
                String[] indexData = tokens.split(":");
                // An entry must split into exactly two parts and its index must be exactly six
                // digits, otherwise it is skipped without error.
                if (indexData.length == 2 && indexData[0].matches("^\\d{6}$")) {
                    for (String houseToken : indexData[1].split(",")) {
                        // "*" matches any house; otherwise the token must equal the number
                        // followed by the fraction text, so "15" does not match house 15 with frac
                        // "b".
                        if ("*".equals(houseToken)
                                || houseToken.equals(String.valueOf(house).concat(frac != null ? frac : ""))) {
                            return indexData[0];
                        }
                        // Tokens like "5-20" are inclusive ranges, and "5-" is open-ended: split
                        // drops the trailing empty string, so range has length 1 and rangeStop
                        // becomes -1, meaning no upper limit. A start of 0, as in "0-5", fails the
                        // rangeStart > 0 test and never matches.
                        if (houseToken.matches("^\\d+\\-(\\d+)?$")) {
                            String[] range = houseToken.split("-");
                            int rangeStart = Utils.parseInt(range[0], -1);
                            int rangeStop = range.length > 1 ? Utils.parseInt(range[1], -1) : -1;
                            if ((rangeStart == -1 || rangeStart > 0 && rangeStart <= house)
                                    && (rangeStop == -1 || rangeStop > 0 && house <= rangeStop)) {
                                return indexData[0];
                            }
                        }
                    }
                }
            }
        }

        // searching by plugin
        Collection<GetIndexPoint> points =
                BGPluginManagerServer.getManager().getInvokeables(GetIndexPoint.class, true);
        // A configuration with two or more plugins is rejected with an error; with none, the
        // plugin step is skipped and null results.
        if (points.size() > 1) {
            throw new BGMessageException("Более одного плагина подключено к интерфейсу выдачи индекса дома");
        }

        GetIndexPoint finder = null;
        if (points.size() == 1) {
            finder = points.iterator().next();
        }

        if (finder != null) {
            // The plugin gets the house number and fraction after the parsing above, and an empty
            // or null answer falls through to null.
            index = finder.getIndex(getConnection(), getLogger(), streetId, house, frac);
            if (!Utils.isEmptyString(index)) {
                return index;
            }
        }

        return null;
    }

    /**
     * Read straight from the DAO on each call; houses are not cached.
     */
    public House houseGet(int id)
            throws BGException {
        return houseDao.get(id);
    }

    /**
     * Builds house details from the DAO record plus extra parameters. The ids to show come from
     * the Setup list "address.<house type>"; "floorRange" and "entranceRange" fill dedicated
     * fields, and every other id becomes a KeyValue keyed by its configured ".title" (or "") with
     * the stored value (or ""), in the order of the configured list.
     */
    @Override
    public HouseData houseDataGet(int id)
            throws BGException {
        HouseData houseData = new HouseData(houseDao.get(id));

        Setup setup = Setup.getSetup();
        String paramString = "address." + AddressEntityType.HOUSE.getType();
        List<String> paramList = Utils.toList(setup.get(paramString, null));
        // Stored parameters whose id is not in the configured list are read but not returned.
        Map<String, String> paramMap = parameterDao.getAddressParams(AddressEntityType.HOUSE.getTableName(), id);
        List<KeyValue> configParams = new ArrayList<>();
        for (String str : paramList) {
            if ("floorRange".equals(str)) {
                houseData.setFloorRange(paramMap.getOrDefault(str, ""));
            } else if ("entranceRange".equals(str)) {
                houseData.setEntranceRange(paramMap.getOrDefault(str, ""));
            } else {
                configParams
                        .add(new KeyValue(setup.get(paramString + "." + str + ".title", ""), paramMap.getOrDefault(str, "")));
            }
        }
        houseData.setParams(configParams);
        return houseData;
    }

    /**
     * All filters and the page go to the DAO unchanged.
     */
    public List<House> houseList(int cityId, int areaId, int streetId, int quarterId, int house, String frac, Page page)
            throws BGException {
        return houseDao.list(cityId, areaId, streetId, quarterId, house, frac, page);
    }

    @Override
    public int houseUpdate(House house)
            throws BGException {
        houseDao.update(house);
        return house.getId();
    }

    public void houseDelete(int id)
            throws BGException {
        houseDao.delete(id);
    }

    /**
     * Produces the formatted address variants for one address attribute. Key "0" always comes
     * first with the default format, followed by one entry per key from the Setup list
     * "addrs.format.list". The passed attrAddress is mutated through setFormatKey and keeps the
     * last key used after return.
     */
    @Override
    public List<KeyValue> addressFormat(EntityAttrAddress attrAddress, EntityType entityType)
            throws BGException {
        final List<KeyValue> result = new ArrayList<>();
        final Setup setup = context.getSetup();

        AddressUtils addressUtils = new AddressUtils(context);

        House house = houseGet(attrAddress.getHouseId());
        attrAddress.setFormatKey(String.valueOf(0));
        result.add(new KeyValue(String.valueOf(0), addressUtils.getAddress(setup, house, attrAddress)));

        // The list is trimmed and split on ";", and the surviving keys keep that order in the
        // result.
        String sortOrder = setup.get("addrs.format.list", null);
        if (sortOrder != null) {
            String[] sortOrderValues = sortOrder.trim().split(";");
            String cp = "cp" + attrAddress.getEntitySpecAttrId();
            String op = "op" + attrAddress.getEntitySpecAttrId();
            for (String item : sortOrderValues) {
                // Keys starting with "cp" are kept only when they equal "cp"+specAttrId and the
                // type is not OBJECT_PARAMETER, and "op" keys likewise with CONTRACT_PARAMETER;
                // other keys are always kept. Example: spec attribute 7, list "cp7;op7;cp3;full",
                // type CONTRACT_PARAMETER gives keys 0, cp7 and full.
                if ((item.startsWith("cp") && (entityType == EntityType.OBJECT_PARAMETER || !item.equals(cp)))
                        || (item.startsWith("op") && (entityType == EntityType.CONTRACT_PARAMETER || !item.equals(op)))) {
                    continue;
                }

                attrAddress.setFormatKey(item);
                // Later entries get an empty title when no house was found for the attribute's
                // house id.
                String title = house != null ? addressUtils.getAddress(setup, house, attrAddress) : "";

                result.add(new KeyValue(item, title));
            }
        }
        return result;
    }

    /**
     * Turns search text into a LIKE pattern with % wildcards. Mode null or "subs" wraps both
     * sides, "start" adds only a trailing % for a prefix match, and "end" adds only a leading %
     * for a suffix match. Any other mode leaves the text bare, and null or empty text gives "".
     * Example: "Len" with "start" gives "Len%".
     */
    private String getMask(String searchText, String searchMode) {
        StringBuilder mask = new StringBuilder();
        if (searchText != null && !searchText.isEmpty()) {
            if (searchMode == null || "subs".equals(searchMode)
                    || "end".equals(searchMode)) {
                mask.append('%');
            }
            mask.append(searchText);
            if (searchMode == null || "subs".equals(searchMode)
                    || "start".equals(searchMode)) {
                mask.append('%');
            }
        }
        return mask.toString();
    }

    /**
     * Variant of postIndexGet that skips the boxIndexRange parameter and returns "" instead of
     * null when nothing is found; after the street index, only the plugin is asked.
     */
    @Override
    public String houseIndexGet(int streetId, String houseAndFrac, int house, String frac)
            throws BGException, BGMessageException {
        if (streetId == -1) {
            return "";
        }
        String index = streetDao.getPostIndex(streetId);
        if (!Utils.isEmptyString(index)) {
            return index;
        }
        // The same rule applies as in postIndexGet: more than one GetIndexPoint plugin is an
        // error.
        Collection<GetIndexPoint> points = BGPluginManagerServer.getManager().getInvokeables(GetIndexPoint.class, true);
        if (points.size() > 1) {
            throw new BGMessageException("Более одного плагина подключено к интерфейсу выдачи индекса дома");
        }
        GetIndexPoint finder = null;
        if (points.size() == 1) {
            finder = points.iterator().next();
        }
        if (finder != null) {
            int houseNumber = -1;
            String houseFrac = null;
            // Parsing happens whenever text is given, but explicit values win. house > 0 and
            // non-null frac override the parsed ones, so "7b" with house 0 and frac null gives 7
            // and "b". Text without leading digits parses to 0 here, not -1.
            if (houseAndFrac != null) {
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < houseAndFrac.length(); i++) {
                    char ch = houseAndFrac.charAt(i);
                    if (!Character.isDigit(ch)) {
                        houseFrac = houseAndFrac.substring(i);
                        break;
                    }
                    str.append(ch);
                }
                houseNumber = Utils.parseInt(str.toString(), 0);
            }
            house = house > 0 ? house : houseNumber;
            frac = frac != null ? frac : houseFrac;
            index = finder.getIndex(getConnection(), getLogger(), streetId, house, frac);
            if (!Utils.isEmptyString(index)) {
                return index;
            }
        }
        return "";
    }

    /**
     * Rejects a null type, null list or record id below 1. Each parameter is then written
     * separately; a failure on one is logged and the remaining parameters are still written, so
     * the call can succeed with only part of the list stored.
     */
    public void extraParamsUpdate(AddressEntityType addressEntityType, int recordId, List<KeyValue> params)
            throws BGException, BGMessageException {
        if (addressEntityType == null || recordId < 1 || params == null) {
            throw new BGIllegalArgumentException();
        }
        String tableId = addressEntityType.getTableName();
        params.forEach(a -> {
            try {
                parameterDao.updateAddressParams(tableId, recordId, a.getKey(), a.getValue());
            } catch (Exception ex) {
                getLogger().error(ex);
            }
        });
    }

    /**
     * Loads one address record in the generic editing form. The switch keeps the DAO result as
     * Object and the instanceof checks below pick out the title and prefix/suffix. A type not
     * listed, or a DAO result that is not an IdTitle, leaves the title unset; configured extra
     * parameters are then appended.
     */
    public AddressEntityData addressEntityDataGet(AddressEntityType addressEntityType, int recordId)
            throws BGException, BGMessageException {
        Objects.requireNonNull(addressEntityType);

        AddressEntityData addressEntityData = new AddressEntityData();
        addressEntityData.setAddressEntityType(addressEntityType);
        addressEntityData.setRecordId(recordId);

        Object title = null;
        switch (addressEntityType) {
            case COUNTRY ->
                title = countryDao.get(recordId);
            case CITY ->
                title = cityDao.get(recordId);
            case STREET ->
                title = streetDao.get(recordId);
            case AREA ->
                title = areaDao.get(recordId);
            case QUARTER ->
                title = quarterDao.get(recordId);
            case HOUSE -> {
                House house = houseDao.get(recordId);
                if (house != null) {
                    // For a house the title is its house-and-fraction text; the id 0 here is not
                    // used, because only the title is read below.
                    title = new IdTitle(0, house.getHouseFrac());
                    addressEntityData.addEntityParameter("postIndex", house.getPostIndex());
                    // Area, quarter and amount are sent as strings; addressEntityDataUpdate reads
                    // them back with parseInt and default 0.
                    addressEntityData.addEntityParameter("areaId", String.valueOf(house.getArea().getId()));
                    addressEntityData.addEntityParameter("quarterId", String.valueOf(house.getQuarter().getId()));
                    addressEntityData.addEntityParameter("amount", String.valueOf(house.getAmount()));
                    addressEntityData.addEntityParameter("comment", house.getComment());

                    // Only coordinates already stored are included; this path does not ask the gar
                    // plugin, unlike searchCoordinatesByHouseId.
                    HouseCoordinates coordinates = getCoordinatesByHouse(recordId);
                    if (coordinates != null) {
                        addressEntityData.addEntityParameter("latitude", String.valueOf(coordinates.getLatitude()));
                        addressEntityData.addEntityParameter("longitude",
                                String.valueOf(coordinates.getLongitude()));
                    }
                }
            }
            default -> {
            }
        }
        // Null titles, prefixes and suffixes are sent as empty strings.
        if (title instanceof IdTitle) {
            addressEntityData.setTitle(((IdTitle) title).getTitle() != null ? ((IdTitle) title).getTitle() : "");
        }
        if (title instanceof AddressPrefixSuffix) {
            addressEntityData.setTitlePrefix(
                    ((AddressPrefixSuffix) title).getTitlePrefix() != null ? ((AddressPrefixSuffix) title).getTitlePrefix() : "");
            addressEntityData.setTitleSuffix(
                    ((AddressPrefixSuffix) title).getTitleSuffix() != null ? ((AddressPrefixSuffix) title).getTitleSuffix() : "");
        }

        loadAddressEntityParams(addressEntityData);
        return addressEntityData;
    }

    /**
     * For each id in the Setup list "address.<type>" it creates a parameter with the configured
     * ".title" and ".type" (null when absent) and the stored value (or ""). These are appended to
     * the list returned by getConfigParams.
     */
    private void loadAddressEntityParams(AddressEntityData addressEntityData) {
        Setup setup = Setup.getSetup();
        AddressEntityType entityType = addressEntityData.getAddressEntityType();
        String paramString = "address." + entityType.getType();
        List<String> paramList = Utils.toList(setup.get(paramString, null));
        Map<String, String> paramMap =
                parameterDao.getAddressParams(entityType.getTableName(), addressEntityData.getRecordId());
        List<AddressEntityParam> configParams = addressEntityData.getConfigParams();
        for (String str : paramList) {
            AddressEntityParam param = new AddressEntityParam();
            param.setId(str);
            param.setTitle(setup.get(paramString + "." + str + ".title", null));
            param.setType(setup.get(paramString + "." + str + ".type", null));
            param.setValue(paramMap.getOrDefault(str, ""));
            configParams.add(param);
        }
    }

    /**
     * Creates or updates one record of the given type. A positive record id loads the old record
     * and copies it with from; otherwise a new one is built under parentId. Fields are set, the
     * DAO saves the record, and the resulting id is written back before extra parameters are
     * stored. A ModifiedEvent then goes out with the old value (null on create) and the new one.
     */
    public void addressEntityDataUpdate(AddressEntityData addressEntityData)
            throws BGException, BGMessageException {
        Objects.requireNonNull(addressEntityData);

        Setup setup = Setup.getSetup();

        switch (addressEntityData.getAddressEntityType()) {
            case COUNTRY -> {
                Country oldCountry = null;
                Country newCountry = null;
                if (addressEntityData.getRecordId() > 0) {
                    oldCountry = countryDao.get(addressEntityData.getRecordId());
                    newCountry = Country.from(oldCountry);
                } else {
                    newCountry = new Country();
                }
                newCountry.setTitle(addressEntityData.getTitle());
                countryDao.update(newCountry);
                // The id must be copied back before updateAddressParams, or parameters of a new
                // record would be written under record id 0 or below.
                addressEntityData.setRecordId(newCountry.getId());
                updateAddressParams(addressEntityData, parameterDao);

                EventProcessor.getInstance().publish(new CountryModifiedEvent(0, userId, oldCountry, newCountry));
            }
            case CITY -> {
                City oldCity = null;
                City newCity = null;
                if (addressEntityData.getRecordId() > 0) {
                    oldCity = cityDao.get(addressEntityData.getRecordId());
                    newCity = City.from(oldCity);
                } else {
                    // A new city takes its country from parentId; the other types below take their
                    // city, or for houses the street, the same way.
                    newCity = City.builder().setCountryId(addressEntityData.getParentId()).build();
                }
                // Every saved city gets position index 1, including existing ones.
                newCity.setPositionIndex(1);
                // Null prefixes and suffixes become "" for cities and streets, while areas and
                // quarters store them as passed.
                newCity.setTitlePrefix(Utils.maskNull(addressEntityData.getTitlePrefix(), ""));
                newCity.setTitle(addressEntityData.getTitle());
                newCity.setTitleSuffix(Utils.maskNull(addressEntityData.getTitleSuffix(), ""));
                cityDao.update(newCity);
                addressEntityData.setRecordId(newCity.getId());
                updateAddressParams(addressEntityData, parameterDao);

                EventProcessor.getInstance().publish(new CityModifiedEvent(0, userId, oldCity, newCity));
                // After the event, the entity-side hook is told about the changed city; street,
                // area and quarter do the same, houses do not.
                ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.onUpdateAddressCity(setup, newCity.getId());
            }
            case STREET -> {
                Street oldStreet = null;
                Street newStreet = null;
                if (addressEntityData.getRecordId() > 0) {
                    oldStreet = streetDao.get(addressEntityData.getRecordId());
                    newStreet = Street.from(oldStreet);
                } else {
                    newStreet = Street.builder().setCityId(addressEntityData.getParentId()).build();
                }
                newStreet.setTitlePrefix(Utils.maskNull(addressEntityData.getTitlePrefix(), ""));
                newStreet.setTitle(addressEntityData.getTitle());
                newStreet.setTitleSuffix(Utils.maskNull(addressEntityData.getTitleSuffix(), ""));
                streetDao.update(newStreet);
                addressEntityData.setRecordId(newStreet.getId());
                updateAddressParams(addressEntityData, parameterDao);

                EventProcessor.getInstance().publish(new StreetModifiedEvent(0, userId, oldStreet, newStreet));
                ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.onUpdateAddressStreet(setup, newStreet.getId());
            }
            case AREA -> {
                Area oldArea = null;
                Area newArea = null;
                if (addressEntityData.getRecordId() > 0) {
                    oldArea = areaDao.get(addressEntityData.getRecordId());
                    newArea = Area.from(oldArea);
                } else {
                    newArea = Area.builder().setCityId(addressEntityData.getParentId()).build();
                }
                newArea.setTitlePrefix(addressEntityData.getTitlePrefix());
                newArea.setTitle(addressEntityData.getTitle());
                newArea.setTitleSuffix(addressEntityData.getTitleSuffix());
                areaDao.update(newArea);
                addressEntityData.setRecordId(newArea.getId());
                updateAddressParams(addressEntityData, parameterDao);

                EventProcessor.getInstance().publish(new AreaModifiedEvent(0, userId, oldArea, newArea));
                ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.onUpdateAddressArea(setup, newArea.getId());
            }
            case QUARTER -> {
                Quarter oldQuarter = null;
                Quarter newQuarter = null;
                if (addressEntityData.getRecordId() > 0) {
                    oldQuarter = quarterDao.get(addressEntityData.getRecordId());
                    newQuarter = Quarter.from(oldQuarter);
                } else {
                    newQuarter = Quarter.builder().setCityId(addressEntityData.getParentId()).build();
                }
                newQuarter.setTitlePrefix(addressEntityData.getTitlePrefix());
                newQuarter.setTitle(addressEntityData.getTitle());
                newQuarter.setTitleSuffix(addressEntityData.getTitleSuffix());
                quarterDao.update(newQuarter);
                addressEntityData.setRecordId(newQuarter.getId());
                updateAddressParams(addressEntityData, parameterDao);

                EventProcessor.getInstance().publish(new QuarterModifiedEvent(0, userId, oldQuarter, newQuarter));
                ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.onUpdateAddressQuarter(setup,
                        newQuarter.getId());
            }
            case HOUSE -> {
                House oldHouse = null;
                House newHouse = null;
                if (addressEntityData.getRecordId() > 0) {
                    oldHouse = houseDao.get(addressEntityData.getRecordId());
                    newHouse = House.from(oldHouse);
                } else {
                    newHouse = House.builder()
                            .setStreet(IdTitle.IdTitleBuilder.get().setId(addressEntityData.getParentId()).build())
                            .build();
                }

                // Area and quarter ids are parsed with default 0, so a missing value links the
                // house to id 0.
                int areaId = Utils.parseInt(addressEntityData.getEntityParameter("areaId"), 0);
                int quarterId = Utils.parseInt(addressEntityData.getEntityParameter("quarterId"), 0);

                // The edit form's title carries the combined house number and fraction text, which
                // the house setter receives whole.
                newHouse.setHouseAndFrac(addressEntityData.getTitle());
                newHouse.setPostIndex(addressEntityData.getEntityParameter("postIndex"));
                newHouse.setAmount(Utils.parseInt(addressEntityData.getEntityParameter("amount"), 0));
                newHouse.setArea(IdTitle.IdTitleBuilder.get().setId(areaId).build());
                newHouse.setQuarter(IdTitle.IdTitleBuilder.get().setId(quarterId).build());
                newHouse.setComment(addressEntityData.getEntityParameter("comment"));
                newHouse.setCityId(Utils.parseInt(addressEntityData.getEntityParameter("cityId")));
                houseDao.update(newHouse);
                addressEntityData.setRecordId(newHouse.getId());

                // Coordinates are saved only when both parse to values above zero; otherwise
                // stored coordinates are left as they were, and saveCoordinates is never reached
                // with values it would reject.
                double latitude = Utils.parseDouble(addressEntityData.getEntityParameter("latitude"), 0.0);
                double longitude = Utils.parseDouble(addressEntityData.getEntityParameter("longitude"), 0.0);
                if (latitude > 0 && longitude > 0) {
                    saveCoordinates(new HouseCoordinates(addressEntityData.getRecordId(), latitude, longitude));
                }
                updateAddressParams(addressEntityData, parameterDao);

                EventProcessor.getInstance().publish(new HouseModifiedEvent(0, userId, oldHouse, newHouse));
            }
            default -> {
            }
        }
    }

    /**
     * Writes every config parameter of the record under its table name and current id. Any DAO
     * exception stops the loop and reaches the caller, unlike extraParamsUpdate.
     */
    private void updateAddressParams(AddressEntityData addressEntityData, ParameterDao parameterDao)
            throws BGException {
        for (AddressEntityParam param : addressEntityData.getConfigParams()) {
            parameterDao.updateAddressParams(addressEntityData.getAddressEntityType().getTableName(),
                    addressEntityData.getRecordId(), param.getId(), param.getValue());
        }
    }

    /**
     * Deletes a record only when nothing depends on it. A country needs no cities; a city needs no
     * areas, quarters or streets, checked in that order; a street, area or quarter needs no
     * houses. Extra parameters are removed before the record, HOUSE and any other type do nothing,
     * and a null type fails at the switch.
     */
    public void addressEntityDataDelete(AddressEntityType addressEntityType, int recordId)
            throws BGException, BGMessageException {
        switch (addressEntityType) {
            case COUNTRY -> {
                // Any dependent record aborts with a BGMessageException before anything is
                // deleted.
                if (cityDao.countryCityCount(recordId) > 0) {
                    throw new BGMessageException(
                            "Удаление не возможно, есть города, использующие этот параметр. Удалите сначала их.");
                }
                parameterDao.deleteExctraAddressParams(addressEntityType.getTableName(), Arrays.asList(recordId), null);
                countryDao.delete(recordId);
            }
            case CITY -> {
                if (areaDao.cityAreaCount(recordId) > 0) {
                    throw new BGMessageException(
                            "Удаление не возможно, есть районы, использующие этот параметр. Удалите сначала их.");
                }
                if (quarterDao.cityQuarterCount(recordId) > 0) {
                    throw new BGMessageException(
                            "Удаление не возможно, есть кварталы, использующие этот параметр. Удалите сначала их.");
                }
                if (streetDao.cityStreetCount(recordId) > 0) {
                    throw new BGMessageException(
                            "Удаление не возможно, есть улицы, использующие этот параметр. Удалите сначала их.");
                }
                parameterDao.deleteExctraAddressParams(addressEntityType.getTableName(), Arrays.asList(recordId), null);
                cityDao.delete(recordId);
            }
            case STREET -> {
                if (houseDao.streetHouseCount(recordId) > 0) {
                    throw new BGMessageException(
                            "Удаление не возможно, есть дома, использующие этот параметр. Удалите сначала их.");
                }
                parameterDao.deleteExctraAddressParams(addressEntityType.getTableName(), Arrays.asList(recordId), null);
                streetDao.delete(recordId);
            }
            case AREA -> {
                if (houseDao.areaHouseCount(recordId) > 0) {
                    throw new BGMessageException(
                            "Удаление не возможно, есть дома, использующие этот параметр. Удалите сначала их.");
                }
                parameterDao.deleteExctraAddressParams(addressEntityType.getTableName(), Arrays.asList(recordId), null);
                areaDao.delete(recordId);
            }
            case QUARTER -> {
                if (houseDao.quarterHouseCount(recordId) > 0) {
                    throw new BGMessageException(
                            "Удаление не возможно, есть дома, использующие этот параметр. Удалите сначала их.");
                }
                parameterDao.deleteExctraAddressParams(addressEntityType.getTableName(), Arrays.asList(recordId), null);
                quarterDao.delete(recordId);
            }
            default -> {
            }
        }
    }

    /**
     * Imports text data under a parent record. The mode code selects the type, and id is the
     * parent. Cities link through "country_id", streets, areas and quarters through "cityid", and
     * houses go to "address_house". A non-positive id, an unknown code, or COUNTRY returns
     * silently.
     */
    public void addressImport(int mode, int id, String data)
            throws BGException, BGMessageException {
        if (id < 1) {
            return;
        }
        Optional<AddressEntityType> addressEntityType = AddressEntityType.getAddressEntityTypeByCode(mode);
        if (addressEntityType.isEmpty()) {
            return;
        }
        String table = addressEntityType.map(a -> a.getTableName()).orElse(null);
        Connection con = getConnection();
        switch (addressEntityType.get()) {
            case CITY ->
                ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.importData(con, table, "country_id", id, data);
            case STREET, AREA, QUARTER ->
                ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.importData(con, table, "cityid", id, data);
            case HOUSE ->
                ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.importHouseData(con, "address_house", id, data);
            default -> {
                // do nothing
            }
        }
    }

    /**
     * Returns id/title pairs for pickers. Countries ignore parentId, the other listed types are
     * filtered by it, and HOUSE or any other type gives an empty list.
     */
    public List<IdTitle> addressEntityItems(AddressEntityType addressEntityType, int parentId)
            throws BGException, BGMessageException {
        Objects.requireNonNull(addressEntityType);

        List<IdTitle> list;
        switch (addressEntityType) {
            case COUNTRY ->
                list = countryDao.list().stream().map(IdTitle::toIdTitle).toList();
            case CITY ->
                list = cityDao.list(parentId).stream().map(IdTitle::toIdTitle).toList();
            case STREET ->
                list = streetDao.list(parentId).stream().map(IdTitle::toIdTitle).toList();
            case AREA ->
                list = areaDao.list(parentId).stream().map(IdTitle::toIdTitle).toList();
            case QUARTER ->
                list = quarterDao.list(parentId).stream().map(IdTitle::toIdTitle).toList();
            default ->
                list = new ArrayList<>();
        }

        return list;
    }

    /**
     * True when the module cache holds an installed module under that name.
     */
    public boolean checkGarPluginInstalled()
            throws BGException, BGMessageException {
        return ModuleCache.getInstance().getInstalledModule("ru.seltevo.bgbilling.plugins.gar") != null;
    }

    /**
     * Validation comes before storage: the house id must be positive and both coordinates strictly
     * above zero. For example 55.7 and 37.6 pass, but a latitude of -33.9 or a longitude of 0.0
     * throws.
     */
    public void saveCoordinates(HouseCoordinates houseCoordinates)
            throws BGException, BGMessageException {
        if (houseCoordinates.getHouseId() <= 0) {
            throw new BGException("Не указан id дома для сохранения координат");
        }
        if (houseCoordinates.getLatitude() <= 0.0 || houseCoordinates.getLongitude() <= 0.0) {
            throw new BGException("Не корректно указаны или отсутствуют координаты для houseId="
                    + houseCoordinates.getHouseId());
        }

        // A fresh DAO is built on the current connection for each save.
        new HouseCoordinatesDao(getConnection()).save(houseCoordinates);
    }

    public HouseCoordinates getCoordinatesByHouse(int houseId)
            throws BGException, BGMessageException {
        return new HouseCoordinatesDao(getConnection()).getCoordinatesByHouseId(houseId);
    }

    /**
     * Stored coordinates are returned first. Otherwise the gar plugin must be installed, and its
     * service is looked up by class name and plugin id. getCoordinatesByAddress(int) is invoked by
     * reflection, and its JSON string is parsed, saved and returned.
     */
    public HouseCoordinates searchCoordinatesByHouseId(int houseId)
            throws BGException, BGMessageException {

        HouseCoordinates coordinates = getCoordinatesByHouse(houseId);
        if (coordinates != null) {
            return coordinates;
        }

        BGInstalledModule garPlugin =
                ModuleCache.getInstance().getInstalledModule("ru.seltevo.bgbilling.plugins.gar");
        if (garPlugin == null) {
            // Reached only when no coordinates are stored for the house.
            throw new BGException("Не установлен плагин ГАР");
        }

        try {
            // Reflection keeps this class free of a compile-time link to the plugin; the interface
            // is loaded by name, and the method is found on the runtime class of the returned
            // service.
            Object garServiceImpl = context
                    .getService(Class.forName("ru.seltevo.bgbilling.plugins.gar.common.service.GarService"), garPlugin.getId());

            // The cast requires the plugin method to return a String holding a JSON object.
            String result = (String) garServiceImpl.getClass().getMethod("getCoordinatesByAddress", int.class)
                    .invoke(garServiceImpl, houseId);
            JSONObject json = new JSONObject(result);
            // Absent keys default to 0.0, which fails the positivity test in
            // saveCoordinates, so nothing is stored for them.
            coordinates = new HouseCoordinates(houseId, json.optDouble("latitude", 0.0), json.optDouble("longitude", 0.0));
            // A BGException from saveCoordinates is not caught by the clauses below, so a missing
            // or non-positive coordinate reaches the caller as an exception rather than as a
            // return value.
            saveCoordinates(coordinates);
            return coordinates;
        } catch (InvocationTargetException ite) {
            // The plugin's own exception is unwrapped so the caller sees its message instead of
            // the reflection wrapper.
            throw new BGException(ite.getTargetException().getMessage());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            // Lookup failures for the class or method, or access errors, are wrapped as
            // BGException.
            throw new BGException(e);
        }
    }

}
