package seltevo.billing.server.util.telnet.old;

/**
 * Class representing exception condition thrown where timeout for some
 * operation is reached
 * 
 */
public class OperationTimedoutException extends Exception {

    /**
     * All constructors only delegate to Exception. Being checked, it must be declared by the
     * session methods that wait for output.
     */
    public OperationTimedoutException() 
    {
        super();
    }

    public OperationTimedoutException(String message) 
    {
        super(message);
    }

    public OperationTimedoutException(Throwable cause) 
    {
        super(cause);
    }

    public OperationTimedoutException(String message, Throwable cause) 
    {
        super(message, cause);
    }
    
}
