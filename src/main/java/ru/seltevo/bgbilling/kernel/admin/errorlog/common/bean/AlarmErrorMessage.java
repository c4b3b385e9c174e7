package ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean;

/**
 * An alarm: its key (alarms of one key are throttled together), subject and text, and the error behind it.
 * With dumpStackTrace set, the stack traces of the server's threads go with the alarm.
 */
public class AlarmErrorMessage
{
    private final String key;
    private final String subject;
    private final String text;
    private final Throwable throwable;
    private boolean dumpStackTrace;

    public AlarmErrorMessage( String key, String subject, String text )
    {
        this( key, subject, text, null );
    }

    public AlarmErrorMessage( String key, String subject, String text, Throwable throwable )
    {
        this.key = key;
        this.subject = subject;
        this.text = text;
        this.throwable = throwable;
    }

    public String getKey()
    {
        return key;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getText()
    {
        return text;
    }

    public Throwable getThrowable()
    {
        return throwable;
    }

    public boolean isDumpStackTrace()
    {
        return dumpStackTrace;
    }

    public void setDumpStackTrace( boolean dumpStackTrace )
    {
        this.dumpStackTrace = dumpStackTrace;
    }
}
