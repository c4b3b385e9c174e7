/*
 * Describes a tariff option as a JAXB bean: the tariffs it belongs to, the options it depends on
 * or excludes, a validity range, activation modes, visibility flags and free text. Public getters
 * and setters give the XML form, and the nested Builder fills the same fields directly and hands
 * over the finished instance once. Only tariffIdSet and activateModeList start as empty
 * collections. The other sets stay null until set, so anyone reading depends, incompatible or the
 * label sets must allow for null.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlList;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Tied;

@XmlSeeAlso(IdTitle.class)
public class TariffOption
        extends IdTitle
        implements Tied
{
    /**
     * Starts as an empty set so a bean made by the constructor, or read from XML without this
     * element, returns an empty set instead of null; a setter or the builder can still replace it
     * with null.
     */
    private Set<Integer> tariffIdSet = new HashSet<>();

    /**
     * No initializer, so it is null until set; as an XML attribute the set is written as one
     * space-separated list of ids.
     */
    private Set<Integer> contractLabels;

    /**
     * Both sets are returned through the overriding getters below and are null until a setter or
     * the builder fills them.
     */
    private Set<Integer> depends;
    private Set<Integer> incompatible;

    private Date dateFrom;
    private Date dateTo;

    /**
     * Starts empty for the same reason as tariffIdSet; the builder's setter stores whatever list
     * it is given.
     */
    private List<TariffOptionActivateMode> activateModeList = new ArrayList<>();

    private boolean enable;

    private boolean hideForWeb;

    private String comment;
    private String description;
    private String config;

    private Set<Integer> hideForContractLabels;
    private int hideForContractGroupsMode;

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    public void setComment( String comment ) {
        this.comment = comment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig( String config ) {
        this.config = config;
    }

    /**
     * With XmlList the whole set becomes a single element holding space-separated ids, in the
     * set's own iteration order, instead of one element per id.
     */
    @XmlList
    @XmlElement
    public Set<Integer> getTariffIdSet() {
        return tariffIdSet;
    }

    public void setTariffIdSet( Set<Integer> tariffIdSet ) {
        this.tariffIdSet = tariffIdSet;
    }

    /**
     * Each mode is written as an item element nested inside one modeList wrapper element.
     */
    @XmlElementWrapper(name = "modeList")
    @XmlElements(@XmlElement(name="item"))
    public List<TariffOptionActivateMode> getActivateModeList() {
        return activateModeList;
    }

    public void setActivateModeList( List<TariffOptionActivateMode> activateModeList ) {
        this.activateModeList = activateModeList;
    }

    /**
     * The date is written as an attribute and left out of the XML when null.
     */
    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom( Date dateFrom ) {
        this.dateFrom = dateFrom;
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo( Date dateTo ) {
        this.dateTo = dateTo;
    }

    /**
     * Overrides a getter from the supertypes and may return null, since depends has no default
     * value.
     */
    @Override
    @XmlList
    @XmlElement
    public Set<Integer> getDepends() {
        return depends;
    }

    public void setDepends( Set<Integer> depends ) {
        this.depends = depends;
    }

    /**
     * Same as getDepends: overrides a supertype getter and returns null until incompatible is set.
     */
    @Override
    @XmlList
    @XmlElement
    public Set<Integer> getIncompatible() {
        return incompatible;
    }

    public void setIncompatible( Set<Integer> incompatible ) {
        this.incompatible = incompatible;
    }

    @XmlAttribute
    public Set<Integer> getContractLabels() {
        return contractLabels;
    }

    public void setContractLabels( Set<Integer> contractLabels ) {
        this.contractLabels = contractLabels;
    }

    @XmlAttribute
    public boolean isEnable() {
        return enable;
    }

    public void setEnable( boolean enable ) {
        this.enable = enable;
    }

    @XmlAttribute
    public boolean isHideForWeb() {
        return hideForWeb;
    }

    public void setHideForWeb(boolean hideForWeb) {
        this.hideForWeb = hideForWeb;
    }

    /**
     * Like contractLabels, this set is written as a space-separated attribute list and is null
     * until set.
     */
    @XmlAttribute
    public Set<Integer> getHideForContractLabels() {
        return hideForContractLabels;
    }

    public void setHideForContractLabels(Set<Integer> hideForContractLabels) {
        this.hideForContractLabels = hideForContractLabels;
    }

    @XmlAttribute
    public int getHideForContractGroupsMode() {
        return hideForContractGroupsMode;
    }

    public void setHideForContractGroupsMode(int hideForContractGroupsMode) {
        this.hideForContractGroupsMode = hideForContractGroupsMode;
    }

    /**
     * Each call starts a new builder around a new, empty TariffOption.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Writes into the one TariffOption it owns. Each setter returns the builder for chaining and
     * stores the given sets and list as passed. Fields without a builder setter, such as enable,
     * keep their defaults, so a built option has enable false until setEnable is called.
     */
    public static class Builder {
        private TariffOption tariffOption;

        private Builder() {
            tariffOption = new TariffOption();
        }

        /**
         * Assigns the id and title fields inherited from IdTitle directly, without going through
         * any setter there.
         */
        public Builder setId( int id ) {
            tariffOption.id = id;
            return this;
        }

        public Builder setTitle( String title ) {
            tariffOption.title = title;
            return this;
        }

        public Builder setTariffIdSet( Set<Integer> tariffIdSet ) {
            tariffOption.tariffIdSet = tariffIdSet;
            return this;
        }

        public Builder setContractLabels( Set<Integer> contractLabels ) {
            tariffOption.contractLabels = contractLabels;
            return this;
        }

        public Builder setActivateModeList( List<TariffOptionActivateMode> activateModeList ) {
            tariffOption.activateModeList = activateModeList;
            return this;
        }

        public Builder setDepends( Set<Integer> depends ) {
            tariffOption.depends = depends;
            return this;
        }

        public Builder setIncompatible( Set<Integer> incompatible ) {
            tariffOption.incompatible = incompatible;
            return this;
        }

        public Builder setHideForWeb(boolean hideForWeb) {
            tariffOption.hideForWeb = hideForWeb;
            return this;
        }

        public Builder setHideForContractGroupsMode(int hideForContractGroupsMode) {
            tariffOption.hideForContractGroupsMode = hideForContractGroupsMode;
            return this;
        }

        public Builder setHideForContractLabels( Set<Integer> hideForContractLabels ) {
            tariffOption.hideForContractLabels = hideForContractLabels;
            return this;
        }

        public Builder setDateFrom( Date dateFrom ) {
            tariffOption.dateFrom = dateFrom;
            return this;
        }

        public Builder setDateTo( Date dateTo ) {
            tariffOption.dateTo = dateTo;
            return this;
        }

        public Builder setComment( String comment ) {
            tariffOption.comment = comment;
            return this;
        }

        public Builder setDescription( String description ) {
            tariffOption.description = description;
            return this;
        }

        public Builder setConfig(String config) {
            tariffOption.config = config;
            return this;
        }

        // the builder is single-use: after build() it no longer holds the instance
        public TariffOption build() {
            // The finally block runs after the return value is taken, so the caller still receives
            // the instance. After that, any builder setter throws NullPointerException on the
            // cleared field, and a second build() returns null.
            try {
                return tariffOption;
            } finally {
                tariffOption = null;
            }
        }
    }
}
