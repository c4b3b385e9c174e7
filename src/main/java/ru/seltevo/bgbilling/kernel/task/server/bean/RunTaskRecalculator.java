/*
 * Base for queued tasks that carry a module id, a date and an email; each description call builds
 * a fresh TaskBase through createTask and returns its description.
 */
package ru.seltevo.bgbilling.kernel.task.server.bean;

import java.util.Calendar;

import ru.seltevo.bgbilling.kernel.task.server.TaskBase;

public abstract class RunTaskRecalculator<T extends TaskBase>
    extends RunTask
{
    protected int mid = -1;
    protected Calendar dt;
    protected String email;

    protected RunTaskRecalculator()
    {}

    public RunTaskRecalculator( int mid, Calendar dt, String email )
    {
        this.mid = mid;
        this.dt = dt;
        this.email = email;
        // The caller's Calendar itself is moved to the second day of its month.
        dt.set( Calendar.DAY_OF_MONTH, 2 );
    }

    @Override
    public String getDescription()
    {
        T calculator = createTask();
        return calculator.getDescription();
    }

    @Override
    protected void executeTask( ){

    }

    protected abstract T createTask();

}
