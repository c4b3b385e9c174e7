/*
 * Holds a deferred task bound to one entity, identified by entity type and id within a module,
 * with its creator, creation and start times, a task type and a free-form data string. The
 * annotated getters drive JAXB: every field except data is written as an XML attribute, data
 * becomes a child element, and both timestamps go through XmlAdapters.LocalDateTimeAdapter.
 * Instances are filled either through the public setters or through the nested Builder, whose
 * setters write the fields directly and hand the one instance over on build.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.xml.XmlAdapters;

public class BGFutureTask extends Id {

    /**
     * The integer fields are primitives, so an unset module, entity or creating user reads as 0.
     */
    private int moduleId;
    private BGEntityType entityType;
    private int entityId;
    private int createUserId;
    private BGFutureTaskType type;
    private LocalDateTime createTime;
    private LocalDateTime startTime;
    /**
     * Opaque payload that is serialized as an element rather than an attribute; nothing in this
     * class parses it.
     */
    private String data;

    @XmlAttribute
    public int getEntityId() {
        return entityId;
    }

    @XmlAttribute
    public BGEntityType getEntityType() {
        return entityType;
    }

    /**
     * The adapter converts LocalDateTime to and from attribute text, because JAXB has no built-in
     * mapping for java.time types; getStartTime uses the same pairing.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    @XmlAttribute
    public int getCreateUserId() {
        return createUserId;
    }

    @XmlElement
    public String getData() {
        return data;
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
    public LocalDateTime getStartTime() {
        return startTime;
    }

    @XmlAttribute
    public BGFutureTaskType getType() {
        return type;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setEntityType(BGEntityType entityType) {
        this.entityType = entityType;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public void setType(BGFutureTaskType type) {
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Single-use builder: its constructor creates the one task, and each setter changes that task
     * in place and returns this for chaining.
     */
    public static class Builder {

        private BGFutureTask task;

        private Builder() {
            task = new BGFutureTask();
        }

        /**
         * Sets the id field inherited from Id, which the bean's own setters in this class do not
         * cover.
         */
        public Builder setId(final int id) {
            task.id = id;
            return this;
        }

        public Builder setEntityType(BGEntityType entityType) {
            task.entityType = entityType;
            return this;
        }

        public Builder setEntityId(int entityId) {
            task.entityId = entityId;
            return this;
        }

        public Builder setCreateTime(LocalDateTime createTime) {
            task.createTime = createTime;
            return this;
        }

        public Builder setCreateUserId(int createUserId) {
            task.createUserId = createUserId;
            return this;
        }

        public Builder setData(String data) {
            task.data = data;
            return this;
        }

        public Builder setModuleId(int moduleId) {
            task.moduleId = moduleId;
            return this;
        }

        public Builder setStartTime(LocalDateTime startTime) {
            task.startTime = startTime;
            return this;
        }

        public Builder setType(BGFutureTaskType type) {
            task.type = type;
            return this;
        }

        /**
         * The finally block clears the reference only after the return value is taken, so the
         * caller gets the filled task. After that, every setter on this builder throws
         * NullPointerException and a second build returns null.
         */
        public BGFutureTask build() {
            try {
                return task;
            } finally {
                task = null;
            }
        }
    }
}
