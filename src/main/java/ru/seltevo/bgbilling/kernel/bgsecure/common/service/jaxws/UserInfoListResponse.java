/*
 * Binds the userInfoListResponse root element, holding a list of UserInfo objects as its only
 * content.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;

@XmlRootElement(
        name = "userInfoListResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "userInfoListResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UserInfoListResponse {

    /**
     * Each list entry becomes a separate return element, in list order, with no enclosing wrapper.
     * On unmarshal, the repeated elements are gathered back into this list. A null or empty list
     * writes no children.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<UserInfo> _return;

    public List<UserInfo> getReturn() {
        return this._return;
    }

    public void setReturn(List<UserInfo> _return) {
        this._return = _return;
    }

}
