/*
 * Request wrapper that JAXB maps to and from the bgsQueryLog element of the service namespace. It
 * carries a query-log filter bean, a period and a page as three child elements. Fields are bound
 * directly, so the getters and setters serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/**
 * propOrder fixes the child order as filter, period, page; a renamed field must be renamed here
 * too, or JAXB rejects the type when building its context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bgsQueryLog", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/", propOrder = {
        "bgsQueryLogParam",
        "period",
        "page"
})
@XmlRootElement(name = "bgsQueryLog", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class BgsQueryLog {
    // The empty namespace keeps each child element unqualified, unlike the root element, which
    // sits in the service namespace.
    @XmlElement(name = "bgsQueryLogParam", namespace = "")
    private BGSQueryLogParam bgsQueryLogParam;
    @XmlElement(name = "period", namespace = "")
    private Period period;
    @XmlElement(name = "page", namespace = "")
    private Page page;

    public BGSQueryLogParam getBgsQueryLogParam() {
        return bgsQueryLogParam;
    }

    public void setBgsQueryLogParam(BGSQueryLogParam bgsQueryLogParam) {
        this.bgsQueryLogParam = bgsQueryLogParam;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
