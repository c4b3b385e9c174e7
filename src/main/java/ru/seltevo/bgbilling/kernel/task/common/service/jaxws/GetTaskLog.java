/*
 * Carries the three arguments of the getTaskLog request as unqualified arg0, arg1 and arg2
 * children of the getTaskLog element: an int, a Period and a Page. JAXB binds them directly
 * through the fields.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@XmlRootElement(
        name = "getTaskLog",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getTaskLog",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/",
        propOrder = {"arg0", "arg1", "arg2"}
)
public class GetTaskLog {
    // arg0 is a primitive int, so it is always written and stays 0 if the element is absent on
    // input. propOrder keeps arg0, arg1 and arg2 in that order on the wire.
    @XmlElement(
            name = "arg0",
            namespace = ""
    )
    private int arg0;
    @XmlElement(
            name = "arg1",
            namespace = ""
    )
    private Period arg1;
    @XmlElement(
            name = "arg2",
            namespace = ""
    )
    private Page arg2;

    public GetTaskLog() {
    }

    public int getArg0() {
        return this.arg0;
    }

    public void setArg0(int arg0) {
        this.arg0 = arg0;
    }

    public Period getArg1() {
        return this.arg1;
    }

    public void setArg1(Period arg1) {
        this.arg1 = arg1;
    }

    public Page getArg2() {
        return this.arg2;
    }

    public void setArg2(Page arg2) {
        this.arg2 = arg2;
    }
}
