/*
 * Base for code-generation templates; it shows the title as the GUI title and matches resource
 * names against each template's extension.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.templates;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public abstract class GeneratorTemplate
    extends IdTitle
{
    @Override
    public abstract String getTitle();

    //расширение для resource, исходный код будет генерирован для любого другого имени
    public abstract String getExtension();

    public abstract GeneratorOptions getGeneratorOptions();

    @Override
    public String getGuiTitle()
    {
        return getTitle();
    }

    /**
     * With an extension such as rep.xml, a name must end in .rep.xml, e.g. sales.rep.xml; with a
     * null or blank one, only names holding no dot pass, e.g. MyScript.
     */
    public boolean checkResourceName(String name)
    {
        if( Utils.notBlankString( getExtension() ) )
            return name.endsWith("." + getExtension());

        return name.indexOf('.') == -1;
    }
}
