package ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An alarm: a process error that is also mailed to the administrators.
 */
public class AlarmErrorMessage
    extends PeriodicProcessErrorMessage
{
    private final Throwable throwable;
    /**
     * On by default. When it is off, getFullText gives the text alone even if there is a cause.
     */
    private boolean dumpStackTrace = true;

    public AlarmErrorMessage(String key, String title, String text)
    {
        this(key, title, text, null);
    }

    public AlarmErrorMessage(String key, String title, String text, Throwable throwable)
    {
        setKey(key);
        setTitle(title);
        setText(text);
        this.throwable = throwable;
    }

    public void setDumpStackTrace(boolean dumpStackTrace)
    {
        this.dumpStackTrace = dumpStackTrace;
    }

    /**
     * The text followed by the stack trace of the cause, unless that is switched off.
     */
    public String getFullText()
    {
        if(throwable == null || !dumpStackTrace)
        {
            return getText();
        }
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        // A blank line separates the text from the printed stack trace.
        return getText() + "\n\n" + sw;
    }
}
