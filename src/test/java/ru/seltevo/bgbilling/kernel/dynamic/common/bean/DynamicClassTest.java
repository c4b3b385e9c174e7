/*
 * Checks how DynamicClass turns dotted names into files under a base directory: a name carrying an
 * extension becomes a resource file and a plain name becomes a Java source.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Names of dynamic sources and their files: classes and resources with an extension.
 */
public class DynamicClassTest
{
    @Test
    public void classesAndResourcesMapToTheirFiles()
    {
        DynamicClass resource = new DynamicClass("a.b.conf", 0, "xml");
        assertFalse(resource.isJavaSource());
        assertTrue(DynamicClass.isJavaSource("a.b.X"));
        // Dots become directory levels and the extension is kept, so the resource's class name
        // alone rebuilds the path of conf.xml.
        assertEquals(new File("dyn", "a/b/conf.xml"), DynamicClass.getClassFile("dyn", resource.getClassName()));
        assertEquals(new File("dyn", "a/b/X.java"), DynamicClass.getClassFile("dyn", "a.b.X"));
        assertEquals("conf.xml", DynamicClass.getResourceFileSimpleName(resource.getClassName()));
    }
}
