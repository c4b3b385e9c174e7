/*
 * A JAXB-bound key and title, both written as XML attributes. getGuiTitle returns that same title,
 * so wherever it is shown as a GuiTitlable, the title appears.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.GuiTitlable;

/**
 * One letter of a component's mail list: its key and title.
 */
public class MailDto implements GuiTitlable {
    private String key;
    private String title;

    @XmlAttribute
    public String getKey() {
        return key;
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    public void setKey( String key ) {
        this.key = key;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    @Override
    public String getGuiTitle() {
        return title;
    }
}
