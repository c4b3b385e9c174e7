/*
 * Holds one group row of the old rights scheme, with id and title taken from IdTitle, plus a
 * comment, a menu id, a long contract-groups value with its mode, and two lists of access-rule
 * strings. The class only has setters, and no getters appear among its members.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * A user group of the old rights scheme (a row of bgs_group), as the converter to roles reads it.
 */
public class Group
    extends IdTitle
{
    private String comment;
    private int menuId;
    private long contractGroups;
    private int contractGroupsMode;
    /**
     * Both rule lists are stored as the given references, not copied.
     */
    private List<String> ruleAccessContractParameter;
    private List<String> ruleAccessObjectParameter;

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public void setMenuId( int menuId )
    {
        this.menuId = menuId;
    }

    public void setContractGroups( long contractGroups )
    {
        this.contractGroups = contractGroups;
    }

    public void setContractGroupsMode( int contractGroupsMode )
    {
        this.contractGroupsMode = contractGroupsMode;
    }

    public void setRuleAccessContractParameter( List<String> ruleAccessContractParameter )
    {
        this.ruleAccessContractParameter = ruleAccessContractParameter;
    }

    public void setRuleAccessObjectParameter( List<String> ruleAccessObjectParameter )
    {
        this.ruleAccessObjectParameter = ruleAccessObjectParameter;
    }
}
