/*
 * Defines a city quarter as a directory item bound to AddressService and QuarterModifiedEvent.
 * Like Area, it is a city item with constructors, a one-shot builder and a copy factory. Its from
 * gives the copy its own City built through City.from.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.directories.address.common.event.QuarterModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem(serviceClass = AddressService.class, eventClass = QuarterModifiedEvent.class)
public class Quarter extends CityItem {

    public Quarter() {
    }

    /**
     * Sets only the City object; cityId remains 0 until it is set separately.
     */
    public Quarter(City city, int id, String title) {
        super(id, title);

        setCity(city);
    }

    /**
     * The source must have a non-null City, since City.from reads its fields. The copy's City and
     * that City's Country are new objects.
     */
    public static Quarter from(Quarter quarter) {
        return Quarter.builder()
                .setId(quarter.getId())
                .setTitle(quarter.getTitle())
                .setTitlePrefix(quarter.getTitlePrefix())
                .setTitleSuffix(quarter.getTitleSuffix())
                .setCityId(quarter.getCityId())
                .setCity(City.from(quarter.getCity()))
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Quarter quarter = new Quarter();

        private Builder() {
        }

        public Builder setId(final int id) {
            this.quarter.id = id;
            return this;
        }

        public Builder setCityId(final int cityId) {
            this.quarter.cityId = cityId;
            return this;
        }

        public Builder setCity(City city) {
            this.quarter.setCity(city);
            return this;
        }

        public Builder setTitle(final String title) {
            this.quarter.title = title;
            return this;
        }

        public Builder setTitlePrefix(final String titlePrefix) {
            this.quarter.setTitlePrefix(titlePrefix);
            return this;
        }

        public Builder setTitleSuffix(final String titleSuffix) {
            this.quarter.setTitleSuffix(titleSuffix);
            return this;
        }

        /**
         * Returns the built Quarter once and then clears the field. A repeat build returns null,
         * and later setters throw NullPointerException.
         */
        public Quarter build() {
            try {
                return this.quarter;
            } finally {
                this.quarter = null;
            }
        }
    }
}
