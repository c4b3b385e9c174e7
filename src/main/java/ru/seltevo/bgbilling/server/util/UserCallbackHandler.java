/*
 * Answers JAAS callbacks for a login module from values fixed at construction: a connection
 * callback gets the stored database connection, a name callback the login, a password callback the
 * password.
 */
package ru.seltevo.bgbilling.server.util;

import seltevo.billing.server.admin.bgsecure.bean.UserLoginModule;

import java.sql.Connection;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Hands the login, the password and the database connection to the login modules.
 */
public class UserCallbackHandler
    implements CallbackHandler
{
    private final String login;
    private final char[] password;
    private final Connection con;

    public UserCallbackHandler(String login, char[] password, Connection con)
    {
        this.login = login;
        this.password = password;
        this.con = con;
    }

    /**
     * Fills the callbacks in array order, each from the fields alone, so repeated calls give the
     * same answers.
     */
    @Override
    public void handle(Callback[] callbacks)
        throws UnsupportedCallbackException
    {
        for(Callback callback : callbacks)
        {
            if(callback instanceof UserLoginModule.ConnectionCallback connectionCallback)
            {
                connectionCallback.setConnection(con);
            }
            else if(callback instanceof NameCallback nameCallback)
            {
                nameCallback.setName(login);
            }
            else if(callback instanceof PasswordCallback passwordCallback)
            {
                passwordCallback.setPassword(password);
            }
            else
            {
                // A callback of any other type stops the loop; callbacks earlier in the array stay
                // filled.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
