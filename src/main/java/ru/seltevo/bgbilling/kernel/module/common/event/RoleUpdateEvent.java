/*
 * Local event carrying the id of a changed role, passing the acting user id with fixed 0 and -1 to
 * LocalEvent.
 */
package ru.seltevo.bgbilling.kernel.module.common.event;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

public class RoleUpdateEvent extends LocalEvent
{
    private int roleId;

    public RoleUpdateEvent(int roleId, int userId)
    {
        super(0, -1, userId);
        this.roleId = roleId;
    }

    public int getRoleId()
    {
        return roleId;
    }
}
