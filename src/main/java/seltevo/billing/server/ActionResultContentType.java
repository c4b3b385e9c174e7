/*
 * Lists the ways a response can be produced; each constant carries a lowercase tag compared
 * without case, and set stores the constant in the request under two attribute names.
 */
package seltevo.billing.server;

import jakarta.servlet.ServletRequest;

/**
 * Тип формирования ответа на запрос клиента.
 */
public enum ActionResultContentType
    {html("html"), xml("xml"), binary("binary"), jsp("jsp"), json("json"), forward("forward");

    private final String type;

    private ActionResultContentType(String type)
    {
        this.type = type;
    }

    public boolean isEquals(String contentType)
    {
        return this.type.equalsIgnoreCase(contentType);
    }
    
    public String getType()
    {
		return type;
	}
    
    /**
     * Matches a String tag ignoring case or the constant itself, e.g. "XML" and xml both match
     * xml.
     */
    public boolean isEquals(Object contentType)
    {
    	return (contentType instanceof String && this.type.equalsIgnoreCase((String)contentType)) || equals(contentType);
    }
    
    @Override
    public String toString()
    {
            return super.toString();
    }

    /**
     * Сохраняет этот тип ответа в атрибутах запроса.
     * @param request
     */
    public void set(ServletRequest request){
        request.setAttribute("contentType", this);
        request.setAttribute("ResultContentType", this);
    }
}
