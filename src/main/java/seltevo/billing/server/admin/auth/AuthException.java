package seltevo.billing.server.admin.auth;

/**
 * A login refused.
 */
public class AuthException
    extends Exception
{
    public AuthException(String message)
    {
        super(message);
    }

    /**
     * The code of the refusal, 0 when it has none.
     */
    public int getErrorCode()
    {
        // This class always returns 0.
        return 0;
    }
}
