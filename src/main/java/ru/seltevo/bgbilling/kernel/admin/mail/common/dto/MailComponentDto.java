/*
 * Describes one component that has mail entries. It carries the title, name, type, module id and
 * entry count of the component, and mailComponentList returns a list of these. All five properties
 * are written as XML attributes.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.GuiTitlable;

public class MailComponentDto implements GuiTitlable {
    private String componentTitle;
    private String componentName;
    private String type;
    private int moduleId;
    private int mailCount;

    @XmlAttribute
    public String getComponentTitle() {
        return componentTitle;
    }

    @XmlAttribute
    public String getComponentName() {
        return componentName;
    }

    @XmlAttribute
    public String getType() {
        return type;
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    @XmlAttribute
    public int getMailCount() {
        return mailCount;
    }

    public void setComponentTitle( String title ) {
        this.componentTitle = title;
    }

    public void setComponentName( String name ) {
        this.componentName = name;
    }

    public void setType( String type ) {
        this.type = type;
    }

    public void setModuleId( int moduleId ) {
        this.moduleId = moduleId;
    }

    public void setMailCount( int mailCount ) {
        this.mailCount = mailCount;
    }

    /**
     * Builds the label from the title and the count: a title of Contracts with mailCount 3 gives
     * "Contracts [3]", and a null title prints as the text null.
     */
    @Override
    public String getGuiTitle() {
        return componentTitle + " [" + mailCount + "]";
    }
}
