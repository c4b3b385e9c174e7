/*
 * Serves address-directory searches and writes each match as a row under directory/table/data,
 * with the page attribute set on table. The mode parameter chooses the branch: "house" goes
 * through AddressManager, and "street" and "quarter" go through StreetDao and QuarterDao. The
 * street and quarter branches build their pattern with getMask and emit rows through toXml. Each
 * branch fills a SearchResult that already holds the requested page, and after the search reads
 * both the list and the page back from it.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.admin.bean.AddressHouse;
import seltevo.billing.server.admin.bean.AddressItem;
import seltevo.billing.server.admin.bean.AddressManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.server.bean.QuarterDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.StreetDao;

/**
 * Поиск элемента в справочнике адресов
 */
public class ActionSearchAddressDirectory extends ActionBase {
    @Override
    public void doAction() throws SQLException, BGException {
        // Read with a null default, so a request without mode falls to the BGMessageException at
        // the end instead of being treated as empty.
        String mode = getParameter("mode", null);

        if (mode != null) {
            Element directory = createElement(rootNode, "directory");
            Element table = createElement(directory, "table");
            Element data = createElement(table, "data");

            AddressManager addressManager = new AddressManager(con);

            // Normalised before comparison, so "Street " or "HOUSE" select the same branch as
            // "street" or "house"; any other value leaves the directory, table and data elements
            // empty.
            mode = mode.toLowerCase().trim();

            if (!"street".equals(mode) && !"quarter".equals(mode)) {
                if ("house".equals(mode)) {
                    int areaId = getIntParameter("areaId", -1);

                    int quarterId = getIntParameter("quarterId", -1);

                    int streetId = getIntParameter("streetId", -1);

                    SearchResult<AddressHouse> searchResult = new SearchResult<AddressHouse>();

                    searchResult.setPage(getPage());

                    // The -1 defaults for area, quarter and street ids are passed straight
                    // through, and the search text goes in raw, not through getMask.
                    addressManager.searchHouseList(searchResult, areaId, quarterId, streetId, getParameter("searchHouse"), true, true, true);

                    for (AddressHouse addressHouse : searchResult.getList()) {
                        Element row = createElement(data, "row");

                        row.setAttribute("id", String.valueOf(addressHouse.getId()));
                        row.setAttribute("area_id", String.valueOf(addressHouse.getAreaId()));
                        row.setAttribute("quarter_id", String.valueOf(addressHouse.getQuarterId()));
                        row.setAttribute("street_id", String.valueOf(addressHouse.getStreetId()));
                        row.setAttribute("house", addressHouse.getHouseFrac());
                        row.setAttribute("dt", TimeUtils.format(addressHouse.getDate(), "dd.MM.yyyy"));
                        row.setAttribute("comment", addressHouse.getComment());

                        AddressItem addressItem = null;

                        // Read again for every row. Submode 1 titles the row by quarter, 2 by
                        // area, and anything else, including the default 0, by street.
                        int submode = getIntParameter("submode", 0);

                        if (submode == 1) {
                            addressItem = addressHouse.getAddressQuarter();
                        } else if (submode == 2) {
                            addressItem = addressHouse.getAddressArea();
                        } else {
                            addressItem = addressHouse.getAddressStreet();
                        }

                        // Placeholders set first, so a row always has the three title attributes.
                        // The matching *_id attributes appear only when the item, city or country
                        // is present.
                        row.setAttribute("item_title", "-");
                        row.setAttribute("city_title", "-");
                        row.setAttribute("country_title", "-");

                        if (addressItem != null) {
                            row.setAttribute("item_title", addressItem.getTitle());
                            row.setAttribute("item_id", String.valueOf(addressItem.getId()));

                            City city = addressItem.getCity();

                            if (city != null) {
                                row.setAttribute("city_title", city.getTitle());
                                row.setAttribute("city_id", String.valueOf(city.getId()));

                                Country country = city.getCountry();

                                if (country != null) {
                                    row.setAttribute("country_title", country.getTitle());
                                    row.setAttribute("country_id", String.valueOf(country.getId()));
                                }
                            }
                        }
                    }
                    // Written after the loop from the SearchResult, which carries the page state
                    // the search returned.
                    setPageAttribute(table, searchResult.getPage());
                }
            } else {
                if ("street".equals(mode)) {
                    try (StreetDao streetDao = new StreetDao(con)) {
                        SearchResult<Street> searchResult = new SearchResult<>();
                        searchResult.setPage(getPage());

                        // A missing cityId goes in as -1. An empty or missing searchStreet text
                        // gives an empty mask.
                        streetDao.searchStreetList(searchResult,
                                getIntParameter("cityId", -1),
                                getMask("searchStreet"));

                        // Only id, the city's id and title are emitted here. A street or quarter
                        // whose getCity() is null would stop the forEach with a
                        // NullPointerException.
                        searchResult.getList().forEach(
                                item -> toXml(data, item.getId(), item.getCity().getId(), item.getTitle()));

                        setPageAttribute(table, searchResult.getPage());
                    }
                } else if ("quarter".equals(mode)) {
                    try (QuarterDao quarterDao = new QuarterDao(con)) {
                        SearchResult<Quarter> searchResult = new SearchResult<>();
                        searchResult.setPage(getPage());

                        quarterDao.searchQuarterList(searchResult,
                                getIntParameter("cityId", -1),
                                getMask("searchQuarter"));

                        searchResult.getList().forEach(
                                item -> toXml(data, item.getId(), item.getCity().getId(), item.getTitle()));

                        setPageAttribute(table, searchResult.getPage());
                    }
                }
            }
        } else {
            throw new BGMessageException("Parameter \"mode\" - not found!");
        }
    }

    /**
     * Получение маски поиска
     * @param name параметр
     * @return маска для поиска по шаблону
     */
    private String getMask(String name) {
        // Builds a LIKE-style pattern from the text parameter and its "<name>Mode" companion. For
        // "Lenin": mode null or "subs" gives "%Lenin%", "start" gives "Lenin%", "end" gives
        // "%Lenin", and any other mode gives "Lenin".
        StringBuilder mask = new StringBuilder();

        String searchText = getParameter(name);
        String searchMode = getParameter(name + "Mode");

        // Null or empty text returns "" with no wildcards, whatever the mode.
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
     * Конвертация в XML формат
     *
     * @param data        родительский тэг
     * @param id          id записи
     * @param cityId      id города
     * @param title       название записи
     */
    private void toXml(Element data, int id, int cityId, String title) {
        // Shared row layout for streets and quarters: id, city_id and title attributes on a new
        // row under data.
        Element row = createElement(data, "row");
        row.setAttribute("id", String.valueOf(id));
        row.setAttribute("city_id", String.valueOf(cityId));
        row.setAttribute("title", title);
    }
}
