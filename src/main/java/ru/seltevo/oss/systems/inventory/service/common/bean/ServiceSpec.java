package ru.seltevo.oss.systems.inventory.service.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.Node;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.systems.inventory.service.common.event.ServiceSpecModifiedEvent;
import ru.seltevo.oss.systems.inventory.service.common.service.ServiceService;

/**
 * Представляет спецификацию услуги.
 */
@DirectoryItem(eventClass = ServiceSpecModifiedEvent.class, serviceClass = ServiceService.class)
public class ServiceSpec extends Entity implements Node<ServiceSpec> {

    /**
     * An int parent id means a root spec has some fixed value here rather than null; tree building
     * relies on this matching the parent's id.
     */
    private int parentId;
    /**
     * Left null until set, so a leaf may report null instead of an empty list; callers walking the
     * tree must check for null.
     */
    private List<ServiceSpec> children;
    private int moduleId;
    private String identifier;
    private Date dateFrom;
    private Date dateTo;
    private String comment;
    private String description;

    /**
     * Возвращает идентификатор услуги-родителя.
     *
     * @return parentId
     */
    @Override
    @XmlAttribute
    public int getParentId() {
        return parentId;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param parentId
     */
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * Возвращает список услуг, являющихся подчиненными по отношению к данной услуге.
     *
     * @return список услуг
     */
    @XmlElementWrapper(name = "children")
    @XmlElements(@XmlElement(name = "child"))
    @Override
    public List<ServiceSpec> getChildren() {
        return children;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param children
     */
    @Override
    public void setChildren(List<ServiceSpec> children) {
        // The list is kept by reference, not copied; edits to the caller's list change this node's
        // children.
        this.children = children;
    }

    /**
     * Возвращает идентификатор модуля.
     *
     * @return moduleId
     */
    @XmlAttribute
    public int getModuleId() {
        // The parameter is named module but it is the module id.
        return moduleId;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param module
     */
    public void setModuleId(int module) {
        this.moduleId = module;
    }

    /**
     * Возвращает строковый идентификатор услуги.
     *
     * @return identifier
     */
    @XmlAttribute
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param name
     */
    public void setIdentifier(String name) {
        // The parameter is named name but it sets the string identifier, not a title.
        this.identifier = name;
    }

    /**
     * Возвращает дату начала действия услуги.
     *
     * @return dateFrom
     */
    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param dateFrom
     */
    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    /**
     * Возвращает дату конца действия услуги.
     *
     * @return dateTo
     */
    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    /**
     * Устанавливает значение параметра.
     *
     * @param dateTo
     */
    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Возвращает комментарий для услуги.
     *
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Устанавливает значение комментария для услуги.
     *
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Возвращает описание услуги.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Устанавливает описание услуги.
     *
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

}
