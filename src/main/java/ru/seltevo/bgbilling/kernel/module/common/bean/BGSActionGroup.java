package ru.seltevo.bgbilling.kernel.module.common.bean;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Класс группировки кодов действий модуля по контроллерам
 * (для более удобного просмотра и создания профиля ролей)
 */
public class BGSActionGroup
        extends IdTitle
{
    private List<BGSAction> actions = new ArrayList<>();

    /**
     * Keeps the given list itself, so later adds go into it. If the list is null, addAction does
     * nothing.
     */
    public void setActions(List<BGSAction> actions) { this.actions = actions; }

    public void addAction(BGSAction action)
    {
        if (actions != null)
            actions.add(action);
    }

    public List<BGSAction> getActions()
    {
        return actions;
    }
}
