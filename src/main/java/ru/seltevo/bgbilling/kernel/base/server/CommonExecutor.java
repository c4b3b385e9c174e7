/*
 * Shared base for the billing server's HTTP servlets: it logs its URL mappings on init, resolves
 * action controller classes by module name, extracts credentials and the module id from requests,
 * records error status in XML replies, and builds redirects from path-style URLs. init must run
 * before findAction or sendXmlWithXSLTInstuction, because both read the Setup instance stored
 * there. Each helper takes the request it works on, and no per-request state is kept in fields.
 */
package ru.seltevo.bgbilling.kernel.base.server;

import seltevo.billing.server.ApplicationModule;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.util.Enumeration;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.web.action.XSLManager;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.io.Base64;

public abstract class CommonExecutor extends HttpServlet
{
    protected final static Logger logger = LogManager.getLogger();
    //параметры передаваемые в объекты преобразователи
    public final static String TRANSFORMER_PARAMETERS = "seltevo.billing.server.transformer.parameters";
	protected ServletContext servletContext;
    protected Setup setup;
	protected final XSLManager xslManager = XSLManager.getInstance();
	/**
	 * One encoding is used both for the content-type header and for serializing the XML, so the
	 * two always agree.
	 */
	protected final String CHARSET = "UTF-8";

	protected CommonExecutor()
	{
	}

	@Override
	public void init() throws ServletException
	{
		super.init();

        // Loaded here, not in the constructor, so setup stays null until the container calls init.
        setup = Setup.getSetup();

		// Only logs the mapping; a servlet with url patterns "/a" and "/b" logs a message ending
		// in "[/a; /b]".
		for (Annotation annotation : getClass().getAnnotations())
		{
			if (annotation.annotationType().equals(WebServlet.class))
			{
				WebServlet webServlet = (WebServlet) annotation;
				StringBuilder urlPatterns = new StringBuilder("[");
				for (String urlPattern : webServlet.urlPatterns())
				{
					if (urlPatterns.length() > 1)
						urlPatterns.append("; ");
					urlPatterns.append(urlPattern);
				}
				urlPatterns.append("]");
				logger.info("Add mapping: " + getClass().getName() + " to " + urlPatterns.toString());
			}
		}
	}

	/**
	 * Поиск класса контроллера с логикой выполнения действия.
	 * 
	 * @param module
	 *            - имя модуля (или плагина).
	 * @param mode
	 *            - префикс имени класса действия.
	 * @param className
	 *            - имя класса действия.
	 * @return найденный класс или null если с таким именем класс не найден.
	 */
	protected Class<?> findAction(String module, String mode, String className)
	{
		Class<?> action = null;
		try
        {
            // A setup entry for this exact module, mode and class, e.g. "dynaction:m.XY" for
            // module "m", mode "X" and className "Y", takes precedence over every package search
            // below; its value is the class name passed to the dynamic class manager.
            String dynaction = setup.get("dynaction:" + module + '.' + mode + className);
            if(dynaction != null)
            {
                logger.info(String.format("load dynaction class for /%s/%s/%s: %s...", module, mode, className, dynaction));
                action = DynamicClassManager.getInstance().loadClass(dynaction);
                return action;
            }

        	// Installed modules map a module name to its server package. When the name is not an
        	// installed module, plugins are checked by the plain name and then with the plugin
        	// package prefix, and a second hit overwrites the first.
        	Map<String, String> modulesMap = (Map<String, String>) getServletContext().getAttribute("installed_modules_map");
            String modulePackServer = modulesMap.get(module);
            
            if (modulePackServer == null)
            {
                // проверяем плагины
                BGPluginServer plugin = BGPluginManagerServer.getManager().getPlugin(module);

                if (plugin != null)
                    modulePackServer = plugin.getPackServer();

                plugin = BGPluginManagerServer.getManager().getPlugin("ru.seltevo.bgbilling.plugins." + module);

                if (plugin != null)
                    modulePackServer = plugin.getPackServer();
            }

			if(modulePackServer != null)
			{
				// From here each candidate package is tried in turn with Class.forName, with
				// failures swallowed, so the first class found wins: the module's server package,
				// then fixed prefixes for the server, module, module api, bare module name and
				// kernel layouts.
				try
				{
					action = Class.forName(modulePackServer + ".action." + mode + className);
				} catch (Exception e) {/**/}
			}

            if (action == null)
            {
                try
                {
                    action = Class.forName("seltevo.billing.server." + module + ".action." + mode + className);
                }
                catch (Exception e) {/**/}
            }

            if (action == null)
            {
                try
                {
                    action = Class.forName("ru.seltevo.bgbilling.modules." + module + ".server.action." + mode + className);
                }
                catch (Exception e) {/**/}
            }

            if (action == null)
            {
                try
                {
                    action = Class.forName("ru.seltevo.bgbilling.modules." + module + ".api.server.action." + mode + className);
                }
                catch (Exception e) {/**/}
            }
            if (action == null)
            {
                try
                {
                    action = Class.forName(module + ".server.action." + mode + className);
                }
                catch (Exception e) {/**/}
            }
			if(action == null)
			{
				try
				{
					action = Class.forName("ru.seltevo.bgbilling.kernel." + module + ".server.action." + mode + className);
				} catch (Exception e) {/**/}
			}

			if(action == null && modulePackServer != null)
			{
				//ничего не найдено, проверяем дополнительные пакеты модуля
				ApplicationModule am = Utils.newInstance(modulePackServer + ".Module", ApplicationModule.class);
				String[] packs = am.getServerPackages();

				if(packs != null)
				{
					for (String pack : packs)
					{
						try
						{
							action = Class.forName(pack + ".action." + mode + className);
							break;
						}
						catch (Exception e) {/**/}
					}
				}
			}
        }
		catch(Exception ex)
		{
			// An exception outside the per-candidate catches, such as from the setup, context or
			// plugin lookups, is only logged, and the method returns whatever action held at that
			// point.
			logger.error(ex);
		}
		return action;
	}

	protected void getLoginAndPassword(HttpServletRequest request)
	{
		// Credentials come first from a Basic Authorization header; the "user" and "pswd"
		// parameters then fill in whichever part is still missing. Results are left as request
		// attributes rather than returned.
		String userName = null;
		String userPswd = null;
		// анализируем заголовок с учетными данными
		String authorization = request.getHeader("Authorization");
		if (authorization != null)
		{
			if (authorization.startsWith("Basic "))
			{
				authorization = authorization.substring(6).trim();
				String unencoded = Base64.decode(authorization,"UTF-8");
				// сначала ищем имя пользователя
				int colon = unencoded.indexOf(':');
				if (colon > 0)
				{
					try
					{
						userName = unencoded.substring(0, colon);
						userPswd = unencoded.substring(colon + 1);
					}
					catch (Exception ex)
					{
						userName = null;
						userPswd = null;
						ex.printStackTrace();
					}
				}
			}
		}
		// в параметрах методов может быть передана авторизация
		if (userName == null)
		{
			String value = request.getParameter("user");
			if (value != null)
			{
				userName = value;
			}
		}
		if (userPswd == null)
		{
			String value = request.getParameter("pswd");
			if (value != null)
			{
				userPswd = value;
			}
		}
		// An attribute is set only when a value was found, so a missing attribute means no
		// credential of that kind.
		if (userName != null)
		{
			request.setAttribute("userName", userName);
		}
		if (userPswd != null)
		{
			request.setAttribute("userPswd", userPswd);
		}
	}

	/**
	 * Установка кода и текста сообщения об ошибке в корневой узел XML
	 * 
	 * @param rootNode
	 * @param msg
	 */
	protected static void setErrorStatus(HttpServletRequest request, Element rootNode, String msg)
	{
		if (msg == null)
			msg = "Неизвестная ошибка ...";

		// Masking with 0xffffffffL turns the signed hash into its unsigned value, e.g. a hash of
		// -1 becomes "4294967295", so the code is never negative and equal messages always get the
		// same code.
		String errcode = String.valueOf(msg.hashCode() & 0xffffffffl);
		rootNode.setAttribute("status", "error");
		rootNode.setAttribute("errcode", errcode);

		// The message becomes the root's text, and the code/message pair is also kept on the
		// request as "errorStatus" for later handling.
		XMLUtils.createTextNode(rootNode, msg);
		request.setAttribute("errorStatus", new Object[] { errcode, msg });
		try
		{
			// The response is reached only through a "response" request attribute; if it is
			// absent, or anything here throws, the header is skipped silently.
			HttpServletResponse response = (HttpServletResponse) request.getAttribute("response");
			if (response != null)
			{
				// текст ошибки передается в заголовке в Base64
				response.setHeader("bgbilling-error", Base64.encode(msg,"UTF-8"));
			}
		}
		catch (Exception ex)
		{}
	}

	/**
	 * Если есть backUrl - запоминаем его в сессии.
	 * 
	 * @param request
	 */
	protected static void rememberBackUrl(HttpServletRequest request)
	{
		String backUrl = request.getParameter("backUrl");
		if (!Utils.isEmptyString(backUrl))
		{
			// getSession() creates a session when none exists, so a non-empty backUrl always ends
			// up stored.
			request.getSession().setAttribute("backUrl", backUrl);
		}
	}

	/**
	 * Returns the value of the first listed parameter present in the request, even an empty one,
	 * or defaultStr when none is present; e.g. names "a" and "b" with only b=2 set give "2".
	 */
	protected static String getRequestParameters(String defaultStr, HttpServletRequest request, String... params)
	{
		String result = null;
		for (String param : params)
		{
			if ((result = request.getParameter(param)) != null)
			{
				break;
			}
		}
		return result == null ? defaultStr : result;
	}

	protected static String getQueryString(HttpServletRequest request, boolean logUserPassword)
	{
		// One "name => value" line per parameter, using only its first value; user and pswd are
		// skipped unless logUserPassword is true.
		StringBuffer txt = new StringBuffer();
		Enumeration<?> en = request.getParameterNames();

		while (en.hasMoreElements())
		{
			String name = (String) en.nextElement();

			if (!logUserPassword && ("user".equals(name) || "pswd".equals(name)))
				continue;

			txt.append(name).append(" => ").append(request.getParameter(name)).append("\n");
		}

		return txt.toString();
	}

	/**
	 * Посылка данных с добавлением в них XSLT инструкции со стилем для
	 * отображения
	 * 
	 * @param response
	 * @param doc
	 * @param xsltFile
	 * @throws IOException
	 * @throws SAXException
	 */
	protected void sendXmlWithXSLTInstuction(HttpServletRequest request, HttpServletResponse response, Document doc,
			String xsltFile) throws IOException, SAXException, BGException
	{
		StringBuilder xslt = new StringBuilder(60);

		// в SSL используем ссылку на XSLT с https протоколом
		if (request.isSecure())
		{
			// Secure requests use web.xslt.https, falling back to web.xslt and then to the
			// built-in default; xsltFile is appended directly, with no separator added.
			xslt.append(setup.getPathProperty("web.xslt.https", setup.getPathProperty("web.xslt", "http://127.0.0.1:8080/bgbilling/xsl/")));
		}
		else
		{
			xslt.append(setup.getPathProperty("web.xslt", "http://127.0.0.1:8080/bgbilling/xsl/"));
		}

		xslt.append(xsltFile);

		response.setContentType("text/xml; charset=" + CHARSET);
		PrintWriter out = response.getWriter();
		// вставляем до первого элемента
		doc.insertBefore(
				doc.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + xslt + "\""), doc.getDocumentElement());
		XMLUtils.serialize(doc, new StreamResult(out), CHARSET, true);
		out.flush();
		// The writer is closed, so nothing more can be written to this response afterwards.
		out.close();
	}

	protected static int getModuleId(HttpServletRequest request) throws BGMessageException
	{
		int moduleId = 0;
		String pathInfo = request.getPathInfo();

		if (pathInfo != null)
		{
			// Path info starts with "/", so "/5/list" splits into "", "5" and "list" and params[1]
			// holds the id; a non-numeric segment yields 0.
			String[] params = Pattern.compile("/").split(pathInfo);
			switch (params.length)
			{
			case 0:
			case 1:
				moduleId = 0;
				break;
			default:
				moduleId = Utils.parseInt(params[1], 0);
				break;
			}
		}
		else
		{
			// Without path info, the servlet path minus its leading slash is looked up as a module
			// name.
			moduleId = ModuleManager.getModuleIdByName(request.getServletPath().substring(1));
		}

		// A zero from either route falls back to the "mid" parameter, and a final value of zero or
		// less is rejected with a message exception.
		if (moduleId == 0)
			moduleId = Utils.parseInt(request.getParameter("mid"));

		if (moduleId <= 0)
			throw new BGMessageException("Invalid URL: 'moduleId' missing! [pathInfo = " + pathInfo + "]");

		return moduleId;
	}

	/**
	 * Пытаемся понять, не зашли ли с минимальной ссылкой - если да,
	 * перенаправляем на "длинную".
	 *
	 * @param request
	 *            запрос
	 * @param response
	 *            http-ответ
	 * @return true - если выполнен redirect
	 * @throws IOException
	 *             ошибка посылки http-ответа
     */
	protected boolean redirectByPath(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String pathInfo = request.getPathInfo();

		if (pathInfo != null)
		{
			String[] paths = pathInfo.split("/");
			// A first segment of m, p, b, d or u, optionally followed by digits (e.g. "/m12"), is
			// treated as the long form and left alone.
			if (paths != null && paths.length > 1 && paths[1].matches("^[mpbdu]\\d*$"))
			{
				return false;
			}

			// Otherwise segments map to query parameters by position, e.g. "/inet/3/Act/list/42"
			// redirects to the context and servlet path plus
			// "?module=inet&mid=3&action=Act&operation=list&contractId=42". Segments past the
			// fifth are dropped, and the original query string is appended after "&".
			StringBuilder path = new StringBuilder(request.getServletContext().getContextPath() + request.getServletPath());
			buildPath(path, 1, "?module=", paths);
			buildPath(path, 2, "&mid=", paths);
			buildPath(path, 3, "&action=", paths);
			buildPath(path, 4, "&operation=", paths);
			buildPath(path, 5, "&contractId=", paths);

			if (request.getQueryString() != null)
			{
				path.append("&").append(request.getQueryString());
			}

			response.sendRedirect(path.toString());

			return true;
		}

		return false;
	}

	protected void buildPath(StringBuilder path, int index, String name, String[] paths)
	{
		// Appends the name and the segment at index only when that segment exists, so a short path
		// yields fewer parameters.
		if (paths.length > index)
		{
			path.append(name).append(paths[index]);
		}
	}
}
