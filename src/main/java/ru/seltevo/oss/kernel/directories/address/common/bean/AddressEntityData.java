/*
 * Carries one address entity record for display and XML binding: its entity type, its parent and
 * record ids, a title split into prefix, title and suffix, a list of configuration parameters and
 * a free-form string map of entity parameters. Callers fill it through the setters and
 * addEntityParameter. The @XmlAttribute getters and the map adapter on entityParams expose it to
 * JAXB.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.common.xml.MapAdapters;

/**
 * Class contain data for show full data about our entity (house, street and etc.)
 */
public class AddressEntityData {
    /**
     * Null until setAddressEntityType is called.
     */
    private AddressEntityType addressEntityType; // Address entity type (code + table name)
    /**
     * Starts as an empty list, so getConfigParams returns a usable list until setConfigParams
     * replaces the reference with the caller's own list.
     */
    private List<AddressEntityParam> configParams = new ArrayList<>();   // Config params
    private int parentId;
    private int recordId;
    private String titlePrefix;
    private String title;
    private String titleSuffix;

    // Map for all different entity parameters
    @XmlJavaTypeAdapter(MapAdapters.MapAdapter.class)
    private final HashMap<String, String> entityParams = new HashMap<>();

    public AddressEntityType getAddressEntityType() {
        return addressEntityType;
    }

    public List<AddressEntityParam> getConfigParams() {
        return configParams;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it show up in
     * getEntityParameter and in XML output.
     */
    public Map<String, String> getEntityParams() {
        return entityParams;
    }

    /**
     * Yields null when the key was never added.
     */
    public String getEntityParameter(String key) {
        return entityParams.get(key);
    }

    /**
     * Follows HashMap rules: a repeated key replaces the earlier value, and a null key or value is
     * accepted.
     */
    public void addEntityParameter(String key, String value) {
        entityParams.put(key, value);
    }

    @XmlAttribute
    public int getParentId() {
        return parentId;
    }

    @XmlAttribute
    public int getRecordId() {
        return recordId;
    }

    @XmlAttribute
    public String getTitlePrefix() {
        return titlePrefix;
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    @XmlAttribute
    public String getTitleSuffix() {
        return titleSuffix;
    }

    public void setAddressEntityType(AddressEntityType addressEntityType) {
        this.addressEntityType = addressEntityType;
    }

    public void setConfigParams(List<AddressEntityParam> params) {
        this.configParams = params;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSuffix(String titleSuffix) {
        this.titleSuffix = titleSuffix;
    }
}
