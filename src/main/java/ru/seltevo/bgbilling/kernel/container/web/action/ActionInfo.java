package ru.seltevo.bgbilling.kernel.container.web.action;

import jakarta.xml.bind.JAXBException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.container.managed.ManagedBeanInfo;

public class ActionInfo
    extends ManagedBeanInfo<AbstractAction>
{
    public ActionInfo(Class<? extends AbstractAction> clazz)
    {
        super(clazz);
    }

    /**
     * Invokes the operation. A non-null return value replaces the action result.
     */
    public void invoke(Element rootNode, AbstractAction action, Method method)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
                   InvocationTargetException, JAXBException
    {
        try
        {
            Object result = method.invoke(action);
            if(result != null)
            {
                action.setResult(result);
            }
        }
        finally
        {
            // This runs in finally, so result data such as errorMessage reaches the page even when
            // the method threw. The map is exposed as "dataMap" and each entry also becomes its
            // own attribute.
            action.context.request.setAttribute("dataMap", action.result);
            for(Map.Entry<String, Object> e : action.result.entrySet())
            {
                action.context.request.setAttribute(e.getKey(), e.getValue());
            }

            if(rootNode != null)
                rootNode.setAttribute("operation", method.getName());
        }
    }
}
