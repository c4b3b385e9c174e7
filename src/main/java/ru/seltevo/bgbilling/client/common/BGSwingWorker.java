/*
 * Runs background work and the completion callback with a captured ClientContext pushed as
 * current. The context is popped in finally, so the context stack stays balanced even when either
 * step throws. Subclasses supply doInBackgroundImpl and may override doneImpl; an exception from
 * doneImpl is shown in an error dialog instead of propagating.
 */
package ru.seltevo.bgbilling.client.common;

import javax.swing.SwingWorker;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public abstract class BGSwingWorker<T, V>
    extends SwingWorker<T, V>
{
    private final ClientContext context;

    public BGSwingWorker( ClientContext context )
    {
        this.context = context;
    }

    public ClientContext getContext()
    {
        return context;
    }

    @Override
    protected final T doInBackground()
        throws Exception
    {
        // The push happens on the worker thread, so code in doInBackgroundImpl sees this worker's
        // context.
        ClientContext.push( context );
        try
        {
            return doInBackgroundImpl();
        }
        finally
        {
            ClientContext.pop();
        }
    }

    @Override
    protected final void done()
    {
        ClientContext.push( context );
        try
        {
            doneImpl();
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
        finally
        {
            ClientContext.pop();
        }
    }

    protected abstract T doInBackgroundImpl()
        throws Exception;

    protected void doneImpl()
        throws Exception
    {
    }
}
