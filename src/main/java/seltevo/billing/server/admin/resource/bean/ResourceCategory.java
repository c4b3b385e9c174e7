/*
 * A node of the category tree. The self-typed parameter T lets a subclass's getSubCategories
 * return that subclass, not the base type. The id and parentId fields carry the links as read from
 * the table, and subCategories holds the nodes built from them.
 */
package seltevo.billing.server.admin.resource.bean;

import java.util.List;

/**
 * A category of resources, a node of the category tree (parentId 0 for a top category).
 */
public class ResourceCategory<T extends ResourceCategory<T>>
{
    private int id;
    /**
     * The id of the parent category. Values of 0 or less mean a top category when
     * ResourceCategoryManager builds the tree.
     */
    private int parentId;
    private String title;
    private String comment;
    /**
     * The field is protected so ResourceCategoryManager.getCategoryTree can fill it directly. That
     * method creates the list only when the first child is found, so a leaf keeps null.
     */
    protected List<T> subCategories;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getParentId()
    {
        return parentId;
    }

    public void setParentId(int parentId)
    {
        this.parentId = parentId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public List<T> getSubCategories()
    {
        return subCategories;
    }

    public void setSubCategories(List<T> subCategories)
    {
        this.subCategories = subCategories;
    }
}
