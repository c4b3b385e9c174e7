/*
 * Searches house records with optional joins to their area, quarter and street, then, on request,
 * loads the cities (and their countries) of those items in a second query and attaches them. It
 * can also build one flat address for a contract parameter. The private read helpers turn prefixed
 * columns of the current row into beans and return null when any read throws. Every query runs on
 * the connection passed to the constructor, which this class never closes.
 */
package seltevo.billing.server.admin.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.server.utils.AddressUtils;

public class AddressManager
{
	/**
	 * Connection supplied by the caller and shared by every query here.
	 */
	private Connection con;

	public AddressManager(Connection con)
	{
		this.con = con;
	}
	 
	
	/**
	 * Fills searchResult's list in place and does nothing when searchResult is null. Any exception
	 * is printed and swallowed, so the list may be left partly filled. The city step reads only
	 * the street, quarter and area items that the loadInfo branch attaches.
	 */
	public void searchHouseList(SearchResult<AddressHouse> searchResult, int areaId, int quarterId, int streetId, String houseFrac, boolean loadInfo, boolean loadCityInfo, boolean loadCountryInfo)
	{
		if (searchResult != null)
		{
			Page page = searchResult.getPage();
			List<AddressHouse> list = searchResult.getList();
	
			try
			{
				int index;
				
				ResultSet rs = null;
				PreparedStatement ps = null;
	
				StringBuilder query = new StringBuilder();
				// SQL_CALC_FOUND_ROWS lets the total count before LIMIT be read back after the
				// query, which sets the page's record count.
				query.append("SELECT SQL_CALC_FOUND_ROWS * FROM ");
				query.append("address_house");
				query.append(" AS house ");
	
				if (loadInfo)
				{
					query.append(" LEFT JOIN ");
					query.append("address_area");
					query.append(" AS area ON area.id=house.areaid");
	
					query.append(" LEFT JOIN ");
					query.append("address_quarter");
					query.append(" AS quarter ON quarter.id=house.quarterid");
	
					query.append(" LEFT JOIN ");
					query.append("address_street");
					query.append(" AS street ON street.id=house.streetid");
				}
	
				// "WHERE true" lets each optional filter be appended as " AND ..." without
				// tracking whether it is the first condition.
				query.append(" WHERE true");
	
				// An id of zero or below means no filter. The ids are ints, so they are
				// concatenated straight into the SQL.
				if (areaId > 0)
				{
					query.append(" AND house.areaid=");
					query.append(areaId);
				}
	
				if (quarterId > 0)
				{
					query.append(" AND house.quarterid=");
					query.append(quarterId);
				}
	
				if (streetId > 0)
				{
					query.append(" AND house.streetid=");
					query.append(streetId);
				}
	
				// The house number is split out of houseFrac. If it does not parse, it becomes -1
				// and no house filter is added. If it parses to 12, the query gets
				// "house.house=12".
				int house = Utils.parseInt(AddressUtils.getHouse(houseFrac), -1);
				if (house > -1)
				{
					query.append(" AND house.house=");
					query.append(house);
				}
	
				// The fraction part is bound as a parameter and matched with LIKE exactly as
				// AddressUtils returns it, with no wildcards added here.
				String frac = AddressUtils.getHouseFrac(houseFrac);
				if (!frac.isEmpty())
					query.append(" AND house.frac LIKE ?");
	
				query.append(" ORDER BY house.house, house.frac");
				// The limit comes after ORDER BY, so pages follow the house-then-frac order.
				if (page != null) query.append(page.sqlLimit());
	
				ps = con.prepareStatement(query.toString());
	
				// JDBC parameters are 1-based. The frac placeholder is the only one.
				index = 1;
				if (!frac.isEmpty()) ps.setString(index++, frac);
	
				rs = ps.executeQuery();
	
				while (rs.next())
				{
					// A row whose house columns cannot be read yields null and is skipped.
					AddressHouse addressHouse = getAddressHouseData(rs, "house.");
					if (addressHouse != null)
					{
						if (loadInfo)
						{
							// Under the LEFT JOINs a house with no matching street has null street
							// columns, which getInt reads as 0. A successful read then attaches an
							// item with id 0 rather than null.
							addressHouse.setAddressArea(getAddressItemData(rs, "area."));
							addressHouse.setAddressQuarter(getAddressItemData(rs, "quarter."));
							addressHouse.setAddressStreet(getAddressItemData(rs, "street."));
						}
	
						list.add(addressHouse);
					}
				}
				rs.close();
	
				// Read after the house query and before any other statement on the connection, so
				// the found-rows total belongs to this query.
				if (page != null) page.setRecordCount(ServerUtils.foundRows(con));
	
				ps.close();
	
				// Each house contributes at most one city id: from the street if present, else the
				// quarter, else the area. A house with a street in city 5 and an area in city 7
				// adds only 5. Each id is prefixed with ", " and duplicates are kept.
				if (loadCityInfo)
				{
					AddressItem addressItem;
					StringBuilder cityIds = new StringBuilder();
					for (AddressHouse addressHouse : list)
					{
						addressItem = addressHouse.getAddressStreet();
						if (addressItem != null) 
						{
							cityIds.append(", ");
							cityIds.append(addressItem.getCityId());
							
							continue;
						}
						
						addressItem = addressHouse.getAddressQuarter();
						if (addressItem != null)
						{
							cityIds.append(", ");
							cityIds.append(addressItem.getCityId());
							
							continue;
						}
						
						addressItem = addressHouse.getAddressArea();
						if (addressItem != null)
						{
							cityIds.append(", ");
							cityIds.append(addressItem.getCityId());
						}
					}
					
					// Empty when no house had any item, and then the city query is skipped.
					if (cityIds.length() > 0)
					{
						Map<Integer, City> addressCityMap = new HashMap<Integer, City>();
						
						query = new StringBuilder();
						
						query.append("SELECT * FROM ");
						query.append("address_city"); 
						query.append(" AS city ");
						
						if(loadCountryInfo)
						{
							query.append(" LEFT JOIN ");
							query.append("address_country");
							query.append(" AS country ON country.id=city.country_id");
						}
						
						query.append(" WHERE city.id IN ( ");
						// substring(2) drops the leading separator, so ", 5, 7" becomes "5, 7".
						query.append(cityIds.substring(2)); 
						query.append(" )");
						
						ps = con.prepareStatement(query.toString());
						
						rs = ps.executeQuery();
						
						while (rs.next()) 
						{
							City addressCity = getCityData(rs, "city.");
							
							if (loadCountryInfo && addressCity != null) 
							{
								addressCity.setCountry(getCountryData(rs, "country.")); 
							}
							
							// Keyed by city id, so repeated ids in the IN list collapse to one
							// entry.
							addressCityMap.put(addressCity.getId(), addressCity);
						}
						rs.close();
						ps.close();
						
						// All three items of a house get their city set, not only the item that
						// supplied the id. A city id that was never queried gets null from the
						// map.
						for (AddressHouse addressHouse : list)
						{
							addressItem = addressHouse.getAddressStreet();
							if (addressItem != null) addressItem.setCity(addressCityMap.get(addressItem.getCityId()));
							
							addressItem = addressHouse.getAddressQuarter();
							if (addressItem != null) addressItem.setCity(addressCityMap.get(addressItem.getCityId()));
							
							addressItem = addressHouse.getAddressArea();
							if (addressItem != null) addressItem.setCity(addressCityMap.get(addressItem.getCityId()));
						}
					}
					
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads one row of contract_parameter_type_2 for the contract and parameter and joins house,
	 * area, street, city, quarter and country titles. Columns are read by position, so the SELECT
	 * list and the builder calls must stay in the same order. The city is reached through the
	 * street, so a house without a street gives a null city and country title. Returns null when
	 * there is no row or on any exception.
	 */
	public AddressStruct getAddress(int contractId, int parameterId)
	{
		AddressStruct addressStruct = null;
		String query = "SELECT aarea.title, acity.title, params.comment, params.flat, "
				+ " params.floor, ahouse.frac, ahouse.house, ahouse.box_index, params.pod, "
				+ " aquarter.title, params.room, astreet.title, params.hid, params.address, acountry.title"
				+ " FROM contract_parameter_type_2 as params"
				+ " LEFT JOIN address_house as ahouse ON params.hid = ahouse.id"
				+ " LEFT JOIN address_area as aarea ON ahouse.areaid = aarea.id"
				+ " LEFT JOIN address_street as astreet ON ahouse.streetid = astreet.id"
				+ " LEFT JOIN address_city as acity ON astreet.cityid = acity.id"
				+ " LEFT JOIN address_quarter as aquarter ON ahouse.quarterid = aquarter.id"
				+ " LEFT JOIN address_country as acountry ON acity.country_id = acountry.id"
				+ " WHERE params.cid = ? AND params.pid = ?";

		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setInt(1, contractId);
			ps.setInt(2, parameterId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// Floor and entrance values stored as "-1" are turned into empty strings.
					addressStruct = AddressStruct.builder().setArea(rs.getString(1)).setCity(rs.getString(2))
							.setComment(rs.getString(3)).setFlat(rs.getString(4))
							.setFloor(rs.getString(5).equals("-1") ? "" : rs.getString(5)).setFrac(rs.getString(6))
							.setHouse(rs.getString(7)).setIndex(rs.getString(8))
							.setPod(rs.getString(9).equals("-1") ? "" : rs.getString(9)).setQuarter(rs.getString(10))
							.setRoom(rs.getString(11)).setStreet(rs.getString(12)).setHouseId(rs.getInt(13))
							.setFullAddress(rs.getString(14)).setCountry(rs.getString(15)).build();
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return addressStruct;
	}
	
	/**
	 * Columns are looked up as prefix plus name, such as "country.id". Any exception returns null
	 * instead of a half-filled bean.
	 */
	private Country getCountryData(ResultSet rs, String prefix)
	{
		Country country = new Country();
		
		try
		{
			country.setId(rs.getInt(prefix + "id"));
			country.setTitle(rs.getString(prefix + "title"));
		}
		catch (Exception e)
		{
			country = null;
		}

		return country;
	}
	
	/**
	 * Also reads country_id, the column the country join in searchHouseList uses.
	 */
	private City getCityData(ResultSet rs, String prefix)
	{
		City city = new City();
		
		try
		{
			city.setId(rs.getInt(prefix + "id"));
			city.setCountryId(rs.getInt(prefix + "country_id"));
			city.setTitle(rs.getString(prefix + "title"));
		}
		catch (Exception e)
		{
			city = null;
		}

		return city;
	}

	/**
	 * Serves the area, quarter and street tables alike, which share the id, cityid and title
	 * columns.
	 */
	private AddressItem getAddressItemData(ResultSet rs, String prefix)
	{
		AddressItem addressItem = new AddressItem();
		
		try
		{
			addressItem.setId(rs.getInt(prefix + "id"));
			addressItem.setCityId(rs.getInt(prefix + "cityid"));
			addressItem.setTitle(rs.getString(prefix + "title"));
		}
		catch (Exception e)
		{
			addressItem = null;
		}

		return addressItem;
	}

	/**
	 * The house number is read as an int and the fraction as a separate string.
	 */
	private AddressHouse getAddressHouseData(ResultSet rs, String prefix)
	{
		AddressHouse addressHouse = new AddressHouse();

		try
		{
			addressHouse.setId(rs.getInt(prefix + "id"));
			addressHouse.setAreaId(rs.getInt(prefix + "areaid"));
			addressHouse.setQuarterId(rs.getInt(prefix + "quarterid"));
			addressHouse.setStreetId(rs.getInt(prefix + "streetid"));
			addressHouse.setHouse(rs.getInt(prefix + "house"));
			addressHouse.setFrac(rs.getString(prefix + "frac"));
			addressHouse.setComment(rs.getString(prefix + "comment"));
		}
		catch (Exception e)
		{
			addressHouse = null;
		}

		return addressHouse;
	}

}
