/*
 * Collects positive identifiers for the address levels (country, region, city, street, area,
 * quarter, house), keyed by each level's table name, so callers can read them one by one, count
 * them or take the whole map. Setters ignore zero and negative values, so a level with no id has
 * no entry at all. The nested builder fills an instance step by step or from a House and hands it
 * over once.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.oss.kernel.directories.address.common.bean.House;

public class ParameterIds
{
	/**
	 * Key is a TableName table name and value the id; only ids above zero are ever stored.
	 */
	private Map<String, Integer> ids = new HashMap<>();

	/**
	 * Like every getter here, needs its level set first: a missing key yields null, and unboxing
	 * it to int throws NullPointerException.
	 */
	public int getCountryId()
	{
		return ids.get(TableName.COUNTRY.getTableName());
	}

	public int getRegionId()
	{
		return ids.get(TableName.REGION.getTableName());
	}

	public int getCityId()
	{
		return ids.get(TableName.CITY.getTableName());
	}

	public int getStreetId()
	{
		return ids.get(TableName.STREET.getTableName());
	}

	public int getAreaId()
	{
		return ids.get(TableName.AREA.getTableName());
	}

	public int getQuarterId()
	{
		return ids.get(TableName.QUARTER.getTableName());
	}

	public int getHouseId()
	{
		return ids.get(TableName.HOUSE.getTableName());
	}

	/**
	 * Counts only the levels that were set; for example, country 5 and city 0 give 1.
	 */
	public int getCount()
	{
		return ids.size();
	}

	/**
	 * Returns the live map, so changes made through it also change this object.
	 */
	public Map<String, Integer> getIds()
	{
		return ids;
	}

	/**
	 * A value of zero or below is skipped and leaves any earlier id in place; setCountryId(7) then
	 * setCountryId(0) keeps 7.
	 */
	public void setCountryId(int countryId)
	{
		if( countryId > 0 )
		{
			ids.put(TableName.COUNTRY.getTableName(), countryId);
		}
	}

	public void setRegionId(int regionId)
	{
		if( regionId > 0 )
		{
			ids.put(TableName.REGION.getTableName(), regionId);
		}
	}

	public void setCityId(int cityId)
	{
		if( cityId > 0 )
		{
			ids.put(TableName.CITY.getTableName(), cityId);
		}
	}

	public void setStreetId(int streetId)
	{
		if( streetId > 0 )
		{
			ids.put(TableName.STREET.getTableName(), streetId);
		}
	}

	public void setAreaId(int areaId)
	{
		if( areaId > 0 )
		{
			ids.put(TableName.AREA.getTableName(), areaId);
		}
	}

	public void setQuarterId(int quarterId)
	{
		if( quarterId > 0 )
		{
			ids.put(TableName.QUARTER.getTableName(), quarterId);
		}
	}

	public void setHouseId(int houseId)
	{
		if( houseId > 0 )
		{
			ids.put(TableName.HOUSE.getTableName(), houseId);
		}
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static Builder builder(House house)
	{
		return new Builder(house);
	}

	public static class Builder
	{
		private ParameterIds ids = new ParameterIds();

		private Builder()
		{
		}

		/**
		 * Copies every level except region, each through the positive-only setters, so parts whose
		 * id is 0 are left out; every part of the house must be non-null.
		 */
		private Builder(House house)
		{
			ids.setCountryId(house.getCountry().getId());
			ids.setCityId(house.getCity().getId());
			ids.setStreetId(house.getStreet().getId());
			ids.setAreaId(house.getArea().getId());
			ids.setQuarterId(house.getQuarter().getId());
			ids.setHouseId(house.getId());
		}

		public Builder setCountryId(int countryId)
		{
			ids.setCountryId(countryId);
			return this;
		}

		public Builder setRegionId(int regionId)
		{
			ids.setRegionId(regionId);
			return this;
		}

		public Builder setCityId(int cityId)
		{
			ids.setCityId(cityId);
			return this;
		}

		public Builder setStreetId(int streetId)
		{
			ids.setStreetId(streetId);
			return this;
		}

		public Builder setAreaId(int areaId)
		{
			ids.setAreaId(areaId);
			return this;
		}

		public Builder setQuarterId(int quarterId)
		{
			ids.setQuarterId(quarterId);
			return this;
		}

		public Builder setHouseId(int houseId)
		{
			ids.setHouseId(houseId);
			return this;
		}

		/**
		 * Clears the builder's reference after returning, so a second build returns null and later
		 * setter calls on this builder throw NullPointerException.
		 */
		public ParameterIds build()
		{
			try
			{
				return ids;
			}
			finally
			{
				ids = null;
			}
		}
	}

	/**
	 * Gives each address level the table name used as its key in the id map.
	 */
	enum TableName
	{
		COUNTRY("address_country"), REGION("address_region"), CITY("address_city"), STREET("address_street"), AREA("address_area"), QUARTER("address_quarter"), HOUSE("address_house");

		private String tableName;

		TableName(String tableName)
		{
			this.tableName = tableName;
		}

		public String getTableName()
		{
			return tableName;
		}
	}
}
