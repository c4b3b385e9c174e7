package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Хранит в себе набор кодов действий. Группирует данные сущности, для определения возможных
 * прав доступа для тех или иных отображенй.
 * Одна роль может иметь в себе множество профилей доступа. Профили доступа не зависят друг от друга.
 * Профили определяются объектами - заказчиками\договорами. При задании профиля доступа мы указывает
 * коды, которые разрешены или запрещены с определением набор объектов.
 */
public class PermissionKit
        extends IdTitle
{
    /**
     * All lists start empty, not null. Setters keep the passed list itself and getters return it
     * live, so callers edit the kit's own lists.
     */
    private String description;
    private List<BGSAction> actions = new ArrayList<>();
    /**
     * Groups are kept apart from actions. Adding an action to a group does not add it to the flat
     * action list.
     */
    private List<BGSActionGroup> actionGroups = new ArrayList<>();
    private List<String> pids = new ArrayList<>();
    private List<String> contractObjects = new ArrayList<>();
    private List<Integer> contractLabels = new ArrayList<>();
    private List<Integer> domenIds = new ArrayList<>();

    public PermissionKit()
    {
    }

    public PermissionKit(int id, String title)
    {
        super(id, title);
    }

    public List<BGSAction> getActions()
    {
        return actions;
    }
    @XmlAttribute
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setActions(List<BGSAction> actions)
    {
        this.actions = actions;
    }

    public List<BGSActionGroup> getActionGroups()
    {
        return actionGroups;
    }

    public void setActionGroups( List<BGSActionGroup> actionGroups )
    {
        this.actionGroups = actionGroups;
    }

    public List<String> getPids()
    {
        return pids;
    }

    public void setPids( List<String> pids )
    {
        this.pids = pids;
    }

    public List<String> getContractObjects()
    {
        return contractObjects;
    }

    public void setContractObjects( List<String> contractObjects )
    {
        this.contractObjects = contractObjects;
    }

    public List<Integer> getContractLabels()
    {
        return contractLabels;
    }

    public void setContractLabels( List<Integer> contractLabels )
    {
        this.contractLabels = contractLabels;
    }

    public List<Integer> getDomenIds()
    {
        return domenIds;
    }

    public void setDomenIds( List<Integer> domenIds )
    {
        this.domenIds = domenIds;
    }
}
