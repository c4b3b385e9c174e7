/*
 * Represents the request element getScriptLogTitleList, which carries one Period argument as an
 * unqualified child element named period.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

@XmlRootElement(name = "getScriptLogTitleList", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getScriptLogTitleList", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetScriptLogTitleList {

    /**
     * This field is bound by field access. A null period is left out of the XML, and on unmarshal
     * a missing period element leaves this field null, so callers of getPeriod should expect null.
     */
    @XmlElement(name = "period", namespace = "")
    private Period period;

    public Period getPeriod() {
        return this.period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

}
