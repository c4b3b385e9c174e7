/*
 * Holds the body of the getTaskLogResponse element: one SearchResult. Under FIELD access JAXB
 * binds the field itself and writes it as an unqualified return child.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.SearchResult;

@XmlRootElement(
        name = "getTaskLogResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getTaskLogResponse",
        namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class GetTaskLogResponse {
    /**
     * A null result leaves the return element out of the response.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private SearchResult _return;

    public GetTaskLogResponse() {
    }

    public SearchResult getReturn() {
        return this._return;
    }

    public void setReturn(SearchResult _return) {
        this._return = _return;
    }
}
