/*
 * Holds the settings of one mail entry as a JAXB-bound bean, which the mail service returns from
 * mailConfigGet and accepts in mailConfigUpdate. Three mode enums each choose between built-in and
 * custom behaviour. The subject mode chooses between DEFAULT and CUSTOM, and the pattern and
 * handler modes choose among OFF, DEFAULT and CUSTOM, with the matching default and custom strings
 * stored beside them. The JAXB annotations sit on the getters, so every property is written as an
 * XML attribute except the two pattern texts, which become child elements. The implicit
 * no-argument constructor and the setters let JAXB rebuild the bean when a request arrives.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

public class MailConfig {
    /**
     * componentId, moduleId and key mirror the three parameters of mailConfigGet and together pick
     * out which entry these settings belong to.
     */
    private String componentId;
    private int moduleId;
    private String key;

    /**
     * Starts as DEFAULT, so a freshly constructed bean, or one unmarshalled without this
     * attribute, reports DEFAULT; subjectCustom is the text paired with CUSTOM.
     */
    private SubjectMode subjectMode = SubjectMode.DEFAULT;
    private String subjectCustom;
    /**
     * The pattern and handler modes start as OFF, a value the subject mode does not have.
     */
    private PatternMode patternMode = PatternMode.OFF;
    private String patternDefault;
    private String patternCustom;
    private HandlerMode handlerMode = HandlerMode.OFF;
    private String handlerDefault;
    private String handlerCustom;
    private String handlerParams;

    @XmlAttribute
    public String getComponentId() {
        return componentId;
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    @XmlAttribute
    public String getKey() {
        return key;
    }

    @XmlAttribute
    public SubjectMode getSubjectMode() {
        return subjectMode;
    }

    @XmlAttribute
    public String getSubjectCustom() {
        return subjectCustom;
    }

    @XmlAttribute
    public PatternMode getPatternMode() {
        return patternMode;
    }

    /**
     * patternDefault and patternCustom are the only properties bound as child elements rather than
     * attributes.
     */
    @XmlElement
    public String getPatternDefault() {
        return patternDefault;
    }

    @XmlElement
    public String getPatternCustom() {
        return patternCustom;
    }

    @XmlAttribute
    public HandlerMode getHandlerMode() {
        return handlerMode;
    }

    @XmlAttribute
    public String getHandlerDefault() {
        return handlerDefault;
    }

    @XmlAttribute
    public String getHandlerCustom() {
        return handlerCustom;
    }

    @XmlAttribute
    public String getHandlerParams() {
        return handlerParams;
    }

    public void setComponentId( String componentId ) {
        this.componentId = componentId;
    }

    public void setModuleId( int moduleId ) {
        this.moduleId = moduleId;
    }

    public void setKey( String key ) {
        this.key = key;
    }

    public void setSubjectMode( SubjectMode subjectMode ) {
        this.subjectMode = subjectMode;
    }

    public void setSubjectCustom( String subjectCustom ) {
        this.subjectCustom = subjectCustom;
    }

    public void setPatternMode( PatternMode patternMode ) {
        this.patternMode = patternMode;
    }

    public void setPatternDefault( String patternDefault ) {
        this.patternDefault = patternDefault;
    }

    public void setPatternCustom( String patternCustom ) {
        this.patternCustom = patternCustom;
    }

    public void setHandlerMode( HandlerMode handlerMode ) {
        this.handlerMode = handlerMode;
    }

    public void setHandlerDefault( String handlerDefault ) {
        this.handlerDefault = handlerDefault;
    }

    public void setHandlerCustom( String handlerCustom ) {
        this.handlerCustom = handlerCustom;
    }

    public void setHandlerParams( String handlerParams ) {
        this.handlerParams = handlerParams;
    }

    /**
     * Enum constants are written to XML by name, so for example CUSTOM appears as the attribute
     * value CUSTOM.
     */
    public enum SubjectMode {
        DEFAULT, CUSTOM
    }

    public enum PatternMode {
        OFF, DEFAULT, CUSTOM
    }

    public enum HandlerMode {
        OFF, DEFAULT, CUSTOM
    }
}
