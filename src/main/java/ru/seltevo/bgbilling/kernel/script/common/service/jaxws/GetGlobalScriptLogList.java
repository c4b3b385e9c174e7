/*
 * Request wrapper for getGlobalScriptLogList that bundles three arguments: a Period, a title
 * string and a Page. propOrder fixes their element order as period, title, pageHolder, so every
 * marshalled request lists them in that sequence. The three fields are independent, and nothing
 * here checks them or ties them to one another.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getGlobalScriptLogList", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/", propOrder = {
    "period",
    "title",
    "pageHolder"
})
@XmlRootElement(name = "getGlobalScriptLogList", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetGlobalScriptLogList {

    @XmlElement(name = "period", namespace = "")
    private Period period;
    // May be null, in which case no title element is written.
    @XmlElement(name = "title", namespace = "")
    private java.lang.String title;
    // Page is also the type of pageHolder in the matching response wrapper.
    @XmlElement(name = "pageHolder", namespace = "")
    private Page pageHolder;

    /**
     * 
     * @return
     *     returns Period
     */
    public Period getPeriod() {
        return this.period;
    }

    /**
     * 
     * @param period
     *     the value for the period property
     */
    public void setPeriod(Period period) {
        this.period = period;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public java.lang.String getTitle() {
        return this.title;
    }

    /**
     * 
     * @param title
     *     the value for the title property
     */
    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    /**
     * 
     * @return
     *     returns Page
     */
    public Page getPageHolder() {
        return this.pageHolder;
    }

    /**
     * 
     * @param pageHolder
     *     the value for the pageHolder property
     */
    public void setPageHolder(Page pageHolder) {
        this.pageHolder = pageHolder;
    }

}
