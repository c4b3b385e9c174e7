/*
 * A role node in a tree of roles, carrying its permission kits and a menu id; its children are
 * exposed through TreeNode's getChildren. A Role can be filled through setters or through the
 * nested Builder, which writes the fields directly and hands over the instance once.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

/**
 * Класс роли, совершенно конкретной. Содержит в себе набор профилей доступа.
 * Определяет собой группу доступа для конкретного пользователя.
 */
public class Role
        extends IdTitle
        implements TreeNode<Role>
{
    /**
     * Lists start empty rather than null, so the getters can be iterated without a null check
     * unless a setter stores null.
     */
    private List<Role> children = new ArrayList<>();
    private List<PermissionKit> permissionKits = new ArrayList<>();
    private int menuId;

    public Role()
    {
    }

    public Role(int id, String title)
    {
        super(id, title);
    }

    @Override
    public List<Role> getChildren()
    {
        return children;
    }

    public void setChildren(List<Role> children)
    {
        this.children = children;
    }

    public List<PermissionKit> getPermissionKits()
    {
        return permissionKits;
    }

    public void setPermissionKits(List<PermissionKit> permissionKits)
    {
        this.permissionKits = permissionKits;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    @XmlAttribute
    public int getMenuId()
    {
        return menuId;
    }

    public void setMenuId(int menuId)
    {
        this.menuId = menuId;
    }

    /**
     * Each Builder produces one Role: build returns the instance and clears the field, so later
     * setter calls throw NullPointerException and a second build returns null.
     */
    public static class Builder
    {
        private Role role = null;

        private Builder()
        {
            role = new Role();
        }

        public Builder setId(int id)
        {
            role.id = id;
            return this;
        }

        public Builder setTitle(String title)
        {
            role.title = title;
            return this;
        }

        public Builder setMenuId(int menuId)
        {
            role.menuId = menuId;
            return this;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show up in the built
         * Role.
         */
        public Builder setPermissionKits(List<PermissionKit> permissionKits)
        {
            role.permissionKits = permissionKits;
            return this;
        }

        public Builder setChildren(List<Role> children)
        {
            role.children = children;
            return this;
        }

        public Role build()
        {
            try
            {
                return role;
            }
            finally
            {
                role = null;
            }
        }
    }
}
