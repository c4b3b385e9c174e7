/*
 * Binds the updateUserRightRule root element, wrapping one UserRightRule as an unqualified child.
 * The field itself is bound, so renaming the getter or setter does not change the XML produced or
 * accepted.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;

@XmlRootElement(
        name = "updateUserRightRule",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "updateUserRightRule",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UpdateUserRightRule {

    /**
     * If this is left null, the child is omitted entirely rather than written as an empty element.
     */
    @XmlElement(
            name = "userRightRule",
            namespace = ""
    )
    private UserRightRule userRightRule;

    public UserRightRule getUserRightRule() {
        return this.userRightRule;
    }

    public void setUserRightRule(UserRightRule userRightRule) {
        this.userRightRule = userRightRule;
    }

}
