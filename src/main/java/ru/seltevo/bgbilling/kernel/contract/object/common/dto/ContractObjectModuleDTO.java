/*
 * Carries one module entry of a contract object through JAXB binding. Id, title, module and client
 * package become XML attributes, and ModuleEntity items become nested elements. An instance is
 * filled either through the no-arg constructor and setters or through the single-use Builder.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.dto;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ModuleEntity;

public class ContractObjectModuleDTO {
    private int moduleId;
    private String title;
    private String module;
    private String clientPackage;
    private List<ModuleEntity> moduleEntities;

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    @XmlAttribute
    public String getModule() {
        return module;
    }

    @XmlAttribute
    public String getClientPackage() {
        return clientPackage;
    }

    /**
     * The list is bound as repeated child elements, since a list cannot be an attribute value, and
     * the stored reference is returned without a copy.
     */
    @XmlElement
    public List<ModuleEntity> getModuleEntities() {
        return moduleEntities;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setClientPackage(String clientPackage) {
        this.clientPackage = clientPackage;
    }

    public void setModuleEntities(List<ModuleEntity> moduleEntities) {
        this.moduleEntities = moduleEntities;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each Builder owns exactly one DTO and writes its fields directly, so the public setters are
     * never called.
     */
    public static class Builder {
        private ContractObjectModuleDTO dto;

        private Builder() {
            this.dto = new ContractObjectModuleDTO();
        }

        public Builder setModuleId(int moduleId) {
            dto.moduleId = moduleId;
            return this;
        }

        public Builder setTitle(String title) {
            dto.title = title;
            return this;
        }

        public Builder setModule(String module) {
            dto.module = module;
            return this;
        }

        public Builder setClientPackage(String clientPackage) {
            dto.clientPackage = clientPackage;
            return this;
        }

        public Builder setModuleEntities(List<ModuleEntity> moduleEntities) {
            dto.moduleEntities = moduleEntities;
            return this;
        }

        /**
         * The finally block clears dto after the return value is taken. The first build hands out
         * the instance, a second build returns null, and any setter called afterwards throws
         * NullPointerException, so a built DTO is never changed through its builder.
         */
        public ContractObjectModuleDTO build() {
            try {
                return dto;
            } finally {
                dto = null;
            }
        }
    }
}
