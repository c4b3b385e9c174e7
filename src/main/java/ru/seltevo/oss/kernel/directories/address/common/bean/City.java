/*
 * Defines a city as a directory item bound to AddressService and CityModifiedEvent. Beside its
 * prefixed title it holds a country id, a position index and an optional Country object. Setters
 * return the city for chaining. The nested builder fills one City and releases it on build, and
 * from uses the builder to produce a copy whose Country is copied as well.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.directories.address.common.event.CityModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem(serviceClass = AddressService.class, eventClass = CityModifiedEvent.class)
public class City extends AddressPrefixSuffix {

    /**
     * countryId and country are separate fields, and setting one never updates the other, so both
     * must be set when both are wanted.
     */
    private int countryId;
    private int positionIndex;
    private Country country = null;

    @XmlAttribute
    public int getCountryId()
    {
        return countryId;
    }

    public City setCountryId(int countryId)
    {
        this.countryId = countryId;
        return this;
    }

    @XmlAttribute
    public int getPositionIndex()
    {
        return positionIndex;
    }

    public City setPositionIndex(int positionIndex)
    {
        this.positionIndex = positionIndex;
        return this;
    }

    public Country getCountry()
    {
        return country;
    }

    public City setCountry(Country country)
    {
        this.country = country;
        return this;
    }

    /**
     * Copies every scalar field. A present Country is copied through Country.from and a null one
     * stays null, so the new City never shares its Country with the source.
     */
    public static City from(City city) {
        return City.builder()
                .setId(city.getId())
                .setTitle(city.getTitle())
                .setTitlePrefix(city.getTitlePrefix())
                .setTitleSuffix(city.getTitleSuffix())
                .setCountryId(city.getCountryId())
                .setPositionIndex(city.getPositionIndex())
                .setCountry(city.getCountry() == null ? null : Country.from(city.getCountry()))
                .build();
    }

    public static City.Builder builder() {
        return new City.Builder();
    }

    public static class Builder {
        /**
         * One City per builder; the setters write its fields either directly or through the city's
         * own setters.
         */
        private City city = new City();

        private Builder() {
        }

        public Builder setId(final int id) {
            this.city.id = id;
            return this;
        }

        public Builder setCountryId(final int countryId) {
            this.city.countryId = countryId;
            return this;
        }

        public Builder setCountry(Country country) {
            this.city.setCountry(country);
            return this;
        }

        public Builder setPositionIndex(final int positionIndex) {
            this.city.positionIndex = positionIndex;
            return this;
        }

        public Builder setTitlePrefix(final String titlePrefix) {
            this.city.setTitlePrefix(titlePrefix);
            return this;
        }

        public Builder setTitle(final String title) {
            this.city.title = title;
            return this;
        }

        public Builder setTitleSuffix(final String titleSuffix) {
            this.city.setTitleSuffix(titleSuffix);
            return this;
        }

        /**
         * Clearing the field in finally hands the City out exactly once. A second build returns
         * null, and later setters throw NullPointerException.
         */
        public City build() {
            try {
                return this.city;
            } finally {
                this.city = null;
            }
        }
    }
}
