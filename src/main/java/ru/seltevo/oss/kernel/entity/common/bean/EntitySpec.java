/*
 * Describes an entity specification (id, title, module ids, type id, comment, hidden flag and
 * attribute list), exposed to JAXB through its annotated getters, and builds display titles for
 * entities from a macro template. There are two title paths. The instance createEntityTitle
 * formats through a per-thread, softly cached MacrosFormat subclass that resolves "title" and
 * "attr" against an Entity. The static createEntityTitle scans ${...} placeholders with a regex
 * itself and resolves type, id, title and prefixed attribute macros from explicit arguments. The
 * inner Builder fills one fresh instance and hands it over on build, and toEntitySpecDTO copies a
 * subset of fields into a DTO.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.util.MacrosFormat;
import ru.seltevo.oss.kernel.entity.common.bean.dto.EntitySpecDTO;
import ru.seltevo.oss.kernel.entity.common.event.EntitySpecModifiedEvent;

@DirectoryItem(eventClass = EntitySpecModifiedEvent.class)
public class EntitySpec extends IdTitle
{
    /**
     * Patterns for macros like ${type} ${address:0}
     */
    private static Pattern macrosPattern = Pattern.compile("\\$\\{([\\w:]+)\\}");
    /**
     * One formatter per thread, held softly so the garbage collector can reclaim it; transient
     * keeps it out of serialization. A cached formatter keeps the template it was created with, so
     * a later setEntityTitleMacros does not reach threads that already hold one until the
     * reference is cleared.
     */
    private final transient ThreadLocal<SoftReference<EntityMacrosFormat>> macrosFormat = new ThreadLocal<SoftReference<EntityMacrosFormat>>();
    private Set<Integer> moduleIds;
    /**
     * Defaults to empty, and a blank template makes both createEntityTitle methods return the
     * plain title unchanged.
     */
    private String entityTitleMacros = "";
    private int entitySpecTypeId;
    private String comment;
    private boolean hidden;
    private List<? extends AbstractSpecAttr> attributeList;

    public EntitySpec()
    {
        super();
    }

    public EntitySpec(String title)
    {
        this.title = title;
    }

    @XmlAttribute
    public Set<Integer> getModuleIds()
    {
        return moduleIds;
    }

    @XmlAttribute
    public int getEntitySpecTypeId() {
        return entitySpecTypeId;
    }

    @XmlAttribute
    public String getEntityTitleMacros()
    {
        return entityTitleMacros;
    }

    @XmlElement
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public boolean isHidden() {
        return hidden;
    }

    @XmlElementWrapper
    public List<? extends AbstractSpecAttr> getAttributeList()
    {
        return attributeList;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setModuleIds(Set<Integer> moduleIds)
    {
        this.moduleIds = moduleIds;
    }

    public void setEntitySpecTypeId(int entitySpecTypeId) {
        this.entitySpecTypeId = entitySpecTypeId;
    }

    public void setEntityTitleMacros(String entityTitleMakros)
    {
        this.entityTitleMacros = entityTitleMakros;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setAttributeList(List<? extends AbstractSpecAttr> attributes)
    {
        this.attributeList = attributes;
    }

    /**
     * Resolves one macro with the Entity taken from globalArgs[0]: "title" yields the entity
     * title, and "attr" looks up an attribute by the id in args[0]. An unknown name, a null
     * attribute map or a missing attribute all yield "".
     */
    class EntityMacrosFormat extends MacrosFormat
    {
        @Override
        protected Object invoke(final String macros, final Object[] args, final Object[] globalArgs)
        {
            final Entity entity = (Entity)globalArgs[0];

            if("title".equals(macros))
            {
                return entity.getTitle();
            }
            else if("attr".equals(macros))
            {
                Map<Integer, EntityAttr> entityAttributes = entity.getEntityAttributes();
                if(entityAttributes != null)
                {

                    EntityAttr attr;
                    // The id may arrive as an Integer and is used directly; any other type is
                    // parsed from its string form, so "5" and 5 find the same attribute.
                    Object id = args[0];
                    if(id instanceof Integer)
                    {
                        attr = entityAttributes.get(id);
                    }
                    else
                    {
                        attr = entityAttributes.get(Utils.parseInt(id.toString()));
                    }

                    if(attr != null)
                    {
                        return attr.toString();
                    }
                }
            }
            return "";
        }
    }

    /**
     * Returns this thread's formatter if the soft reference still holds one; otherwise it builds a
     * new one with the current template and caches it for the thread.
     */
    private MacrosFormat getMacrosFormat()
    {
        SoftReference<EntityMacrosFormat> ref = macrosFormat.get();
        if(ref != null)
        {
            EntityMacrosFormat result = ref.get();
            if(result != null)
            {
                return result;
            }
        }
        EntityMacrosFormat result = new EntityMacrosFormat();
        result.setPattern(entityTitleMacros);
        macrosFormat.set(new SoftReference<EntityMacrosFormat>(result));
        return result;
    }

    /**
     * Any exception while formatting is not thrown; its message becomes the returned title. The
     * entity is passed to format, and invoke expects it as the first global argument.
     */
    public String createEntityTitle(final Entity entity)
    {
        if(Utils.isBlankString(entityTitleMacros))
        {
            return entity.getTitle();
        }
        try
        {
            return getMacrosFormat().format(new StringBuffer(20), entity).toString();
        }
        catch (Exception ex)
        {
            return ex.getMessage();
        }
    }

    /**
     * Only id, title, comment and the macro template are copied; module ids, type id, hidden flag
     * and attributes are not carried into the DTO.
     */
    public EntitySpecDTO toEntitySpecDTO() {
        return EntitySpecDTO.builder()
            .setId(id)
            .setTitle(title)
            .setComment(comment)
            .setEntityTitleMacros(entityTitleMacros)
            .build();
    }

    /**
     * Rebuilds the title by copying the literal text between matches and substituting each macro.
     * With the template "${type} #${id}", a spec titled "Switch" and entityId 7, the result is
     * "Switch" + " #" + "7" = "Switch #7". The attributes map is read only for prefixed macros,
     * but it must then be non-null.
     */
    public static String createEntityTitle(int entityId, String title, EntitySpec spec, Map<Integer, EntityAttr> attributes)
    {
        String macros = spec.getEntityTitleMacros();
        if(Utils.isBlankString(macros))
        {
            return title;
        }
        Matcher m = macrosPattern.matcher(macros);

        StringBuffer result = new StringBuffer();
        int end = 0;
        while(m.find())
        {
            int start = m.start();
            result.append(macros.substring(end, start));
            result.append(processTitleMacros(m.group(1), entityId, title, spec, attributes));
            end = m.end();
        }
        // Appends the text after the last match; when nothing matches, end stays 0 and the whole
        // template is copied.
        result.append(macros.substring(end, macros.length()));
        title = result.toString();

        return title;
    }

    /**
     * Takes the number after the first ':', or failing that after the first '_'. The separator
     * must be neither the first nor the last character. For example "address:12" gives 12 and
     * "text_3" gives 3; anything else, or an unparseable number, gives 0.
     */
    private static int getMacrosParamId(String str)
    {
        int pos = str.indexOf(':');
        if(pos > 0 && pos < (str.length() - 1))
        {
            return Utils.parseInt(str.substring(pos + 1), 0);
        }
        pos = str.indexOf('_');
        if(pos > 0 && pos < (str.length() - 1))
        {
            return Utils.parseInt(str.substring(pos + 1), 0);
        }
        return 0;
    }

    /**
     * Handles the fixed names type, id and title first. The address:, date:, text: and list:
     * prefixes look up an attribute by its numeric suffix; unknown names and missing attributes
     * become "".
     */
    private static String processTitleMacros(String macros, int entityId, String title, EntitySpec spec, Map<Integer, EntityAttr> attributes)
    {
        if(macros.equals("type"))
        {
            return spec.getTitle();
        }
        if(macros.equals("id"))
        {
            return String.valueOf(entityId);
        }
        if(macros.equals("title"))
        {
            return title;
        }
        if(macros.startsWith("address:") || macros.startsWith("date:") || macros.startsWith("text:") || macros.startsWith("list:"))
        {
            EntityAttr attr = attributes.get(getMacrosParamId(macros));
            if(attr != null)
                return attr.toString();
        }
        return "";
    }

    /**
     * Creates an empty spec and an inner Builder bound to it.
     */
    public static Builder<EntitySpec> builderEntitySpec() {
        EntitySpec entitySpec = new EntitySpec();
        return entitySpec.new Builder<>(entitySpec);
    }

    /**
     * setId and setTitle write the inherited fields directly; the other setters go through the
     * spec's own setters.
     */
    public class Builder<T extends EntitySpec> {
        private T spec;

        protected Builder(T spec) {
            this.spec = spec;
        }

        public Builder<T> setId(int id) {
            spec.id = id;
            return this;
        }

        public Builder<T> setTitle(String title) {
            spec.title = title;
            return this;
        }

        public Builder<T> setHidden(boolean hidden) {
            spec.setHidden(hidden);
            return this;
        }

        public Builder<T> setModuleIds(Set<Integer> moduleIds) {
            spec.setModuleIds(moduleIds);
            return this;
        }

        public Builder<T> setEntitySpecTypeId(int entitySpecTypeId) {
            spec.setEntitySpecTypeId(entitySpecTypeId);
            return this;
        }

        public Builder<T> setEntityTitleMacros(String entityTitleMakros) {
            spec.setEntityTitleMacros(entityTitleMakros);
            return this;
        }

        public Builder<T> setComment(String comment) {
            spec.setComment(comment);
            return this;
        }

        public Builder<T> setAttributeList(List<? extends AbstractSpecAttr> attributes) {
            spec.setAttributeList(attributes);
            return this;
        }

        /**
         * The reference is cleared after hand-over, so a later setter call on this builder throws
         * NullPointerException instead of altering the returned spec.
         */
        public T build() {
            T rc = spec;
            spec = null;
            return rc;
        }
    }
}
