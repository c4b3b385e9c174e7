/*
 * Carries one house: the ids of its area, quarter and street, and, in separate fields, the
 * AddressItem objects for those three. The ids and the objects are set independently, and no
 * setter checks that an item's id matches the stored id.
 */
package seltevo.billing.server.admin.bean;

import java.util.Date;

/**
 * A house of the address directory with the street, quarter and area it lies in.
 */
public class AddressHouse
{
	private int id;
	private int areaId;
	private int quarterId;
	private int streetId;
	/**
	 * The number part has only a setter. It is read back only through getHouseFrac.
	 */
	private int house;
	/**
	 * Text appended right after the number, and may be null.
	 */
	private String frac;
	private String comment;
	/**
	 * The date has a getter and no setter in this class.
	 */
	private Date date;
	private AddressItem addressStreet;
	private AddressItem addressQuarter;
	private AddressItem addressArea;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getAreaId()
	{
		return areaId;
	}

	public void setAreaId(int areaId)
	{
		this.areaId = areaId;
	}

	public int getQuarterId()
	{
		return quarterId;
	}

	public void setQuarterId(int quarterId)
	{
		this.quarterId = quarterId;
	}

	public int getStreetId()
	{
		return streetId;
	}

	public void setStreetId(int streetId)
	{
		this.streetId = streetId;
	}

	public void setHouse(int house)
	{
		this.house = house;
	}

	public void setFrac(String frac)
	{
		this.frac = frac;
	}

	/**
	 * The house number with its fraction, e.g. "12a/3".
	 */
	public String getHouseFrac()
	{
		// Joins the number with the fraction and no separator. For example, house 12 with frac "a"
		// gives "12a", and house 12 with a null frac gives "12".
		return house + (frac == null ? "" : frac);
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public Date getDate()
	{
		return date;
	}

	public AddressItem getAddressStreet()
	{
		return addressStreet;
	}

	public void setAddressStreet(AddressItem addressStreet)
	{
		this.addressStreet = addressStreet;
	}

	public AddressItem getAddressQuarter()
	{
		return addressQuarter;
	}

	public void setAddressQuarter(AddressItem addressQuarter)
	{
		this.addressQuarter = addressQuarter;
	}

	public AddressItem getAddressArea()
	{
		return addressArea;
	}

	public void setAddressArea(AddressItem addressArea)
	{
		this.addressArea = addressArea;
	}
}
