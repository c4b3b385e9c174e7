/*
 * Describes one building address. It links to a country, city, street, area and quarter as
 * id-title pairs and holds a numeric house number with a free-text fraction part, a post index, a
 * comment, an amount and a parameter map. Setters return the house for chaining, and the set...Id
 * methods create a link on demand or reuse the existing one. setHouseAndFrac, getHouseAndFrac and
 * the builder split text such as "12A" into number and fraction, and getHouseFrac joins them back.
 * The nested builder fills one House and releases it on build; from copies a House through it.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Map;
import java.util.Optional;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.event.HouseModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem(serviceClass = AddressService.class, eventClass = HouseModifiedEvent.class)
public class House extends Id {
    private IdTitle country;
    private IdTitle city;
    private IdTitle street;

    /** Район города */
    private IdTitle area;
    /** Квартал/микрорайон */
    private IdTitle quarter;

    /** Номер дома */
    private int house;
    /** Номер корпуса/литер и т.д. */
    private String frac;

    private String comment;
    private String postIndex;

    private int amount;
    private Map<String, String> params;

    @XmlElement
    public IdTitle getCountry()
    {
        return country;
    }

    /**
     * Wraps the possibly null link so callers can test whether it is present without a null check;
     * optCity, optArea, optStreet and optQuarter work the same way.
     */
    public Optional<IdTitle> optCountry() {
        return Optional.ofNullable(country);
    }

    public House setCountry(IdTitle country)
    {
        this.country = country;
        return this;
    }

    @XmlElement
    public IdTitle getCity()
    {
        return city;
    }

    public Optional<IdTitle> optCity() {
        return Optional.ofNullable(city);
    }

    public House setCity(IdTitle city)
    {
        this.city = city;
        return this;
    }

    @XmlElement
    public IdTitle getArea()
    {
        return area;
    }

    public Optional<IdTitle> optArea() {
        return Optional.ofNullable(area);
    }

    public House setArea(IdTitle area)
    {
        this.area = area;
        return this;
    }

    @XmlElement
    public IdTitle getStreet()
    {
        return street;
    }

    public Optional<IdTitle> optStreet() {
        return Optional.ofNullable(street);
    }

    public House setStreet(IdTitle street)
    {
        this.street = street;
        return this;
    }

    @XmlElement
    public IdTitle getQuarter()
    {
        return quarter;
    }

    public Optional<IdTitle> optQuarter() {
        return Optional.ofNullable(quarter);
    }


    public House setQuarter(IdTitle quarter)
    {
        this.quarter = quarter;
        return this;
    }

    /**
     * When a city link exists, its id is changed in place and its title is kept, so any other
     * holder of the same IdTitle sees the new id. Otherwise a fresh IdTitle carrying only the id
     * is created and stored.
     */
    public House setCityId( int id )
    {
        IdTitle city;
        if (this.city != null)
        {
            city = this.city;
        }
        else
        {
            this.city = city = new IdTitle();
        }

        city.setId( id );

        return this;
    }

    /**
     * Applies the same create-or-reuse rule as setCityId to the street link.
     */
    public House setStreetId( int id )
    {
        IdTitle street;
        if (this.street != null)
        {
            street = this.street;
        }
        else
        {
            this.street = street = new IdTitle();
        }

        street.setId( id );

        return this;
    }

    /**
     * Applies the same create-or-reuse rule to the area link.
     */
    public House setAreaId( int id )
    {
        IdTitle area;
        if (this.area != null) {
            area = this.area;
        } else {
            this.area = area = new IdTitle();
        }

        area.setId( id );

        return this;
    }

    /**
     * Applies the same create-or-reuse rule to the quarter link.
     */
    public House setQuarterId(int id)
    {
        IdTitle quarter;
        if (this.quarter != null)
        {
            quarter = this.quarter;
        }
        else
        {
            this.quarter = quarter = new IdTitle();
        }

        quarter.setId( id );

        return this;
    }

    @XmlAttribute
    public int getHouse()
    {
        return house;
    }

    public House setHouse(int house)
    {
        this.house = house;
        return this;
    }

    @XmlAttribute
    public String getFrac()
    {
        return frac;
    }

    public House setFrac(String frac)
    {
        this.frac = frac;
        return this;
    }

    /**
     * Splits the text at its first non-digit. The leading digits go to Utils.parseInt with 0 as
     * fallback and the result becomes house; the remainder, starting at that character, becomes
     * frac. Example: "12A/3" gives the digits "12" and frac "A/3", "12" leaves frac empty, and "A"
     * passes an empty digit string. The input must be non-null, because its length is read first.
     */
    public House setHouseAndFrac(String houseAndFrac)
    {
        // Reset first so that an all-digit input clears any fraction left from earlier.
        frac = "";
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < houseAndFrac.length(); i++)
        {
            char ch = houseAndFrac.charAt(i);
            if (!Character.isDigit(ch))
            {
                frac = houseAndFrac.substring(i);
                break;
            }
            str.append(ch);
        }
        house = Utils.parseInt(str.toString(), 0);

        return this;
    }

    /**
     * Static twin of setHouseAndFrac that changes no House. Element 0 holds the number returned by
     * Utils.parseInt, and element 1 holds the fraction string, which is empty when the text is all
     * digits.
     */
    public static Object[] getHouseAndFrac(String houseAndFrac)
    {
        String frac = "";
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < houseAndFrac.length(); i++)
        {
            char ch = houseAndFrac.charAt(i);
            if (!Character.isDigit(ch))
            {
                frac = houseAndFrac.substring(i);
                break;
            }
            str.append(ch);
        }
        return new Object[] { Utils.parseInt(str.toString(), 0), frac };

    }

    /**
     * Builds the display form: the number only when it is positive, then the fraction, with a
     * slash inserted when the fraction starts with a digit. Examples: 12 with "A" gives "12A", 12
     * with "3" gives "12/3", and 0 with null gives an empty string. A fraction produced by
     * setHouseAndFrac never starts with a digit, so the slash appears only for fractions set
     * through setFrac. Parsing "12/3" yields frac "/3", which prints again as "12/3".
     */
    @XmlAttribute
    public String getHouseFrac()
    {
        StringBuilder buf = new StringBuilder();

        if (house > 0)
        {
            buf.append(house);
        }

        if (frac != null && !frac.isEmpty())
        {
            if (Character.isDigit(frac.charAt(0)))
            {
                buf.append('/');
            }
            buf.append(frac);
        }
        return buf.toString();
    }

    public String getComment()
    {
        return comment;
    }

    public House setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    @XmlAttribute
    public String getPostIndex()
    {
        return postIndex;
    }

    public House setPostIndex(String postIndex)
    {
        this.postIndex = postIndex;
        return this;
    }

    @XmlAttribute
    public int getAmount()
    {
        return amount;
    }

    public House setAmount(int amount)
    {
        this.amount = amount;
        return this;
    }

    public Map<String, String> getParams()
    {
        return params;
    }

    public House setParams(Map<String, String> params)
    {
        this.params = params;
        return this;
    }

    /**
     * Reports the area, street and quarter ids, printing 0 for a missing link, plus the scalar
     * fields. Unset frac, postIndex and comment print as "null".
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( "id=" ).append( id );
        buf.append( "; areaId=" ).append( area != null ? area.getId() : 0 );
        buf.append( "; streetId=" ).append( street != null ? street.getId() : 0 );
        buf.append( "; quarterId=" ).append( quarter != null ? quarter.getId() : 0 );
        buf.append( "; house=" ).append( house );
        buf.append( "; frac=" ).append( frac );
        buf.append( "; postIndex=" ).append( postIndex );
        buf.append( "; amount=" ).append( amount );
        buf.append( "; comment=" ).append( comment );
        return buf.toString();
    }

    /**
     * Copies the scalar fields and converts each of the five links through toIdTitle, so every
     * link must be non-null here. The copy gets no params map.
     */
    public static House from(House house) {
        return House.builder()
                .setId(house.getId())
                .setHouse(house.getHouse())
                .setFrac(house.getFrac())
                .setComment(house.getComment())
                .setPostIndex(house.getPostIndex())
                .setAmount(house.getAmount())
                .setCountry(house.getCountry().toIdTitle())
                .setCity(house.getCity().toIdTitle())
                .setStreet(house.getStreet().toIdTitle())
                .setArea(house.getArea().toIdTitle())
                .setQuarter(house.getQuarter().toIdTitle())
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * One House per builder. Most setters write its fields directly; the id-only link setters
         * reuse the House methods instead.
         */
        private House house = new House();

        private Builder() {
        }

        public Builder setId(int id) {
            this.house.id = id;
            return this;
        }

        public Builder setCountry(IdTitle country) {
            this.house.country = country;
            return this;
        }

        public Builder setCity(IdTitle city) {
            this.house.city = city;
            return this;
        }

        public Builder setArea(IdTitle area) {
            this.house.area = area;
            return this;
        }

        /**
         * Delegates to House.setAreaId, so a link already set by setArea keeps its title and only
         * its id changes.
         */
        public Builder setAreaId(int id) {
            this.house.setAreaId(id);
            return this;
        }

        public Builder setStreet(IdTitle street) {
            this.house.street = street;
            return this;
        }

        public Builder setStreetId(int id) {
            this.house.setStreetId(id);
            return this;
        }

        public Builder setQuarter(IdTitle quarter) {
            this.house.quarter = quarter;
            return this;
        }

        public Builder setQuarterId(int id) {
            this.house.setQuarterId(id);
            return this;
        }

        public Builder setHouse(int house) {
            this.house.house = house;
            return this;
        }

        public Builder setFrac(String frac) {
            this.house.frac = frac;
            return this;
        }

        /**
         * Repeats the split done by House.setHouseAndFrac on the house under construction; the
         * same examples and the non-null precondition apply.
         */
        public Builder setHouseAndFrac(String houseAndFrac) {
            this.house.frac = "";
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < houseAndFrac.length(); i++)
            {
                char ch = houseAndFrac.charAt(i);
                if (!Character.isDigit(ch))
                {
                    this.house.frac = houseAndFrac.substring(i);
                    break;
                }
                str.append(ch);
            }
            this.house.house = Utils.parseInt(str.toString(), 0);
            return this;
        }

        public Builder setComment(String comment) {
            this.house.comment = comment;
            return this;
        }

        public Builder setPostIndex(String postIndex) {
            this.house.postIndex = postIndex;
            return this;
        }

        public Builder setAmount(int amount) {
            this.house.amount = amount;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.house.params = params;
            return this;
        }

        /**
         * Clearing the field in finally hands the House out once. A second build returns null, and
         * later setters throw NullPointerException.
         */
        public House build() {
            try {
                return this.house;
            } finally {
                this.house = null;
            }
        }
    }

}
