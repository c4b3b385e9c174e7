/*
 * Generic login contract: one abstract method maps four typed inputs to a result or throws
 * AuthException.
 */
package seltevo.billing.server.admin.auth;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Базовый класс для аутентификации.
 */
public abstract class Auth<L, A, B, C, D> {
	protected static final Logger log = LogManager.getLogger();
	
	public abstract L login(A a, B b, C c, D d) throws AuthException;
}
