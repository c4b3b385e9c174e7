/*
 * Beside what IdTitle gives, holds a domain's parent id and comment plus its child domains, so a
 * flat list of domains can be linked into a tree through the Node interface. The DirectoryItem
 * annotation ties this item to a modification event class and a service class. In XML the parent
 * id and comment are attributes, and the children are written as child elements inside one
 * children element.
 */
package ru.seltevo.oss.kernel.directories.domain.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Node;
import ru.seltevo.oss.kernel.directories.domain.common.event.DomainModifiedEvent;
import ru.seltevo.oss.kernel.directories.domain.common.service.DomainService;

/**
 * A domain of the directory (table domain), a node of the domain tree.
 */
@DirectoryItem(eventClass = DomainModifiedEvent.class, serviceClass = DomainService.class)
public class Domain
    extends IdTitle
    implements Node<Domain>
{
    private int parentId;
    private String comment;
    /**
     * Null until set; getChildren returns this list itself, not a copy.
     */
    private List<Domain> children;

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
    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    @Override
    @XmlElementWrapper(name = "children")
    @XmlElement(name = "child")
    public List<Domain> getChildren()
    {
        return children;
    }

    @Override
    public void setChildren(List<Domain> children)
    {
        this.children = children;
    }
}
