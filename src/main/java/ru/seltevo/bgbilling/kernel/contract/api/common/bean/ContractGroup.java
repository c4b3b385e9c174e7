/*
 * Holds one contract group as a plain bean: the id comes from Id, plus a title, a comment and the
 * enabled and editable flags. The annotation ties the class to the group-modified event and the
 * group service classes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.Id;

/**
 * A contract group: a bit of the mask contract.gr (id 0..63), a row of contract_group.
 */
@DirectoryItem(eventClass = ContractGroupModifiedEvent.class, serviceClass = ContractGroupService.class)
public class ContractGroup
    extends Id
{
    private String title;

    private String comment;

    private boolean enabled;

    private boolean editable;

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable( boolean editable )
    {
        this.editable = editable;
    }

    /**
     * Returns just the title, so lists and combo boxes that render items by toString show the
     * group by its title; with no title set this returns null.
     */
    @Override
    public String toString()
    {
        return title;
    }
}
