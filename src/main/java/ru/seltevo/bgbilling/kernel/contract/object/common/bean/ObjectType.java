/*
 * Adds to the IdTitle id and title a field-access macro, a list of module ids, a comment and a
 * hidden flag. It can be filled through the setters or through the nested Builder, which writes
 * fields directly and gives the object away on build. The macro, comment and hidden flag are XML
 * attributes.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Тип объекта подключения
 */
public class ObjectType
    extends IdTitle
{
    /** Макрос для обращения к полям объекта */
    private String nameMakros;

    /** Списоск модулей заполняющих данный объект подключения */
    private List<Integer> moduleList;

    /** Описание */
    private String comment = null;

    /**
     * Defaults to true, so a type is hidden unless setHidden(false) is called or the builder sets
     * it.
     */
    private boolean hidden = true;

    @XmlAttribute
    public String getNameMakros()
    {
        return nameMakros;
    }

    public void setNameMakros(String nameMakros)
    {
        this.nameMakros = nameMakros;
    }

    public List<Integer> getModuleList() {
        return moduleList;
    }

    /**
     * Stores the given list itself without copying, so later changes to the caller's list show
     * through getModuleList; null is kept as is.
     */
    public void setModuleList(List<Integer> moduleList) {
        this.moduleList = moduleList;
    }

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @XmlAttribute
    public boolean isHidden() {
        return hidden;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private ObjectType objectType;

        private Builder() {
            this.objectType = new ObjectType();
        }

        public Builder setId(int id) {
            objectType.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            objectType.title = title;
            return this;
        }

        public Builder setNameMakros(String nameMakros) {
            objectType.nameMakros = nameMakros;
            return this;
        }

        public Builder setComment(String comment) {
            objectType.comment = comment;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            objectType.hidden = hidden;
            return this;
        }

        public Builder setModuleList(List<Integer> moduleList) {
            objectType.moduleList = moduleList;
            return this;
        }

        /**
         * Single use: the finally block clears the reference after returning it, so a second build
         * yields null and setters called afterwards throw NullPointerException.
         */
        public ObjectType build() {
            try {
                return objectType;
            } finally {
                objectType = null;
            }
        }
    }
}
