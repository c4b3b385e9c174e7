/*
 * Holds one right group as a JAXB bean: id and title come from IdTitle, and the class adds the
 * parent's id, module id and name, right type and child groups. The parent id and the children
 * implement Node, so groups can be linked into a tree. In XML, the scalar fields are written as
 * attributes and the children as nested elements. The DirectoryItem annotation ties the type to a
 * modification event and to UserService.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.event.GroupRightModifiedEvent;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Node;

/**
 * A group of rights (table user_group_right), a node of the tree of right groups.
 */
@XmlRootElement
@DirectoryItem(eventClass = GroupRightModifiedEvent.class, serviceClass = UserService.class)
public class GroupRight
    extends IdTitle
    implements Node<GroupRight>
{
    /**
     * Returned by the Node override getParentId. Together with children, this is the only link
     * between groups in the tree.
     */
    private int parentId;
    private int moduleId;
    private String module;
    private RightType type;
    /**
     * Null until setChildren is called. getChildren returns this same list reference, so changes
     * made through it show in the bean.
     */
    private List<GroupRight> children;

    @Override
    @XmlAttribute
    public int getParentId()
    {
        return parentId;
    }

    public void setParentId(int parentId)
    {
        this.parentId = parentId;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    @XmlAttribute
    public String getModule()
    {
        return module;
    }

    public void setModule(String module)
    {
        this.module = module;
    }

    @XmlAttribute
    public RightType getType()
    {
        return type;
    }

    public void setType(RightType type)
    {
        this.type = type;
    }

    /**
     * Written as children/child elements. When the list is null, JAXB writes no wrapper element at
     * all.
     */
    @Override
    @XmlElementWrapper(name = "children")
    @XmlElement(name = "child")
    public List<GroupRight> getChildren()
    {
        return children;
    }

    @Override
    public void setChildren(List<GroupRight> children)
    {
        this.children = children;
    }
}
