/*
 * Deprecated alias of bean TaskData that passes all five constructor arguments through unchanged.
 */
package ru.seltevo.bgbilling.kernel.task.server;

@Deprecated
public class TaskData
    extends ru.seltevo.bgbilling.kernel.task.server.bean.TaskData
{
    public TaskData( int month, int day, int hour, int dayOfWeek, long min )
    {
        super( month, day, hour, dayOfWeek, min );
    }
}
