/*
 * Exposes a staff user's id and name on top of IdTitle. The name is stored as the inherited title,
 * so getName and setName read and write the same value as getTitle and setTitle.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.bgsecure.common.event.UserInfoModifiedEvent;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;

/**
 * A staff user as other records show it: id and name.
 */
@XmlRootElement
@DirectoryItem(eventClass = UserInfoModifiedEvent.class, serviceClass = UserService.class)
public class UserInfo
    extends IdTitle
{
    public UserInfo()
    {
    }

    public UserInfo(int id, String name)
    {
        super(id, name);
    }

    public String getName()
    {
        return getTitle();
    }

    public void setName(String name)
    {
        setTitle(name);
    }
}
