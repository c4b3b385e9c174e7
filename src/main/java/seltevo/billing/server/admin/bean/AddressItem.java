package seltevo.billing.server.admin.bean;

import ru.seltevo.oss.kernel.directories.address.common.bean.City;

/**
 * A street, quarter or area of the address directory: its id, title and city.
 */
public class AddressItem
{
	private int id;
	/**
	 * setCity does not change cityId, so the two are kept in step by whoever sets them.
	 */
	private int cityId;
	private String title;
	private City city;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getCityId()
	{
		return cityId;
	}

	public void setCityId(int cityId)
	{
		this.cityId = cityId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public City getCity()
	{
		return city;
	}

	public void setCity(City city)
	{
		this.city = city;
	}
}
