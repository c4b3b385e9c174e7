package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/**
 * propOrder fixes the element sequence as contains, month, period, page; it must list every mapped
 * field, and reordering it changes the message layout.
 */
@XmlRootElement(
        name = "periodicProcessErrorMessageSearch",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "periodicProcessErrorMessageSearch",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/",
        propOrder = {
                "contains",
                "month",
                "period",
                "page"
        })
public class PeriodicProcessErrorMessageSearch {

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     */
    @XmlElement(name = "contains", namespace = "")
    private String contains;

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     */
    @XmlElement(name = "month", namespace = "")
    private Date month;

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     */
    @XmlElement(name = "period", namespace = "")
    private Period period;

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     */
    @XmlElement(name = "page", namespace = "")
    private Page page;

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @return
     *     returns String
     */
    public String getContains() {
        // Returns the search text as received; null when the element was absent.
        return this.contains;
    }

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @param contains
     *     the value for the contains property
     */
    public void setContains(String contains) {
        this.contains = contains;
    }

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @return
     *     returns Date
     */
    public Date getMonth() {
        // Returns the stored Date object itself, so changing it through the caller alters this
        // request.
        return this.month;
    }

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @param month
     *     the value for the month property
     */
    public void setMonth(Date month) {
        // Keeps the caller's Date reference rather than a copy.
        this.month = month;
    }

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @return
     *     returns Period
     */
    public Period getPeriod() {
        // Returns the stored Period; null if the element was not sent.
        return this.period;
    }

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @param period
     *     the value for the period property
     */
    public void setPeriod(Period period) {
        // Stores the given Period reference as is.
        this.period = period;
    }

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @return
     *     returns Page
     */
    public Page getPage() {
        // Returns the stored Page; null if no page element was sent.
        return this.page;
    }

    /**
     * 
     * Поиск сообщений об ошибке периодического процесса
     * 
     * @param page
     *     the value for the page property
     */
    public void setPage(Page page) {
        // Stores the given Page reference without copying.
        this.page = page;
    }

}
