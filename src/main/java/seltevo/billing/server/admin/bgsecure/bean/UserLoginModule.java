/*
 * Plugs user authentication into the standard JAAS login flow. auth takes a pooled database
 * connection and runs a LoginContext of the given name with a handler that supplies the login,
 * password and connection. The configured module's login fetches these through callbacks, loads
 * the user by login and checks it. commit then adds a UserPrincipal to the subject, and getUser
 * reads the user back out of it. WithoutPassword keeps the existence and status checks but skips
 * the password.
 */
package seltevo.billing.server.admin.bgsecure.bean;

import java.security.Principal;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserCallbackHandler;
import ru.seltevo.common.Utils;

public class UserLoginModule implements LoginModule {

	protected Subject subject;
	protected CallbackHandler callbackHandler;
	protected Map<String, ?> sharedState;
	protected Map<String, ?> options;

	protected UserPrincipal user;
	protected boolean loginOK;

	public static Subject auth(String loginContextName, String userName,
			String userPswd) throws LoginException {

		// A slave connection from the pool. It's closed in finally, so it goes back whether login
		// succeeds or throws.
		Connection conSlave = Setup.getSetup().getDBSlaveConnectionFromPool();
		if (conSlave == null) {
			throw new LoginException(
					"Не установлено соединение с базой данных! Проверьте настройки в data.properties. ");
		}
		try {
			CallbackHandler callbackHandler = new UserCallbackHandler(userName,
					userPswd.toCharArray(), conSlave);
			LoginContext loginContext = new LoginContext(loginContextName,
					callbackHandler);
			loginContext.login();
			return loginContext.getSubject();
		} finally {
			ServerUtils.closeConnection(conSlave);
		}
	}

	public static User getUser(Subject subject) {
		// Returns the user of the first UserPrincipal found, or null if the subject holds none.
		Iterator iterator = subject.getPrincipals(UserPrincipal.class)
				.iterator();
		if (iterator.hasNext()) {
			UserPrincipal principal = (UserPrincipal) iterator.next();
			return principal.getUser();
		}
		return null;
	}

	/**
	 * Wraps a loaded user. Two principals are equal when their user ids match, and hashCode is
	 * that id, so a principal set holds one entry per user.
	 */
	public class UserPrincipal implements Principal {

		private final User user;

		public UserPrincipal(User user) {
			this.user = user;
		}

		@Override
		public String getName() {
			return user.getLogin();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if (obj instanceof UserPrincipal) {
				return ((UserPrincipal) obj).user.getId() == this.user.getId();
			}

			return false;
		}

		public User getUser() {
			return user;
		}

		@Override
		public int hashCode() {
			return user.getId();
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * Carries a database connection from the handler to login, which reads it right after handle
	 * returns.
	 */
	public class ConnectionCallback implements Callback {

		private Connection con;

		public Connection getConnection() {
			return con;
		}

		public void setConnection(Connection con) {
			this.con = con;
		}
	}

	/**
	 * Checks existence and enabled status in the same order as the base class, but never reads the
	 * password callback, so any password is accepted.
	 */
	public static class WithoutPassword extends UserLoginModule {

		@Override
		protected void login(User user, NameCallback name,
				PasswordCallback pswd) throws LoginException {

			if (user == null)
				throw new AccountNotFoundException("Пользователь \""
						+ name.getName() + "\" - не найден в БД");

			// Any status other than STATUS_ENABLE is treated as blocked.
			if (user.getStatus() != User.STATUS_ENABLE)
				throw new AccountLockedException("Пользователь \""
						+ name.getName() + "\" - заблокирован");
		}
	}

	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;
		// Clears the result of any earlier attempt, so commit adds nothing until login succeeds
		// again.
		loginOK = false;
		user = null;
	}

	protected void login(User user, NameCallback name, PasswordCallback pswd)
			throws LoginException {
		if (user == null)
			throw new AccountNotFoundException("Пользователь \""
					+ name.getName() + "\" - не найден в БД.");

		if (user.getStatus() != User.STATUS_ENABLE)
			throw new AccountLockedException("Пользователь \""
					+ name.getName() + "\" - заблокирован.");

		// A user whose stored password is blank is rejected whatever was typed.
		if (Utils.isBlankString(user.getPassword())
				|| !user.equalsPasswordPlainText(new String(pswd.getPassword())))
			throw new FailedLoginException("Неправильный пароль.");
	}

	@Override
	public boolean login() throws LoginException {
		loginOK = false;

		NameCallback name = new NameCallback("user");
		PasswordCallback pswd = new PasswordCallback("pswd", false);
		ConnectionCallback con = new ConnectionCallback();

		// The connection callback goes first, and all three must be filled by the handler before
		// the user lookup.
		Callback[] callbacks = new Callback[3];
		callbacks[0] = con;
		callbacks[1] = name;
		callbacks[2] = pswd;

		try {
			callbackHandler.handle(callbacks);
			User user = new UserManager(con.getConnection())
					.getUserByLogin(name.getName());

			login(user, name, pswd);
			this.user = new UserPrincipal(user);
			loginOK = true;
			return true;
		} catch (LoginException ex) {
			// Rewrapping turns the not-found, locked and wrong-password subtypes into a plain
			// LoginException with the same message, so callers see only the message, not the type.
			throw new LoginException(ex.getLocalizedMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new LoginException(ex.getLocalizedMessage());
		}
	}

	@Override
	public boolean commit() throws LoginException {
		if (!loginOK) {
			return false;
		}
		// The principal is added only after a successful login. abort and logout return false and
		// remove nothing from the subject.
		subject.getPrincipals().add(user);
		return true;
	}

	@Override
	public boolean abort() throws LoginException {
		return false;
	}

	@Override
	public boolean logout() throws LoginException {
		return false;
	}
}
