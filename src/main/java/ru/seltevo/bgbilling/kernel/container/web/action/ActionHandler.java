/*
 * Runs one web request against an action class. It picks the operation name and module id from the
 * request, creates a fresh action, and builds an ActionContext with its own connection set. It
 * injects request, connection, ids and setup into the action, sets log MDC keys and the thread
 * context, and then invokes the method through ActionInfo. It commits only on success and always
 * runs preDestroy, clears the MDC, destroys the context and restores the previous thread context.
 * Reflection and XML failures become BGException, while a BGMessageException thrown by the action
 * passes through unwrapped.
 */
package ru.seltevo.bgbilling.kernel.container.web.action;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.AbstractManagedBeanInfoManager;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

public class ActionHandler
    extends AbstractManagedBeanInfoManager<ActionInfo, AbstractAction>
{
    private static final Logger logger = LogManager.getLogger();

    @Override
    protected ActionInfo newManagedBeanInfo(Class<? extends AbstractAction> clazz)
    {
        return new ActionInfo(clazz);
    }

    public void handle(Class<? extends AbstractAction> clazz,
        String operation,
        Setup setup,
        Object webMode,
        Element rootNode,
        HttpServletRequest request,
        HttpServletResponse response,
        ServletContext servletContext,
        int contractId,
        int userId)
        throws Exception
    {
        // The "operation" request parameter overrides the argument, and a blank result falls back
        // to "execute". The final name is stored as a request attribute.
        String parameterOperation = request.getParameter("operation");
        if(parameterOperation != null)
        {
            operation = parameterOperation;
        }
        if(Utils.isBlankString(operation))
        {
            operation = "execute";
        }
        request.setAttribute("operation", operation);
        try
        {
            handleImpl(clazz, operation, setup, webMode, rootNode, request, response, servletContext, contractId, userId);
        }
        catch (InstantiationException e)
        {
            logger.error("Exception in " + clazz.getName() + ":" + operation);
            throw new BGException("Ошибка инициализации действия", e);
        }
        catch (NoSuchMethodException e)
        {
            logger.error("Exception in " + clazz.getName() + ":" + operation);
            throw new BGException("Операция " + operation + " не найдена", e);
        }
        catch (InvocationTargetException e)
        {
            // User-facing messages thrown inside the action are rethrown as is, so their text
            // reaches the client; other causes are wrapped in a generic error.
            if(e.getCause() instanceof BGMessageException)
            {
                throw (BGMessageException) e.getCause();
            }

            logger.error("Exception in " + clazz.getName() + ":" + operation);
            throw new BGException("Произошла ошибка", e.getCause());
        }
        catch (NamingException e)
        {
            logger.error("Exception in " + clazz.getName() + ":" + operation);
            throw new BGException("Произошла ошибка", e);
        }
        catch (JAXBException e)
        {
            logger.error("Exception in " + clazz.getName() + ":" + operation);
            throw new BGException("Произошла ошибка", e);
        }
    }

    private void handleImpl(Class<? extends AbstractAction> clazz,
        String operation,
        Setup setup,
        Object webMode,
        Element rootNode,
        HttpServletRequest request,
        HttpServletResponse response,
        ServletContext servletContext,
        int contractId,
        int userId)
        throws Exception
    {
        ActionRequest req = new ActionRequest(request);

        // The module id comes from the path or the "mid" parameter, with the parameter winning.
        // For the path "/m12/x", the split gives ["", "m12", "x"], so mid is 12. Paths whose
        // second part doesn't match m<digits> leave it 0.
        int mid = 0;
        String pathInfo = request.getPathInfo();
        if(pathInfo != null)
        {
            String[] paths = pathInfo.split("/");
            if(paths.length > 1)
            {
                if(paths[1].matches("^m\\d+$"))
                {
                    mid = Utils.parseInt(paths[1].substring(1), mid);
                }
            }
        }
        int moduleId = req.getInt("mid", mid);
        // Saved so the outer finally can put back whatever context the thread had before.
        ThreadContext parentContext = ThreadContext.get();

        // A new action object is created for every request through its public no-argument
        // constructor.
        AbstractAction action = clazz.getConstructor().newInstance();
        ActionContext context = null;

        try
        {
            ActionInfo instance = getManagedBeanInfo(clazz);
            // The method is looked up before the context and its connection set are created.
            Method method = instance.getMethod(operation);

            context = new ActionContext(setup, ConnectionSet.newInstance(setup, false), moduleId, userId, request, response,
                servletContext, webMode, rootNode, instance);
            context.init();

            // The action's fields must be filled before postConstruct and invoke, which rely on
            // them.
            action.context = context;
            action.req = req;
            action.con = context.getConnection();
            action.userId = userId;
            action.moduleId = moduleId;
            action.contractId = contractId;
            action.setup = setup;
            action.moduleSetup = context.getModuleSetup();

            // добавление данных об авторизации в MDC (mapped diagnostic contexts) для логов
            org.apache.logging.log4j.ThreadContext.put("userId", String.valueOf(userId));
            org.apache.logging.log4j.ThreadContext.put("moduleId", String.valueOf(moduleId));
            org.apache.logging.log4j.ThreadContext.put("contractId", String.valueOf(contractId));

            // Published so code called from the action can reach this context via
            // ThreadContext.get().
            ThreadContext.set(context);

            instance.postConstruct(context, moduleId, action);

            try
            {
                instance.invoke(rootNode, action, method);
                // Commit is reached only when the invocation returns normally; on an exception,
                // the context is destroyed without commit.
                context.commit();
            }
            finally
            {
                // Runs even when the invocation failed. clearMap removes every MDC key, including
                // those added by the action itself.
                instance.preDestroy(action);

                // очистка данных из MDC (mapped diagnostic contexts) для логов
                org.apache.logging.log4j.ThreadContext.clearMap();
            }
        }
        finally
        {
            // The context is null when the failure happened before it was constructed.
            if(context != null)
            {
                context.destroy();
            }

            ThreadContext.set(parentContext);
        }
    }
}
