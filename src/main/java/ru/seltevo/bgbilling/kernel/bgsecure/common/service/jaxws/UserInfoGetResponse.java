/*
 * Binds the userInfoGetResponse root element, whose single unqualified return child holds one
 * UserInfo.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;

@XmlRootElement(
        name = "userInfoGetResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "userInfoGetResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UserInfoGetResponse {

    /**
     * The underscore avoids the Java keyword, while the explicit name keeps the element as return.
     * A null value leaves the response element with no content.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private UserInfo _return;

    public UserInfo getReturn() {
        return this._return;
    }

    public void setReturn(UserInfo _return) {
        this._return = _return;
    }

}
