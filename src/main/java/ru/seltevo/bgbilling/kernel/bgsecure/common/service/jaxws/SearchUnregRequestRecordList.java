/*
 * Carries one Page of search parameters inside the searchUnregRequestRecordList root element.
 * Field access means JAXB reads and writes the page field directly, not through these accessors.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

/**
 * Method SearchUnregRequestRecordList
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "searchUnregRequestRecordList", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchUnregRequestRecordList", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class SearchUnregRequestRecordList {

    /** Search parameters */
    @XmlElement(name = "page", namespace = "")
    private Page page;

    /** Search parameters
     *
     * @return
     *     returns Page
     */
    public Page getPage() {
        // Returns the Page that was set or unmarshalled, or null when the page element was absent.
        return page;
    }

    /** Search parameters
     *
     * @param page
     *     the value for the page property
     */
    public void setPage(final Page page) {
        // Stores the given reference without copying or checking for null.
        this.page = page;
    }

}
