/*
 * Abstract base for one attribute condition in an entity filter. It holds the set of entity
 * specification attribute ids that the condition applies to, and each subclass adds the value to
 * compare against. Polymorphic reading and writing depends on two lists kept side by side: the
 * JAXB class list for XML and the Jackson "type" names for JSON.
 */
package ru.seltevo.oss.kernel.entity.common.bean.filter;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Set;

import ru.seltevo.bgbilling.kernel.container.ws.server.JsonWsHandler;

/**
 * Keep a new subclass in both this list and the JSON name list below, so that XML and JSON both
 * know it.
 */
@XmlSeeAlso({FilterEntityAttrAddress.class,
        FilterEntityAttrDate.class,
        FilterEntityAttrHouse.class,
        FilterEntityAttrInt.class,
        FilterEntityAttrList.class,
        FilterEntityAttrMultiList.class,
        FilterEntityAttrText.class,
        FilterEntityAttrEmail.class,
        FilterEntityAttrContract.class,
        FilterEntityAttrBoolean.class,
        FilterEntityAttrPhone.class
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // JSON input picks the subclass from its "type" property. For example, {"type":"Text",...}
        // yields FilterEntityAttrText. A name missing from this list has no mapping.
        @JsonSubTypes.Type(name = "Address", value = FilterEntityAttrAddress.class),
        @JsonSubTypes.Type(name = "Date", value = FilterEntityAttrDate.class),
        @JsonSubTypes.Type(name = "House", value = FilterEntityAttrHouse.class),
        @JsonSubTypes.Type(name = "Int", value = FilterEntityAttrInt.class),
        @JsonSubTypes.Type(name = "List", value = FilterEntityAttrList.class),
        @JsonSubTypes.Type(name = "Text", value = FilterEntityAttrText.class),
        @JsonSubTypes.Type(name = "Email", value = FilterEntityAttrEmail.class),
        @JsonSubTypes.Type(name = "MultiList", value = FilterEntityAttrMultiList.class),
        @JsonSubTypes.Type(name = "Contract", value = FilterEntityAttrContract.class),
        @JsonSubTypes.Type(name = "Boolean", value = FilterEntityAttrBoolean.class),
        @JsonSubTypes.Type(name = "Phone", value = FilterEntityAttrPhone.class)
})

public abstract class FilterEntityAttr {

    // Mode codes stored by the Email, Phone and Text subclasses. Email and Phone default to
    // MODE_REGEX and Text to MODE_LIKE. Their setters accept any int, not just these three.
    public static final int MODE_EQ = 0;
    public static final int MODE_LIKE = 1;
    public static final int MODE_REGEX = 2;

    // Stays null after the no-argument constructor until a setter fills it.
    private Set<Integer> entitySpecAttrIds;

    public FilterEntityAttr() {
    }

    // Keeps the caller's set itself rather than a copy, so later changes to that set show in the
    // filter.
    public FilterEntityAttr(Set<Integer> entitySpecAttrIds) {
        this.entitySpecAttrIds = entitySpecAttrIds;
    }

    // Mapped as an XML attribute. JSON values go through the custom string-to-integer-set
    // deserializer instead of Jackson's default set handling.
    @XmlAttribute
    @JsonDeserialize(using = JsonWsHandler.StringToIntegerSetDeserializer.class)
    public Set<Integer> getEntitySpecAttrIds() {
        return entitySpecAttrIds;
    }

    public void setEntitySpecAttrIds(Set<Integer> entitySpecAttrIds) {
        this.entitySpecAttrIds = entitySpecAttrIds;
    }
}
