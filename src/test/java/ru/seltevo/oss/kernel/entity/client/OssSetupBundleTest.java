package ru.seltevo.oss.kernel.entity.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.client.common.ClientContext;

/**
 * The OSS screen opened from the menu (ActionServiceConfig): each of its tabs names a panel that
 * the config tab can build (a JPanel with a ClientContext or a no-argument constructor).
 */
public class OssSetupBundleTest
{
    @Test
    public void everyTabIsAPanelTheConfigTabCanBuild()
        throws Exception
    {
        ResourceBundle rb = ResourceBundle.getBundle(ActionServiceConfig.class.getPackage().getName() + ".setup");
        int tabs = 0;
        for (int i = 1; rb.containsKey("module.tab." + i + ".class"); i++, tabs++)
        {
            Class<?> clazz = Class.forName(rb.getString("module.tab." + i + ".class"));
            assertTrue(JPanel.class.isAssignableFrom(clazz), clazz.getName());
            boolean constructor = false;
            for (java.lang.reflect.Constructor<?> c : clazz.getConstructors())
            {
                constructor |= c.getParameterCount() == 0 || (c.getParameterCount() == 1 && c.getParameterTypes()[0] == ClientContext.class);
            }
            assertTrue(constructor, clazz.getName());
        }
        assertTrue(tabs >= 7);
    }
}
