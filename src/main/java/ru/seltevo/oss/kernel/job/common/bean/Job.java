package ru.seltevo.oss.kernel.job.common.bean;

/**
 * A job of a job scheduler (table &lt;name&gt;_job): the class to run and its parameters.
 */
public class Job
{
    private final long id;
    private final String className;
    private final boolean concurrent;
    private final boolean persistent;
    private final String params;

    public Job(Long id, String group, String name, String className, boolean concurrent, boolean persistent, String params, long version)
    {
        this.id = id;
        this.className = className;
        this.concurrent = concurrent;
        this.persistent = persistent;
        this.params = params;
    }

    public long getId()
    {
        return id;
    }

    public String getClassName()
    {
        return className;
    }

    public boolean isConcurrent()
    {
        return concurrent;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public String getParams()
    {
        return params;
    }
}
