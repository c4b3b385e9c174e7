package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.servlet.http.HttpServletRequest;

import ru.seltevo.common.SerialUtils;

/**
 * This event is trigged before run contract manual action.
 */
@Deprecated
public class ActionBeforeEvent extends ActionEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ActionBeforeEvent.class );

    /**
     * Action error message if thrown.
     */
    private String error = null;

    /**
     * Should action do or not.
     */
    private boolean doAction = true;

    /**
     * Action http servlet request.
     */
    private HttpServletRequest request = null;

    /**
     * Create instance only to resolve events class references.  
     */
    protected ActionBeforeEvent () {
        super();
    }

    public ActionBeforeEvent( HttpServletRequest request, String module, String action, int contractId, int userId ) {
        super( module, action, contractId, userId );
        // The request is kept as passed and may be null; no copy of its parameters is taken.
        this.request = request; 
    }

    /**
     * Get action http servlet request.
     * 
     * @return http servlet request
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * Has action to do or not.
     * 
     * @return true if action should do.
     */
    public boolean isDoAction() {
        return doAction;
    }

    /**
     * Force set action performing.
     * 
     * @param doAction true to do action
     */
    public void setDoAction( boolean doAction ) {
        // Defaults to true, so the action runs unless a listener turns it off.
        this.doAction = doAction;
    }

    /**
     * Gets action error message if thrown.
     * 
     * @return error message
     */
    @Override
    public String getError() {
        // Null while no listener has set an error.
        return error;
    }

    /**
     * Set action error and whether the action should be performed.
     * 
     * @param error error message
     * @param doAction perform action or not
     */
    public void setError( String error, boolean doAction ) {
        // Sets both fields together, so recording an error can still let the action run when
        // doAction is true.
        this.error = error;
        this.doAction = doAction;
    }

}
