/*
 * Invokes an action's operation method reflectively and publishes what the action produced. A
 * non-null return value becomes the action's result, and a List stored under "result" is
 * marshalled as a JAXB element into the XML root node. Whether or not the call fails, every entry
 * of the result map is copied into request attributes and the root node records the operation
 * name.
 */
package ru.seltevo.bgbilling.kernel.container.web.action;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.container.managed.ManagedBeanInfo;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.xml.JAXBUtils;

public class ActionInfo
    extends ManagedBeanInfo<AbstractAction>
{
    public ActionInfo(Class<? extends AbstractAction> clazz)
    {
        super(clazz);
    }

    public void invoke(Element rootNode, AbstractAction action, Method method)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
                   InvocationTargetException, JAXBException
    {
        try
        {
            // The operation method takes no arguments; exceptions thrown inside it arrive wrapped
            // in InvocationTargetException.
            Object result = method.invoke(action);
            if(result != null)
            {
                action.setResult(result);
            }
            // A list result goes into the XML answer where the client reads it (ClientContext.getResponseResult).
            Object list = action.result.get("result");
            // Only a List under "result" is marshalled, and only when there is an XML root node;
            // other values reach the client through request attributes alone.
            if(rootNode != null && list instanceof List)
            {
                JAXBUtils.marshal(new JAXBElement<Result>(new QName("http://common.seltevo.ru", "result"), Result.class, new Result<>((List<?>)list)), rootNode);
            }
        }
        finally
        {
            // Done in finally so the page sees partial results after a failure. The whole map goes
            // in as "dataMap", and each entry also goes in under its own key.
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
