/*
 * Holds one recorded user action as five strings: module id, description, operation, service and
 * action id. It is a mutable bean with a no-argument constructor and an all-fields constructor.
 * Equality and hash both use all five fields, so two records with equal values count as one in a
 * set or as a map key.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.Objects;

/**
 * An action a user ran while the recording of the user's actions was on.
 */
public class RecordAction
{
    private String moduleId;
    private String description;
    private String operation;
    private String service;
    private String actionId;

    public RecordAction()
    {
    }

    public RecordAction(String moduleId, String description, String operation, String service, String actionId)
    {
        this.moduleId = moduleId;
        this.description = description;
        this.operation = operation;
        this.service = service;
        this.actionId = actionId;
    }

    public String getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(String moduleId)
    {
        this.moduleId = moduleId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getOperation()
    {
        return operation;
    }

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    public String getService()
    {
        return service;
    }

    public void setService(String service)
    {
        this.service = service;
    }

    public String getActionId()
    {
        return actionId;
    }

    public void setActionId(String actionId)
    {
        this.actionId = actionId;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The pattern match gives false for null and for other types. Subclass instances pass the
        // check too.
        if(!(obj instanceof RecordAction other))
        {
            return false;
        }
        // Objects.equals treats two null fields as equal, so two instances made with the
        // no-argument constructor are equal.
        return Objects.equals(moduleId, other.moduleId) && Objects.equals(description, other.description) && Objects.equals(operation, other.operation)
            && Objects.equals(service, other.service) && Objects.equals(actionId, other.actionId);
    }

    @Override
    public int hashCode()
    {
        // Uses the same five fields as equals to keep the hash contract. Changing a field after
        // the object is put in a hash set changes its hash.
        return Objects.hash(moduleId, description, operation, service, actionId);
    }
}
