/*
 * Wraps the old and new UserInfo of a change, plus module and user ids, in a directory item event
 * JAXB can marshal.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

@XmlRootElement
@XmlSeeAlso(UserInfo.class)
public class UserInfoModifiedEvent extends DirectoryItemModifiedEvent<UserInfo>
{
    /**
     * JAXB needs this no-argument constructor to unmarshal the event.
     */
    public UserInfoModifiedEvent()
    {
        super();
    }

    public UserInfoModifiedEvent(int moduleId, int userId, UserInfo userInfoOld, UserInfo userInfoNew)
    {
        super(moduleId, userId, userInfoOld, userInfoNew);
    }
}
