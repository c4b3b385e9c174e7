/*
 * Template for a global script class, with no resource extension and generator options that name
 * GlobalScriptBase, given by its fully qualified name, as the superclass to extend.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.templates;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;

public class GlobalScriptClassTemplate
    extends GeneratorTemplate
{
    @Override
    public String getTitle()
    {
        return "Глобальный скрипт";
    }

    @Override
    public String getExtension()
    {
        return null;
    }

    @Override
    public GeneratorOptions getGeneratorOptions()
    {
        GeneratorOptions options = new GeneratorOptions();
        options.setSuperclassName("ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScriptBase");
        return options;
    }

    @Override
    public String toString()
    {
        return getTitle();
    }
}
