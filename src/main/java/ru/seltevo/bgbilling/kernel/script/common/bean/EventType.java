/*
 * Describes an event type by module id and event id, with a title from IdTitle. Equality and
 * hashing both go through toKey(), so two instances with the same module and event ids are equal
 * whatever their id or title.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import ru.seltevo.common.model.IdTitle;

public class EventType extends IdTitle {
    private String moduleId;
    private String eventId;

    public String getModuleId() {
        return moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean equals(Object that) {
        if (that instanceof EventType)
            return toKey().equals(((EventType) that).toKey());
        else
            return false;
    }

    public int hashCode() {
        return toKey().hashCode();
    }

    /**
     * Joins the two ids with an underscore, e.g. module "3" and event "7" give "3_7"; if either is
     * null the key is empty, so all incomplete instances compare equal.
     */
    public String toKey() {
        if (moduleId == null || eventId == null) {
            return "";
        }
        return moduleId + "_" + eventId;
    }

    /**
     * Returns only the title, which may be null.
     */
    public String toString() {
        return title;
    }
}
