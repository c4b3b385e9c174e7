package ru.seltevo.bgbilling.kernel.container.web.action;

/**
 * A message a web action shows in a popup: the text or an error, and what the page does after it (which block to
 * reload by which operation and query, which tab to open, what to do on close).
 */
public class ActionMessage
{
    /**
     * root and query are fixed at construction; operation and text can change after, and error,
     * tabClick and onClose stay null until set.
     */
    private final String root;
    private String operation;
    private final String query;
    private String text;
    private String error;
    private String tabClick;
    private String onClose;

    public ActionMessage(String root, String operation, String query, String text)
    {
        this.root = root;
        this.operation = operation;
        this.query = query;
        this.text = text;
    }

    public String getRoot()
    {
        return root;
    }

    public String getOperation()
    {
        return operation;
    }

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    public String getQuery()
    {
        return query;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public String getTabClick()
    {
        return tabClick;
    }

    public void setTabClick(String tabClick)
    {
        this.tabClick = tabClick;
    }

    public String getOnClose()
    {
        return onClose;
    }

    public void setOnClose(String onClose)
    {
        this.onClose = onClose;
    }
}
