/*
 * Template for an XML report descriptor: resource names must end in .rep.xml, and the generator
 * options carry the text of a sample descriptor read from the classpath as UTF-8.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.templates;

import java.io.IOException;
import java.io.InputStream;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.common.Utils;

public class ReportsXmlTemplate
    extends GeneratorTemplate
{
    @Override
    public String getTitle()
    {
        return "Отчёты: xml описатель отчёта";
    }

    @Override
    public String getExtension()
    {
        return "rep.xml";
    }

    @Override
    public GeneratorOptions getGeneratorOptions()
    {
        GeneratorOptions options = new GeneratorOptions();

        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // The resource is looked up through the current thread's context class loader, and the
        // stream is closed by try-with-resources.
        try( InputStream is = classLoader.getResourceAsStream("ru/seltevo/bgbilling/kernel/dynamic/common/templates/ReportsXmlTemplate.rep.xml" ) )
        {
            options.setRawResourceData( new String( Utils.readByBlock(is), "UTF-8" ) );
        }
        catch( IOException e )
        {
            // A read failure does not propagate: the exception text becomes the resource data, so
            // the caller still gets options.
            options.setRawResourceData( e.toString() );
        }

        return options;
    }

    @Override
    public String toString()
    {
        return getTitle();
    }
}
