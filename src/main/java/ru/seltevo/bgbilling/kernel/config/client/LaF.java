/*
 * Lists the selectable look-and-feel choices. Each constant ties a short string key to a display
 * title, a theme label and the fully qualified look-and-feel class name. The values are fixed for
 * each constant and are read only through the four getters. Nothing here loads or checks the named
 * classes.
 */
package ru.seltevo.bgbilling.kernel.config.client;

public enum LaF
{
    /**
     * The four Pgs constants share one class name, so only their key, title and theme tell them
     * apart.
     */
    PGS_ELEGANT_GRAY     ("2", "PgsLookAndFeel (ElegantGrayTheme)",                                "ElegantGrayTheme", "com.pagosoft.plaf.PgsLookAndFeel"),
    PGS_VISTA            ("3", "PgsLookAndFeel (VistaTheme)",                                      "VistaTheme", "com.pagosoft.plaf.PgsLookAndFeel"),
    PGS_JGOODIES_DESERT_BLUE("4", "PgsLookAndFeel (JGoodiesTheme [DesertBlue])",                   "JGoodiesTheme (DesertBlue)",  "com.pagosoft.plaf.PgsLookAndFeel"),
    PGS_JGOODIES_BROWN_SUGAR("5", "PgsLookAndFeel (JGoodiesTheme [BrownSugar])",                   "JGoodiesTheme (BrownSugar)",  "com.pagosoft.plaf.PgsLookAndFeel"),

    /**
     * For the Flat constants, theme is either empty or free descriptive text rather than a theme
     * name.
     */
    FLAT_LIGHT           ("6", "Flat Light", "", "com.formdev.flatlaf.FlatLightLaf"),
    FLAT_DARK            ("7", "Flat Dark", "",  "com.formdev.flatlaf.FlatDarkLaf"),
    FLAT_INTELLIJ        ("8", "Flat IntelliJ", "(based on Flat Light) looks like IntelliJ theme from IntelliJ IDEA 2019.2+", "com.formdev.flatlaf.FlatIntelliJLaf"),
    FLAT_DARCULA         ("9", "Flat Darcula", "(based on Flat Dark) looks like Darcula theme from IntelliJ IDEA 2019.2+",   "com.formdev.flatlaf.FlatDarculaLaf");

    private String key = null;
    private String title = null;
    private String theme = null;
    private String className = null;

    LaF(String key, String title, String theme, String className)
    {
        this.key = key;
        this.title = title;
        this.theme = theme;
        this.className = className;
    }

    public String getKey()
    {
        return key;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTheme()
    {
        return theme;
    }

    public String getClassName()
    {
        return className;
    }
}
