/*
 * Declares one callback through which an implementer receives action events.
 */
package seltevo.billing.module.common;

import java.awt.event.ActionEvent;

public interface ActionPerformer {
    void fireActionPerformed( ActionEvent e );
}
