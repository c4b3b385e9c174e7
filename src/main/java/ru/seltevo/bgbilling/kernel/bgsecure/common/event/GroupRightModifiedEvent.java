/*
 * Wraps the old and new GroupRight of a change in a directory item event that JAXB can marshal as
 * a root element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

@XmlRootElement
@XmlSeeAlso(GroupRight.class)
public class GroupRightModifiedEvent extends DirectoryItemModifiedEvent<GroupRight>
{
    public GroupRightModifiedEvent()
    {
        super();
    }

    public GroupRightModifiedEvent(int userId, GroupRight groupRightOld, GroupRight groupRightNew)
    {
        // Passes 0 as the first base argument, where UserInfoModifiedEvent passes a module id.
        super(0, userId, groupRightOld, groupRightNew);
    }
}
