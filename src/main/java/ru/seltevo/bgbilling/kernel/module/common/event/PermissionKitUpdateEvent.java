/*
 * Local event saying a permission kit was updated or deleted; it carries the kit id, the UPDATE or
 * DELETE kind and, depending on the constructor used, the acting user id and the ids of roles that
 * hold the kit.
 */
package ru.seltevo.bgbilling.kernel.module.common.event;

import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

/**
 * Событие обновления набора привилегий
 */
public class PermissionKitUpdateEvent extends LocalEvent
{
    /**
     * Тип обновления
     */
    public enum EventType
    {
        UPDATE, DELETE

    }

    private int permissionKitId;

    private List<Integer> rolesWithKit;
    private EventType eventType;

    /**
     * Calls LocalEvent's no-argument constructor, so no user id is passed up.
     */
    public PermissionKitUpdateEvent(int permissionKitId, EventType type)
    {
        this.permissionKitId = permissionKitId;
        this.eventType = type;
    }

    public PermissionKitUpdateEvent(int permissionKitId, int userId, EventType type)
    {
        super(0, -1, userId);
        this.permissionKitId = permissionKitId;
        this.eventType = type;
    }

    /**
     * Only this constructor sets rolesWithKit, kept by reference; with the other two,
     * getRolesWithKit returns null.
     */
    public PermissionKitUpdateEvent(int permissionKitId, List<Integer> rolesWithKit, int userId, EventType type)
    {
        super(0, -1, userId);
        this.permissionKitId = permissionKitId;
        this.rolesWithKit = rolesWithKit;
        this.eventType = type;
    }

    public int getPermissionKitId()
    {
        return permissionKitId;
    }

    public List<Integer> getRolesWithKit()
    {
        return rolesWithKit;
    }

    public EventType getEventType()
    {
        return eventType;
    }
}
