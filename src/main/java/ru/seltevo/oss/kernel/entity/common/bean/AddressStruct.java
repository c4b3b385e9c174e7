/*
 * Plain mutable holder for the parts of a postal address: country, area, city, street, house,
 * flat, and so on. It also holds a numeric house id, a preformatted full address and a free-form
 * string parameter map. It can be filled through setters or through the fluent Builder obtained
 * from builder(). The static toTitle helper joins a title with an optional prefix and suffix.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import java.util.HashMap;
import java.util.Map;

public class AddressStruct {

	/**
	 * Every string field starts as "" rather than null, so getters return null only if null was
	 * explicitly set.
	 */
	private String area = "";
	private String city = "";
	private String comment = "";
	private String country = "";
	private String flat = "";
	private String floor = "";
	private String frac = "";
	private String fullAddress = "";
	private String house = "";
	/**
	 * 0 is the default when no house id has been assigned.
	 */
	private int houseId = 0;
	private String index = "";
	private String pod = "";
	private String quarter = "";
	private String room = "";
	private String street = "";

	/**
	 * Starts as an empty HashMap; setParamMap and the builder replace the reference, so the stored
	 * map is the caller's own object.
	 */
	private Map<String, String> paramMap = new HashMap<String, String>();

	public String getArea() {
		return area;
	}

	public String getCity() {
		return city;
	}

	public String getComment() {
		return comment;
	}

	public String getCountry() {
		return country;
	}

	public String getFlat() {
		return flat;
	}

	public String getFloor() {
		return floor;
	}

	public String getFrac() {
		return frac;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public String getHouse() {
		return house;
	}

	public int getHouseId() {
		return houseId;
	}

	public String getIndex() {
		return index;
	}

	public String getPod() {
		return pod;
	}

	public String getQuarter() {
		return quarter;
	}

	public String getRoom() {
		return room;
	}

	public String getStreet() {
		return street;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setFlat(String flat) {
		this.flat = flat;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setFrac(String frac) {
		this.frac = frac;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setPod(String pod) {
		this.pod = pod;
	}

	public void setQuarter(String quarter) {
		this.quarter = quarter;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setParamMap(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	/**
	 * A prefix or suffix is added with a separating space only when it is non-null and non-empty.
	 * For example, ("st", "Main", "") gives "st Main" and (null, "Main", "5") gives "Main 5". A
	 * null title is concatenated as the text "null".
	 */
	public static String toTitle(final String prefix, final String title, final String suffix) {
		return (prefix != null && !prefix.isEmpty() ? prefix + " " : "") + title + (suffix != null && !suffix.isEmpty() ? " " + suffix : "" );
	}

	/**
	 * Each call returns a new Builder holding a new AddressStruct, so builders never share state.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Its constructor is private, so builder() is the only way to obtain one.
	 */
	public static class Builder {

		private AddressStruct addressStruct = null;

		private Builder() {
			addressStruct = new AddressStruct();
		}

		public Builder setArea(final String area) {
			// Builder setters write the fields directly and accept null, which then overrides the
			// "" default.
			addressStruct.area = area;

			return this;
		}

		public Builder setCity(final String city) {
			addressStruct.city = city;

			return this;
		}

		public Builder setComment(final String comment) {
			addressStruct.comment = comment;

			return this;
		}

		public Builder setCountry(final String country) {
			addressStruct.country = country;

			return this;
		}

		public Builder setFlat(final String flat) {
			addressStruct.flat = flat;

			return this;
		}

		public Builder setFloor(final String floor) {
			addressStruct.floor = floor;

			return this;
		}

		public Builder setFrac(final String frac) {
			addressStruct.frac = frac;

			return this;
		}

		public Builder setFullAddress(final String fullAddress) {
			addressStruct.fullAddress = fullAddress;

			return this;
		}

		public Builder setHouse(final String house) {
			addressStruct.house = house;

			return this;
		}

		public Builder setHouseId(final int houseId) {
			addressStruct.houseId = houseId;

			return this;
		}

		public Builder setIndex(final String index) {
			addressStruct.index = index;

			return this;
		}

		public Builder setPod(final String pod) {
			addressStruct.pod = pod;

			return this;
		}

		public Builder setQuarter(final String quarter) {
			addressStruct.quarter = quarter;

			return this;
		}

		public Builder setRoom(final String room) {
			addressStruct.room = room;

			return this;
		}

		public Builder setStreet(final String street) {
			addressStruct.street = street;

			return this;
		}

		/**
		 * Stores the given map reference as is, without copying it.
		 */
		public Builder setParamMap(final Map<String, String> paramMap) {
			addressStruct.paramMap = paramMap;

			return this;
		}

		/**
		 * Hands out the built struct and clears the builder's reference in finally. After this a
		 * second build returns null and any setter throws NullPointerException, so each builder
		 * yields one object.
		 */
		public AddressStruct build() {
			try {
				return addressStruct;
			} finally {
				addressStruct = null;
			}

		}
	}

}
