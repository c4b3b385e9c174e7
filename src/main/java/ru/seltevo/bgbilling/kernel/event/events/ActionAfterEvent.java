package ru.seltevo.bgbilling.kernel.event.events;

import org.w3c.dom.Element;

import ru.seltevo.common.SerialUtils;

/**
 * This event is trigged after run contract manual action.
 */
@Deprecated
public class ActionAfterEvent extends ActionEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ActionAfterEvent.class );

    /**
     * Root element from xml action response.
     */
    private Element rootNode = null;

    /**
     * Create instance only to resolve events class references.  
     */
    protected ActionAfterEvent () {
        super();
    }

    /**
     * Carries the same module, action, contract and user as the matching before event; the
     * response root is attached later through setRootNode.
     */
    public ActionAfterEvent( String module, String action, int contractId, int userId ) {
        super( module, action, contractId, userId );
    }

    /**
     * Get action response xml root element.
     *  
     * @return root element
     */
	public Element getRootNode() {
		// Null until setRootNode is called, so listeners must handle a missing response element.
		return rootNode;
	}

    /**
     * Set action response xml root element.
     * 
     * @param rootNode root element
     */
	public void setRootNode( Element rootNode ) {
		this.rootNode = rootNode;
	}

}
