/*
 * Contract for such code: execute receives setup, a connection and positional parameters, and
 * returns any object or throws BGException.
 */
package ru.seltevo.bgbilling.kernel.script.server.dev;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Динамический код, вызываемый из xslt шаблонов.
 */

public interface DynCodeXslt
{
	public Object execute( Setup setup, Connection con, Object[] params ) throws BGException;
}
