/*
 * Adds optional prefix and suffix strings to an id-title pair and joins the three parts into one
 * display title.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Class for data with prefix/suffix definition: country, city, quarter, area, street
 *
 * Format: titlePrefix + " " + title + " " + titleSuffix
 */
public class AddressPrefixSuffix extends IdTitle {

    /** Префикс адреса */
    private String titlePrefix;

    /** Суффикс адреса */
    private String titleSuffix;

    /**
     * The constructors are protected, so instances come from subclasses or from code in the same
     * package.
     */
    protected AddressPrefixSuffix() {
    }

    protected AddressPrefixSuffix(int id, String title) {
        super(id, title);
    }

    @XmlAttribute
    public String getTitlePrefix() {
        return titlePrefix;
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
    }

    @XmlAttribute
    public String getTitleSuffix() {
        return titleSuffix;
    }

    public void setTitleSuffix(String titleSuffix) {
        this.titleSuffix = titleSuffix;
    }

    /** Формирование представления заголовка адреса. */
    public String toTitle()
    {
        // A null or empty prefix or suffix is dropped together with its separating space. Example:
        // prefix "pr.", title "Mira" and suffix null give "pr. Mira"; with suffix "2" the result
        // is "pr. Mira 2".
        return (titlePrefix != null && !titlePrefix.isEmpty() ? titlePrefix + " " : "") +
                getTitle() +
                (titleSuffix != null && !titleSuffix.isEmpty() ? " " + titleSuffix : "");
    }
}
