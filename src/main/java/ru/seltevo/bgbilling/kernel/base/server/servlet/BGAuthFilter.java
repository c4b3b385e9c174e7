package ru.seltevo.bgbilling.kernel.base.server.servlet;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.PasswordManager;
import seltevo.billing.server.contract.logon.ContractLogonLast;
import seltevo.billing.server.contract.logon.ContractLogonLockCache;
import seltevo.billing.server.contract.logon.LogonManager;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.annotation.WebInitParam;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.auth.AuthModes;
import ru.seltevo.bgbilling.kernel.auth.ModuleUser;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.CustomerDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractWebLoginEvent;
import ru.seltevo.bgbilling.kernel.pc.server.BGPCFilter;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.ServletUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Выполняет аутентификацию и авторизацию.
 */
@BGPCFilter
@WebFilter(
	filterName = "BGAuthFilter",
	urlPatterns = "/webexecuter/*",
	initParams=@WebInitParam(name = "sort", value = "2")
)
public class BGAuthFilter implements Filter
{
	private static Logger log = LogManager.getLogger();

	// ссылка на настройки сервера
	private Setup _setup;
	// страничка GUI, на которую будет перенаправлен браузер, если не удалось авторизоваться
	private String authPage = "/pubexecuter?module=admin&action=Login";
	// кеш блокировок учетных записей
	private ContractLogonLockCache logonLockCache;
	/**
	 * Kept from init so error() can prefix redirect targets with the context path.
	 */
	private ServletContext servletContext;
	/**
	 * Filled and refreshed by AuthModes.loadConfig at the start of each request, then passed to
	 * the module user lookup by login.
	 */
	private Map<Integer, List<Integer>> authModes = new HashMap<>();

	// сохранять ли ошибку входа, если введен неизвестный логин
	private boolean saveAllError = false;

	/**
	 * Passed to AuthModes.loadConfig and replaced by its return value on every request; starts at
	 * 0.
	 */
	private long setupInitDate = 0;
  
	/**
	 * Publishes the lock cache as the servlet context attribute "logonLockCache", so other code in
	 * the same context can reach this same instance. Any non-zero web.error.all turns on saving
	 * errors for unknown logins.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
		_setup = Setup.getSetup();
		logonLockCache = new ContractLogonLockCache();
		servletContext = filterConfig.getServletContext();
		servletContext.setAttribute("logonLockCache", logonLockCache);
		saveAllError = _setup.getInt("web.error.all", 0) != 0;

		log.debug("init filter " + filterConfig.getFilterName());
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		setupInitDate = AuthModes.loadConfig(_setup, setupInitDate, authModes);

		HttpServletRequest request = (HttpServletRequest)servletRequest;
		// getSession() creates a session if none exists, so the rest of the method always has one.
		HttpSession session = request.getSession();

		Integer clid = (Integer)session.getAttribute("clientid");
		log.trace("clid={}", clid);
		
		// Only an already authenticated session is re-checked. If the requested contract is not
		// reachable from it, the session is discarded and the request falls through to the login
		// branch below.
		if( null != clid && ! checkContractId(request) )
		{
			session.invalidate();
			// повторно получаем сессию, в случае неуспешной аутентификации сессия так же будет нужна
			clid = null;
			// A fresh session is needed because error() stores "reference" in it and logon() fills
			// it.
			session = request.getSession();
		}

		if( clid == null )
		{
			HttpServletResponse response = (HttpServletResponse)servletResponse;

			// Null when none of the supported parameter combinations is present.
			User user = getLoginAndPassword(request);
			if(user == null) {
				error("userNull", request, response);
				return;
			}
			// Must run before the null-name check, because the one-time password path only gets a
			// name here.
			checkPasswordOnce(user);

			if (log.isDebugEnabled()) {
				log.debug("user = [{}]", user.toString());
			}
			// The name is still null when the one-time password lookup failed or produced no
			// title.
			if (user.name == null) {
				error("userNameNull", request, response);
				return;
			}

			// These attributes are read back by error() when it builds a JSON answer.
			request.setAttribute("user", user);
			request.setAttribute("userName", user.name);

			// The lock is checked before the user lookup, so a locked name is rejected without
			// further work.
			Date lockTime = logonLockCache.checkLogonLock( user.name );
			if( lockTime != null )
			{
				request.setAttribute("lockTime", lockTime);
				error("accountLock", request, response);
				return;
			}

			ModuleUser moduleUser = AuthModes.findModuleUserUserByLogin(user.name, request.getParameter("midAuth"), authModes);

			if(moduleUser == null) {
				if( saveAllError )
				{
					// -1 stands for "no contract". updateContractLogonLast ignores such ids, but
					// the error record is still saved.
					saveContractLogonError( -1, ServletUtils.getIpFromHeader( request, _setup ), request );
				}
				error("loginNotFound", request, response);
				return;
			}

			if (log.isDebugEnabled()) {
				log.debug("moduleUser = [{}]", moduleUser.toString());
			}

			int contractId = moduleUser.getContractId();
			// The attempt is registered with the lock cache for the found contract and the lock is
			// checked again. A lock produced by this update rejects the request before any
			// password is compared.
			logonLockCache.updateLogonLock( contractId, user.name );

			lockTime = logonLockCache.checkLogonLock( user.name );
			if( lockTime != null )
			{
				request.setAttribute("lockTime", lockTime);
				error("accountLock", request, response);
				return;
			}

			String userPasswordDigest = Utils.getDigest(user.password, "utf-8");

			// Order decides the type: a one-time password gives "p", then the admin password
			// digest gives "a", then the contract password gives "c". The contract password may be
			// stored either as plain text or as the digest. The letter is later saved with the
			// successful logon.
			String passwordType = null;
			if( user.passwordOnce != null )
			{
				passwordType = "p";
			}
			else if( userPasswordDigest.equals( _setup.get( "web.admin.password", "" ) ) )
			{
				passwordType = "a";
			}
			else if( moduleUser.getPassword().equals( user.password ) || moduleUser.getPassword().equals( userPasswordDigest ) )
			{
				passwordType = "c";
			}

			String remoteAddr = ServletUtils.getIpFromHeader( request, _setup );

			// On a wrong password the last-logon status is set to 1 and an error is recorded. The
			// lock cache is updated once more, and its lock time, possibly null, is exposed for
			// the error answer.
			if( passwordType == null )
			{
				updateContractLogonLast( contractId, 1, remoteAddr );
				saveContractLogonError( contractId, remoteAddr, request );
				logonLockCache.updateLogonLock( contractId, user.name );
				lockTime = logonLockCache.checkLogonLock( user.name );
				request.setAttribute("lockTime", lockTime);

				error("passwordInvalid", request, response);
				return;
			}

			// False means logon() has already written the error or 500 response.
			if( !logon( contractId, request, response, session, remoteAddr, passwordType ) )
			{
				return;
			}

			// отправляем event в отдельном контексте
			ServerContext context = new ServerContext(_setup, ConnectionSet.newInstance(_setup, false), 0, 0);
			// The login event runs in its own server context with a new connection set. It is
			// committed only if the event succeeds, and the parent thread context is restored in
			// finally. A BGException is only logged, so the login itself still succeeds.
			ThreadContext parentContext = ThreadContext.push(context);
			try {
				EventProcessor.getInstance().request(new ContractWebLoginEvent(request, contractId));
				context.commit();
			} catch (BGException e) {
				log.error(e.getMessage(), e);
			} finally {
				ThreadContext.pop(context, parentContext);
			}

			// проверяем есть ли ссылка на новую страничку
			String reference = (String) session.getAttribute("reference");
			// error() saves the URL the user originally asked for. After login it is used once for
			// a redirect and then removed, so later requests go through the chain normally.
			if( reference != null )
			{
				response.sendRedirect(reference);
				session.removeAttribute("reference");
				return;
			}
		}

		// Reached by an already valid session, or after a successful login when no saved reference
		// exists.
		filterChain.doFilter(servletRequest, servletResponse);
	}

	/**
	 * Добавляет атрибуты в сессию при успешной аутентификации.
	 */
	private boolean logon( int contractId, HttpServletRequest request, HttpServletResponse response, HttpSession session, String remoteAddr, String passwordType ) throws IOException
	{
		// Uses a slave pool connection for reading contract data; it is closed in finally on every
		// path.
		Connection con = _setup.getDBSlaveConnectionFromPool();
		try {
			try (ContractManager cm = new ContractManager(con)) {
				Contract contract = cm.getContractById(contractId);

				// доустанавливаем ограничения на вход для клиентов
				List<Integer> denyStatuses = Utils.toIntegerList(_setup.get("web.auth.deny.statuses", null));
				boolean periodCloseFlag = _setup.getBoolean("web.auth.deny.periodClose", false);

				// проверка на статус
				boolean err;
				// err records which test failed. For example, a status listed in
				// web.auth.deny.statuses gives "denyStatus". Otherwise, with
				// web.auth.deny.periodClose on and a contract end date before now, it gives
				// "denyClosedPeriod".
				if ((err = denyStatuses.contains(contract.getStatus()))
						// проверка на закрытый период договора
						|| periodCloseFlag && TimeUtils.dateBefore(contract.getDateTo(), new Date())) {

					error(err ? "denyStatus" : "denyClosedPeriod", request, response);
					return false;
				}

				// Status -1 marks a successful logon, as opposed to 1 after a wrong password.
				updateContractLogonLast(contractId, -1, remoteAddr);
				saveContractLogonOk( contractId, remoteAddr, request.getSession().getId(), passwordType );

				// "clientid" is what marks the session as authenticated on later requests.
				session.setAttribute("clientid", contractId);
				session.setAttribute("userName", contract.getTitle());
				session.setAttribute("contract_current", contract);

				// These attributes define which contracts checkContractId later accepts. An
				// independent contract allows only itself. A super contract allows itself plus its
				// subcontracts. A subcontract allows its super contract plus all of that super's
				// subcontracts.
				if(contract.isIndepend()) {
					session.setAttribute("contract_general", contract);
				} else {
					if(contract.isSuper()) {
						session.setAttribute("contract_general", contract);
						session.setAttribute("contract_sublist", cm.getSubContracts(contract.getId()));
					} else {
						session.setAttribute("contract_general", cm.getContractById(contract.getSuperId()));
						session.setAttribute("contract_sublist", cm.getSubContracts(contract.getSuperId()));
					}
				}

				// A failure while loading the customer's contracts is only logged, and the login
				// goes on without "customer_contracts".
				try {
					final CustomerDao customerDao = new CustomerDao(con);

					final Optional<CustomerLink> optional = customerDao.getCustomerLink(contractId, LocalDateTime.now());
					if(optional.isPresent()) {
						final List<Contract> list = new ArrayList<>();
						customerDao.getCustomerContracts(optional.get().getCustomerId(), LocalDateTime.now())
								.forEach(a -> list.add(cm.getContractById(a.getContractId())));
						session.setAttribute("customer_contracts", list);
					}
				} catch (Exception e) {
					log.error(e);
				}
			}
		} catch(Exception e) {
			// Any other failure invalidates an existing session without creating one, and sends
			// 500 unless a response was already committed.
			log.error(e);
			Optional.ofNullable(request.getSession(false)).ifPresent(HttpSession::invalidate);
			if( !response.isCommitted() )
			{
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			return false;
		} finally
		{
			ServerUtils.closeConnection(con);
		}

		return true;
	}

	/**
	 * Авторизует пользователя на доступ к запрашиваемым данным при каждом запросе.
	 */
	private boolean checkContractId(HttpServletRequest request) {
		// Runs only for sessions that already hold "clientid", so logon() has filled the contract
		// attributes.
		HttpSession session = request.getSession();

		// проверяем, что текущий пользователь в текущей сессии имеет доступ именно к договору из параметра contractId
		int contractId = Utils.parseInt(request.getParameter("contractId"), -1);
		// A missing, unparsable or non-positive contractId gives -1 or less and is always allowed.
		boolean result = contractId < 1;

		if( !result )
		{
			Contract contract = (Contract)session.getAttribute("contract_current");
			result = contract.getId() == contractId;

			if( !result )
			{
				contract = (Contract)session.getAttribute("contract_general");
				result = contract.getId() == contractId;

				if( !result )
				{
					contract = checkContractInList( (List<?>)session.getAttribute("contract_sublist"), contractId );
					result = contract != null;
				}

				if( !result )
				{
					contract = checkContractInList( (List<?>)session.getAttribute("customer_contracts"), contractId );
					result = contract != null;
				}

				// A request for another reachable contract switches the session to it. For
				// example, with contract_current 10 and contractId=12 in contract_sublist, both
				// contract_current and clientid become 12.
				if( result )
				{
					session.setAttribute("contract_current", contract);
					session.setAttribute("clientid", contract.getId());
				}
			}
		}

		return result;
	}

	/**
	 * Returns the first Contract in the list with the given id. Elements of other types are
	 * skipped, and a null list or no match yields null.
	 */
	private Contract checkContractInList( List<?> contracts, int contractId )
	{
		if( contracts != null )
		{
			for( Object object : contracts )
			{
				if(object instanceof Contract c)
				{
					if(c.getId() == contractId)
					{
						return c;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void destroy(){}

	/**
	 * Credentials taken from one request. For the one-time password path, name stays null until
	 * checkPasswordOnce sets it.
	 */
	class User
	{
		public String name = null;
		public String password = null;
		public String passwordOnce = null;

		@Override
		public String toString()
		{
			// Passwords are masked with one asterisk per character, so "abc" is logged as "***".
			StringBuilder builder = new StringBuilder();
			builder.append("name=");
			builder.append(name);
			builder.append("; password=");
			builder.append("*".repeat(password != null ? password.length() : 0));
			builder.append("; passwordOnce=");
			builder.append("*".repeat(passwordOnce != null ? passwordOnce.length() : 0));

			return builder.toString();
		}
	}

	/**
	 * Checks parameters in priority order: user with pswd, then userIp, then passwordOnce. Returns
	 * null if none is present.
	 */
	private User getLoginAndPassword( HttpServletRequest request )
	{
		User user = null;

		String userName = request.getParameter("user");
		String userIp = request.getParameter("userIp");
		String userPassword = request.getParameter("pswd");
		String userPasswordOnce = request.getParameter("passwordOnce");

		if(userName != null && userPassword != null) {
			user = new User();
			user.name = userName;
			user.password = userPassword;
		} else if(userIp != null) {
			// поиск по IP
			user = new User();
			// Only the presence of userIp matters. The login name becomes the client IP resolved
			// from headers, with the password AuthModes.passwordless().
			user.name = ServletUtils.getIpFromHeader( request, _setup );
			user.password = AuthModes.passwordless();
		} else if(userPasswordOnce != null) {
			user = new User();
			user.passwordOnce = userPasswordOnce;
		}

		return user;
	}

	/**
	 * Обрабатывает ошибку авторизации. При json-запросе возвращает json/текст
	 * с сообщением об ошибке, в остальных случаях перенаправляет на страницу входа.
	 */
	private void error(String error, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String page = authPage;
		request.setAttribute("error", error);

		// инвалидируем сессию
		Optional.ofNullable(request.getSession()).ifPresent(HttpSession::invalidate);

		// The ct parameter takes priority over contentType, and "jsp" is used when neither is
		// given.
		String ct = request.getParameter("ct");
		if(ct == null) {
			ct = request.getParameter("contentType");
		}
		if(ct == null	) {
			ct = "jsp";
		}

		if("json".equals(ct)) {
			// при json-запросе возвращаем сообщение об ошибке вместо редиректа
			Map<String, Object> dataMap = new HashMap<>();
			dataMap.put("status", "error");
			dataMap.put("errorCode", request.getAttribute("error"));
			dataMap.put("lockTime", request.getAttribute("lockTime"));
			dataMap.put("user", request.getAttribute("user"));
			dataMap.put("userName", request.getAttribute("userName"));
			JSONObject jsonObject = new JSONObject(dataMap);

			String type = request.getHeader("Content-Type");

			// для запросов multipart/form-data отдаём text/plain
			String contentType = "application/json";
			// Multipart form posts get the same JSON body, but labeled text/plain.
			if(type != null && type.startsWith("multipart/form-data")) {
				contentType = "text/plain";
			}

			response.setContentType(contentType + "; charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(jsonObject.toString());
			out.flush();
			out.close();
		} else {
			// A login form was submitted, so the request is forwarded to the authError page. If
			// the forward throws, a redirect with the error code in the query is sent instead.
			if(request.getParameter("user") != null) {
				// логин и пароль введены (но совпадения не найдены)
				page = "/pubexecuter?module=admin&action=authError";
				RequestDispatcher dispatcher = request.getRequestDispatcher(page);

				try {
					dispatcher.forward(request, response);
				} catch (ServletException ex) {
					log.error(ex);
					response.sendRedirect(page + "&error=" + error);
				}
				return;
			}

			// Stored in a new session, since the old one was invalidated above. doFilter redirects
			// here after the next successful login.
			if (request.getQueryString() != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(request.getRequestURL().toString());
				sb.append("?");
				sb.append(request.getQueryString());
				request.getSession().setAttribute("reference", sb.toString());
			}

			request.setAttribute("error", "parameterLoginAndPasswordNotFound");
			// AJAX callers get the login page in the bg-redirect-to header instead of an HTTP
			// redirect.
			if ( "XMLHttpRequest".equals(request.getHeader("X-Requested-With"))) {
				response.setHeader("bg-redirect-to", servletContext.getContextPath() + page);
			} else {
				response.sendRedirect(servletContext.getContextPath() + page);
			}
		}
	}

	/**
	 * Uses its own pooled connection, and failures are only logged so the login is not affected.
	 * The last argument carries the password type letter.
	 */
	private void saveContractLogonOk( int contractId, String remoteAddr, String sessionId, String user )
	{
		try (Connection con = _setup.getDBConnectionFromPool())
		{
			new LogonManager( con ).saveLogonOk( contractId, remoteAddr, sessionId, user );
		}
		catch (Exception e)
		{
			log.error( "error save contract logon ok", e );
		}
	}

	/**
	 * Same pattern as saveContractLogonOk: failures to record the error are only logged.
	 */
	private void saveContractLogonError( int contractId, String remoteAddr, HttpServletRequest request )
	{
		try (Connection con = _setup.getDBConnectionFromPool())
		{
			new LogonManager( con ).saveLogonError( contractId, remoteAddr, request );
		}
		catch (Exception e)
		{
			log.error( "error save contract logon error", e );
		}
	}

	/**
	 * Does nothing for contract ids of 0 or less. When the last logon is older than 86400000 ms
	 * (one day), the ok and error logs are pruned first, using logon.log.record and
	 * logon.log.period (both default 100). For example, a last logon two days ago triggers
	 * pruning, while one an hour ago does not.
	 */
	private void updateContractLogonLast( int contractId, int status, String remoteAddr )
	{
		if( contractId > 0 )
		{
			try (Connection con = _setup.getDBConnectionFromPool())
			{
				LogonManager logonManager = new LogonManager( con );

				ContractLogonLast contractLogonLast = logonManager.getContractLogonLast( contractId );
				if( contractLogonLast != null && contractLogonLast.getDateTime().getTime() < System.currentTimeMillis() - 86400000L )
				{
					// удаляем старые
					int logonLogRecord = _setup.getInt( "logon.log.record", 100 );
					int logonLogPeriod = _setup.getInt( "logon.log.period", 100 );
					logonManager.clearLogonOkLog( contractId, logonLogRecord, logonLogPeriod );
					logonManager.clearLogonErrorLog( contractId, logonLogRecord, logonLogPeriod );
				}
				logonManager.updateContractLogonLast( contractId, status, remoteAddr );
			}
			catch (Exception e)
			{
				log.error( "error update contract logon last", e );
			}
		}
	}

	/**
	 * Resolves a one-time password to a contract title and deletes the entry right after the
	 * lookup, so the same value cannot be used again. On an exception the name stays null, and
	 * doFilter rejects the request with "userNameNull".
	 */
	private void checkPasswordOnce( User user )
	{
		if( user != null && user.name == null && user.passwordOnce != null )
		{
			Connection con = _setup.getDBConnectionFromPool();
			try
			{
				PasswordManager passwordManager = new PasswordManager( con );
				String contractTitle = passwordManager.findContractTitle( user.passwordOnce );
				passwordManager.deleteContractTitle( user.passwordOnce );
				user.name = contractTitle;
			}
			catch (Exception e)
			{
				log.error( "error check password once", e );
			}
			finally
			{
				ServerUtils.closeConnection( con );
			}
		}
	}
}
