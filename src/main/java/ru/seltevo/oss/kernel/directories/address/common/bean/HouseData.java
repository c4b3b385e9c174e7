/*
 * Flattens a House into display strings for XML: flat count, post index, the city, street, area
 * and quarter titles, and the combined house number text. It also carries floor and entrance range
 * strings and a key-value parameter list. The House constructor fills the values it can derive,
 * and the floor range, entrance range and params are left for the setters.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;

public class HouseData {
    private int flatCount = 0;

    private String postIndex;

    private String cityTitle;

    private String streetTitle;

    private String house;
    private String areaTitle;
    private String quarterTitle;

    private String floorRange;

    private String entranceRange;

    /**
     * Starts as an empty list. setParams replaces the reference, and getParams returns that same
     * list.
     */
    private List<KeyValue> params = new ArrayList<KeyValue>();

    public HouseData() {
    }

    /**
     * Reads the city, street, area and quarter titles directly, so all four links must be non-null
     * on the given House. The amount becomes the flat count, and the house text comes from
     * getHouseFrac, so number 12 with fraction "A" becomes "12A".
     */
    public HouseData( House house ) {
        setFlatCount( house.getAmount() );
        setPostIndex( house.getPostIndex() );

        setCityTitle( house.getCity().getTitle() );
        setStreetTitle( house.getStreet().getTitle() );

        setAreaTitle( house.getArea().getTitle() );
        setQuarterTitle( house.getQuarter().getTitle() );

        setHouse( house.getHouseFrac() );
    }

    @XmlAttribute
    public int getFlatCount()
    {
        return flatCount;
    }

    public void setFlatCount( int flatCount )
    {
        this.flatCount = flatCount;
    }

    @XmlAttribute
    public String getPostIndex() {
        return postIndex;
    }

    @XmlAttribute
    public String getAreaTitle() {
        return areaTitle;
    }

    @XmlAttribute
    public String getQuarterTitle() {
        return quarterTitle;
    }

    @XmlAttribute
    public String getFloorRange() {
        return floorRange;
    }

    @XmlAttribute
    public String getEntranceRange() {
        return entranceRange;
    }

    public List<KeyValue> getParams() {
        return params;
    }

    public void setPostIndex( String postIndex ) {
        this.postIndex = postIndex;
    }

    public void setAreaTitle( String areaTitle ) {
        this.areaTitle = areaTitle;
    }

    public void setQuarterTitle( String quarterTitle ) {
        this.quarterTitle = quarterTitle;
    }

    public void setFloorRange( String floorRange ) {
        this.floorRange = floorRange;
    }

    public void setEntranceRange( String entranceRange ) {
        this.entranceRange = entranceRange;
    }

    public void setParams( List<KeyValue> params ) {
        this.params = params;
    }


    @XmlAttribute
    public String getHouse()
    {
        return house;
    }

    public void setHouse( String house )
    {
        this.house = house;
    }

    @XmlAttribute
    public String getCityTitle() {
        return cityTitle;
    }

    @XmlAttribute
    public String getStreetTitle() {
        return streetTitle;
    }

    public void setCityTitle( String cityTitle ) {
        this.cityTitle = cityTitle;
    }

    public void setStreetTitle( String streetTitle ) {
        this.streetTitle = streetTitle;
    }

}
