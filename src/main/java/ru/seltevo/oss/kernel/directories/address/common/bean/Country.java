/*
 * Defines a country as a plain id-title directory item bound to AddressService and
 * CountryModifiedEvent. It has a one-shot builder and a copy factory that rebuilds the id and
 * title into a new Country.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.event.CountryModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem(serviceClass = AddressService.class, eventClass = CountryModifiedEvent.class)
public class Country extends IdTitle {
    public static Country from(Country country) {
        return Country.builder()
                      .setId(country.getId())
                      .setTitle(country.getTitle())
                      .build();
    }

    public static Country.Builder builder() {
        return new Country.Builder();
    }

    public static class Builder {
        private Country country = new Country();

        private Builder() {
        }

        public Builder setId(final int id) {
            this.country.setId(id);
            return this;
        }

        public Builder setTitle(final String title) {
            this.country.setTitle(title);
            return this;
        }

        /**
         * Returns the built Country once and then clears the field. A repeat build returns null,
         * and later setters throw NullPointerException.
         */
        public Country build() {
            try {
                return this.country;
            } finally {
                this.country = null;
            }
        }
    }
}
