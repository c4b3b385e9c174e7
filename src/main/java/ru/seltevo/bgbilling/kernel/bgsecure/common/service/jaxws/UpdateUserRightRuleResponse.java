/*
 * Binds the updateUserRightRuleResponse root element. Its only content is a UserRightRule under
 * the unqualified child element named return.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;

@XmlRootElement(
        name = "updateUserRightRuleResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "updateUserRightRuleResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UpdateUserRightRuleResponse {

    /**
     * The field has a leading underscore because return is a Java keyword. The element name is set
     * explicitly, so the XML still reads return, and the accessors expose it as getReturn and
     * setReturn.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private UserRightRule _return;

    public UserRightRule getReturn() {
        return this._return;
    }

    public void setReturn(UserRightRule _return) {
        this._return = _return;
    }

}
