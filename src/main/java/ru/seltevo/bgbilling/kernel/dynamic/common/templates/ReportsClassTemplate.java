/*
 * Template for a tabular report class, whose generator options name a single interface to
 * implement.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.templates;

import java.util.Collections;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;

public class ReportsClassTemplate
    extends GeneratorTemplate
{
    @Override
    public String getTitle()
    {
        return "Отчёты: класс табличного отчёта";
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
        // The dollar sign is the binary-name form of CSVFillerData nested in BGCSVReport, and the
        // interface is given as a string rather than as a class literal.
        options.setInterfaceNames(Collections.singleton("ru.seltevo.bgbilling.modules.reports.server.report.BGCSVReport$CSVFillerData"));
        return options;
    }

    @Override
    public String toString()
    {
        return getTitle();
    }
}
