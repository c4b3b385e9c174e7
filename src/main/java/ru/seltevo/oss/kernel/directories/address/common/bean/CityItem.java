/*
 * Gives items inside a city a link to their City in two forms: as an object, serialized as an
 * element, and as an id, serialized as an attribute.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * Supertype for items inside a city (ex. area, quarter)
 */
public abstract class CityItem extends AddressPrefixSuffix {

    // City
    private City city = null;

    // City id
    protected int cityId = 0;

    protected CityItem() {
    }

    protected CityItem(int id, String title) {
        super(id, title);
    }

    @XmlElement
    public City getCity()
    {
        return city;
    }

    @XmlAttribute
    public int getCityId()
    {
        return cityId;
    }

    /**
     * Leaves cityId untouched; the object and the id are stored independently.
     */
    public void setCity(City city)
    {
        this.city = city;
    }

    public void setCityId(int cityId)
    {
        this.cityId = cityId;
    }
}
