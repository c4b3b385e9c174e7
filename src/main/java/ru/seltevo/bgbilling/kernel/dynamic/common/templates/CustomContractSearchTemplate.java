/*
 * Describes a code-generation template for a custom contract search, with a Russian title, no
 * resource extension, and generator options naming ContractSearchable as the single interface to
 * implement.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.templates;

import java.util.Collections;

import ru.seltevo.bgbilling.kernel.contract.search.common.ContractSearchable;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;

public class CustomContractSearchTemplate
    extends GeneratorTemplate
{
    @Override
    public String getTitle()
    {
        return "Реализация пользовательского поиска договоров";
    }

    @Override
    public String getExtension()
    {
        // A null extension makes checkResourceName accept only names without a dot.
        return null;
    }

    @Override
    public GeneratorOptions getGeneratorOptions()
    {
        GeneratorOptions options = new GeneratorOptions();
        options.setInterfaceNames(Collections.singleton(ContractSearchable.class.getCanonicalName()));
        return options;
    }

    @Override
    public String toString()
    {
        return getTitle();
    }
}
