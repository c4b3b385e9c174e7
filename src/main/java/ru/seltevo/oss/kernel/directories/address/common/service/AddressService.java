/*
 * SOAP web service contract for the address directory, published through JAX-WS. Each method
 * becomes an operation and each @WebParam name becomes an element name on the wire, so renaming
 * one changes what clients must send. Countries, cities, areas, streets and quarters each get a
 * read by id, a paged search, an update returning an int and a delete; houses get a read, a
 * filtered list, an update and a delete. Further operations cover post indexes, address
 * formatting, per-entity extra data, import and house coordinates, and every method declares
 * BGException and BGMessageException. Street names this interface as its directory service class.
 */
package ru.seltevo.oss.kernel.directories.address.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseCoordinates;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseData;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;

@WebService
@XmlSeeAlso({KeyValue.class})
public interface AddressService {

    Country countryGet(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    // searchMode is a plain string and the contract names no allowed values for it. Page carries
    // the paging request, and SearchResult wraps the matches.
    SearchResult<Country> searchCountryList(@WebParam(name = "title") String title,
                                            @WebParam(name = "searchMode") String searchMode,
                                            @WebParam(name = "page") Page page)
            throws BGException, BGMessageException;

    int countryUpdate(@WebParam(name = "country") Country country)
            throws BGException, BGMessageException;

    void countryDelete(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    City cityGet(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    // Cities are filtered by country id; the area, street and quarter searches below take a city
    // id instead.
    SearchResult<City> searchCityList(@WebParam(name = "countryId") int countryId,
                                      @WebParam(name = "title") String title,
                                      @WebParam(name = "searchMode") String searchMode,
                                      @WebParam(name = "page") Page page)
            throws BGException, BGMessageException;

    int cityUpdate(@WebParam(name = "city") City city)
            throws BGException, BGMessageException;

    void cityDelete(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    // Takes only the country id, with no title filter and no Page.
    List<City> cityList(@WebParam(name = "countryId") int countryId)
            throws BGException, BGMessageException;

    Area areaGet(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    SearchResult<Area> searchAreaList(@WebParam(name = "cityId") int cityId,
                                      @WebParam(name = "title") String title,
                                      @WebParam(name = "searchMode") String searchMode,
                                      @WebParam(name = "page") Page page)
            throws BGException, BGMessageException;

    int areaUpdate(@WebParam(name = "area") Area area)
            throws BGException, BGMessageException;

    void areaDelete(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    List<Area> areaList(@WebParam(name = "cityId") int cityId)
            throws BGException, BGMessageException;

    Street streetGet(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    SearchResult<Street> searchStreetList(@WebParam(name = "cityId") int cityId,
                                          @WebParam(name = "title") String title,
                                          @WebParam(name = "searchMode") String searchMode,
                                          @WebParam(name = "page") Page page)
            throws BGException, BGMessageException;

    // Unlike searchStreetList, it takes a city title as well as the city id, has no searchMode and
    // returns a plain List instead of a SearchResult.
    List<Street> streetSearch(@WebParam(name = "cityId") int cityId,
                              @WebParam(name = "title") String title,
                              @WebParam(name = "cityTitle") String cityTitle,
                              @WebParam(name = "page") Page page)
            throws BGException, BGMessageException;

    int streetUpdate(@WebParam(name = "street") Street street)
            throws BGException, BGMessageException;

    void streetDelete(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    List<Street> streetList(@WebParam(name = "cityId") int cityId)
            throws BGException, BGMessageException;

    Quarter quarterGet(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    SearchResult<Quarter> searchQuarterList(@WebParam(name = "cityId") int cityId,
                                            @WebParam(name = "title") String title,
                                            @WebParam(name = "searchMode") String searchMode,
                                            @WebParam(name = "page") Page page)
            throws BGException, BGMessageException;

    int quarterUpdate(@WebParam(name = "quarter") Quarter quarter)
            throws BGException, BGMessageException;

    void quarterDelete(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    List<Quarter> quarterList(@WebParam(name = "cityId") int cityId)
            throws BGException, BGMessageException;

    // Takes the house both as one houseAndFrac string and as a separate number and fraction.
    // houseIndexGet below has the same parameters and return type.
    String postIndexGet(@WebParam(name = "streetId") int streetId,
                        @WebParam(name = "houseAndFrac") String houseAndFrac,
                        @WebParam(name = "house") int house,
                        @WebParam(name = "frac") String frac)
            throws BGException, BGMessageException;

    House houseGet(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    // Keyed by the same house id as houseGet, but returns HouseData instead of House.
    HouseData houseDataGet(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    // Combines city, area, street, quarter, house number and fraction filters with a Page, yet
    // returns a plain List rather than a SearchResult.
    List<House> houseList(@WebParam(name = "cityId") int cityId,
                          @WebParam(name = "areaId") int areaId,
                          @WebParam(name = "streetId") int streetId,
                          @WebParam(name = "quarterId") int quarterId,
                          @WebParam(name = "house") int house,
                          @WebParam(name = "frac") String frac,
                          @WebParam(name = "page") Page page)
            throws BGException, BGMessageException;

    int houseUpdate(@WebParam(name = "house") House house)
            throws BGException, BGMessageException;

    void houseDelete(@WebParam(name = "id") int id)
            throws BGException, BGMessageException;

    // Takes an entity's address attribute together with the entity type and returns the result as
    // key-value pairs.
    List<KeyValue> addressFormat(@WebParam(name = "attrAddress") EntityAttrAddress attrAddress,
                                 @WebParam(name = "entityType") EntityType entityType)
            throws BGException, BGMessageException;

    String houseIndexGet(@WebParam(name = "streetId") int streetId,
                         @WebParam(name = "houseAndFrac") String houseAndFrac,
                         @WebParam(name = "house") int house,
                         @WebParam(name = "frac") String frac)
            throws BGException, BGMessageException;

    // The extra-parameter, entity-data and item operations from here on are addressed generically
    // by an AddressEntityType plus a record id, not by one method per directory level.
    void extraParamsUpdate(@WebParam(name = "addressEntityType") AddressEntityType addressEntityType,
                           @WebParam(name = "recordId") int recordId,
                           @WebParam(name = "values") List<KeyValue> values)
            throws BGException, BGMessageException;

    AddressEntityData addressEntityDataGet(@WebParam(name = "addressEntityType") AddressEntityType addressEntityType,
                                           @WebParam(name = "recordId") int recordId)
            throws BGException, BGMessageException;

    // Unlike the get and delete operations, the update takes a single AddressEntityData object
    // instead of a type and record id.
    void addressEntityDataUpdate(@WebParam(name = "addressEntityData") AddressEntityData addressEntityData)
            throws BGException, BGMessageException;

    void addressEntityDataDelete(@WebParam(name = "addressEntityType") AddressEntityType addressEntityType,
                                 @WebParam(name = "recordId") int recordId)
            throws BGException, BGMessageException;

    // Returns id-title pairs of the given type under parentId.
    List<IdTitle> addressEntityItems(@WebParam(name = "addressEntityType") AddressEntityType addressEntityType,
                                     @WebParam(name = "parentId") int parentId)
            throws BGException, BGMessageException;

    // Import takes an int mode, an id and a raw String payload; the contract gives them no further
    // structure.
    void addressImport(@WebParam(name = "mode") int mode,
                       @WebParam(name = "id") int id,
                       @WebParam(name = "data") String data)
            throws BGException, BGMessageException;

    // The only operation in this contract that takes no parameters.
    boolean checkGarPluginInstalled()
            throws BGException, BGMessageException;

    // Saves one HouseCoordinates object; the two reads below both take a house id and return
    // HouseCoordinates with identical signatures.
    void saveCoordinates(@WebParam(name = "coordinates") HouseCoordinates coordinates)
            throws BGException, BGMessageException;

    HouseCoordinates getCoordinatesByHouse(@WebParam(name = "houseId") int houseId)
            throws BGException, BGMessageException;

    HouseCoordinates searchCoordinatesByHouseId(@WebParam(name = "houseId") int houseId)
            throws BGException, BGMessageException;

}
