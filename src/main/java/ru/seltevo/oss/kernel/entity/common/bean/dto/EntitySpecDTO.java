/*
 * Reduced copy of a spec that carries id, title, comment and title macro template. Comment and
 * template are serialized as XML attributes, and instances are assembled by a one-shot builder.
 */
package ru.seltevo.oss.kernel.entity.common.bean.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

public class EntitySpecDTO extends IdTitle {

    private String comment;
    /**
     * Defaults to empty, matching the spec's own default template.
     */
    private String entityTitleMacros = "";

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    @XmlAttribute
    public String getEntityTitleMacros() {
        return entityTitleMacros;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEntityTitleMacros(String entityTitleMacros) {
        this.entityTitleMacros = entityTitleMacros;
    }

    public EntitySpecDTO() {
    }

    public static EntitySpecDTO.Builder builder() {
        return new EntitySpecDTO.Builder();
    }

    public static class Builder {
        /**
         * Each builder owns exactly one DTO, and its setters write its fields in place.
         */
        private EntitySpecDTO dto = new EntitySpecDTO();

        private Builder() {}

        public Builder setId(int id) {
            dto.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            dto.title = title;
            return this;
        }

        public Builder setComment(String comment) {
            dto.comment = comment;
            return this;
        }

        public Builder setEntityTitleMacros(String entityTitleMacros) {
            dto.entityTitleMacros = entityTitleMacros;
            return this;
        }

        /**
         * The return value is taken before the finally block clears the field, so the first call
         * returns the filled DTO. A second build returns null, and any setter after build throws
         * NullPointerException.
         */
        public EntitySpecDTO build() {
            try {
                return dto;
            }
            finally {
                dto = null;
            }
        }
    }
}
