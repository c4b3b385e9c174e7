/*
 * A street entry in the address directory. It extends the city-scoped item with an optional post
 * index, published as an XML attribute, and its annotation ties it to StreetModifiedEvent and
 * AddressService. from() builds a new Street through the builder, copying each field and passing
 * the city through City.from. The builder fills one Street and hands it over on build().
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.directories.address.common.event.StreetModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem(
        eventClass = StreetModifiedEvent.class,
        serviceClass = AddressService.class
)
public class Street extends CityItem {

    private String postIndex;

    public Street() {
    }

    /**
     * Sets the id and title through the parent constructor first, then attaches the city through
     * setCity.
     */
    public Street(City city, int id, String title) {
        super(id, title);
        setCity(city);
    }

    @XmlAttribute
    public String getPostIndex() {
        return postIndex;
    }

    public void setPostIndex(String postIndex) {
        this.postIndex = postIndex;
    }

    public static Street from(Street street) {
        return Street.builder()
                .setId(street.getId())
                .setTitle(street.getTitle())
                .setTitlePrefix(street.getTitlePrefix())
                .setTitleSuffix(street.getTitleSuffix())
                .setPostIndex(street.getPostIndex())
                .setCity(City.from(street.getCity()))
                .setCityId(street.getCityId())
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance, which build() returns as is rather than
         * copying.
         */
        private Street street = new Street();

        private Builder() {
        }

        public Builder setId(int id) {
            this.street.id = id;
            return this;
        }

        public Builder setCityId(int cityId) {
            this.street.cityId = cityId;
            return this;
        }

        public Builder setTitle(String title) {
            this.street.title = title;
            return this;
        }

        public Builder setTitlePrefix(String titlePrefix) {
            this.street.setTitlePrefix(titlePrefix);
            return this;
        }

        public Builder setTitleSuffix(String titleSuffix) {
            this.street.setTitleSuffix(titleSuffix);
            return this;
        }

        public Builder setPostIndex(String postIndex) {
            this.street.postIndex = postIndex;
            return this;
        }

        public Builder setCity(City city) {
            this.street.setCity(city);
            return this;
        }

        /**
         * The finally clause clears the field after the return value is taken, so build() works
         * once. A second call returns null, and any setter used afterwards throws
         * NullPointerException on the cleared field.
         */
        public Street build() {
            try {
                return this.street;
            } finally {
                this.street = null;
            }
        }
    }

}
