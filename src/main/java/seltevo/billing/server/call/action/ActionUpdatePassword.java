/*
 * Sets the password of login "lid" in the module's login table, then adds a row to log_login_pswd.
 * The log row is written only after the update has changed a row.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Смена пароля логина lid: value, а при set_pswd=1 - пароль из восьми случайных цифр;
 * смена пишется в журнал log_login_pswd.
 */
public class ActionUpdatePassword extends ActionBase
{
	/**
	 * One shared SecureRandom serves all requests for the generated passwords.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public void doAction() throws SQLException, BGException
	{
		int lid = getIntParameter("lid", -1);
		String value = getParameter("value", "");
		if (lid <= 0)
			throw new BGIllegalArgumentException();

		if (getIntParameter("set_pswd", 0) == 1)
			value = String.format("%08d", RANDOM.nextInt(100_000_000));

		try (PreparedStatement ps = con.prepareStatement("UPDATE user_login_" + mid + " SET pswd=? WHERE id=?"))
		{
			ps.setString(1, value);
			ps.setInt(2, lid);
			// Zero changed rows means no login has this id, and the request fails before anything
			// is logged.
			if (ps.executeUpdate() == 0)
				throw new BGIllegalArgumentException();
		}
		// The log records the time, the acting user, the login and the module, but not the
		// password.
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO log_login_pswd (dt, uid, lid, mid) VALUES (now(), ?, ?, ?)"))
		{
			ps.setInt(1, userId);
			ps.setInt(2, lid);
			ps.setInt(3, mid);
			ps.executeUpdate();
		}
	}
}
