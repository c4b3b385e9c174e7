/*
 * Defines a city district as a directory item bound to AddressService and AreaModifiedEvent, with
 * a one-shot builder and a copy factory. The builder fills a single Area in place and hands it
 * over on build. from rebuilds an Area field by field through that builder.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.directories.address.common.event.AreaModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem(serviceClass = AddressService.class, eventClass = AreaModifiedEvent.class)
public class Area extends CityItem {

    public Area() {
    }

    /**
     * Sets only the City object; cityId stays 0 unless it is set separately.
     */
    public Area(City city, int id, String title) {
        super(id, title);

        setCity(city);
    }

    /**
     * Copies the id, the three title parts and cityId. The City object is passed by reference, so
     * the copy and the source share it.
     */
    public static Area from(Area area) {
        return Area.builder()
                .setId(area.getId())
                .setTitle(area.getTitle())
                .setTitlePrefix(area.getTitlePrefix())
                .setTitleSuffix(area.getTitleSuffix())
                .setCityId(area.getCityId())
                .setCity(area.getCity())
                .build();
    }

    public static Area.Builder builder() {
        return new Area.Builder();
    }

    public static class Builder {
        /**
         * Created together with the builder, so each builder yields exactly one Area.
         */
        private Area area = new Area();

        private Builder() {
        }

        public Builder setId(final int id) {
            this.area.id = id;
            return this;
        }

        public Builder setCityId(final int cityId) {
            this.area.cityId = cityId;
            return this;
        }

        public Builder setCity(City city) {
            this.area.setCity(city);
            return this;
        }

        public Builder setTitle(final String title) {
            this.area.title = title;
            return this;
        }

        public Builder setTitlePrefix(final String titlePrefix) {
            this.area.setTitlePrefix(titlePrefix);
            return this;
        }

        public Builder setTitleSuffix(final String titleSuffix) {
            this.area.setTitleSuffix(titleSuffix);
            return this;
        }

        /**
         * The finally block clears the field after the return value is taken. A second build then
         * returns null, and any later setter throws NullPointerException.
         */
        public Area build() {
            try {
                return this.area;
            } finally {
                this.area = null;
            }
        }
    }
}
