package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.io.File;

/**
 * A source of the dynamic code directory: a Java class "a.b.X" (file a/b/X.java) or a resource "a.b.conf:xml"
 * (file a/b/conf.xml), the extension written after a colon.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DynamicClass
{
    /**
     * A name with a colon is a resource, and the part after it is the extension. A name without
     * one is a Java class.
     */
    private static final char EXT_SEPARATOR = ':';
    private static final String JAVA = "java";

    private String className;
    private long lastModified;
    private boolean needsRecompile;
    private boolean deprecated;

    public DynamicClass()
    {
    }

    public DynamicClass(String className, long lastModified)
    {
        this.className = className;
        this.lastModified = lastModified;
    }

    public DynamicClass(String name, long lastModified, String extension)
    {
        // For example, "a.b.conf", t and "xml" give "a.b.conf:xml".
        this(name + EXT_SEPARATOR + extension, lastModified);
    }

    public static boolean isJavaSource(String className)
    {
        // Any colon makes it a resource. Only the first colon is used by the methods below.
        return className.indexOf(EXT_SEPARATOR) < 0;
    }

    /**
     * The extension of the file: "java" for a class.
     */
    public static String getResourceExt(String className)
    {
        int i = className.indexOf(EXT_SEPARATOR);
        // "a.b.conf:xml" gives "xml"; "a.b.X" gives "java".
        return i < 0 ? JAVA : className.substring(i + 1);
    }

    /**
     * The name without the extension: "a.b.conf" for "a.b.conf:xml".
     */
    public static String getResourceName(String className)
    {
        int i = className.indexOf(EXT_SEPARATOR);
        return i < 0 ? className : className.substring(0, i);
    }

    /**
     * The name without package and extension: "X" for "a.b.X".
     */
    public static String getResourceSimpleName(String className)
    {
        String name = getResourceName(className);
        // A name without a dot gives -1 + 1 = 0, which is the whole name.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * The file name: "X.java", "conf.xml".
     */
    public static String getResourceFileSimpleName(String className)
    {
        return getResourceSimpleName(className) + "." + getResourceExt(className);
    }

    public static File getClassFile(String dir, String className)
    {
        // For example, dir "src" and "a.b.conf:xml" give src/a/b/conf.xml, and "a.b.X" gives
        // src/a/b/X.java.
        return new File(dir, getResourceName(className).replace('.', File.separatorChar) + "." + getResourceExt(className));
    }

    public boolean isJavaSource()
    {
        return isJavaSource(className);
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public boolean isNeedsRecompile()
    {
        return needsRecompile;
    }

    public void setNeedsRecompile(boolean needsRecompile)
    {
        this.needsRecompile = needsRecompile;
    }

    public boolean isDeprecated()
    {
        return deprecated;
    }

    /**
     * Takes what the class annotations tell: whether it is deprecated.
     */
    public void setAnnotations(Class<?> clazz)
    {
        // Deprecated is kept at run time, so it is visible on a loaded class. Other annotations
        // are not read.
        this.deprecated = clazz.isAnnotationPresent(Deprecated.class);
    }
}
