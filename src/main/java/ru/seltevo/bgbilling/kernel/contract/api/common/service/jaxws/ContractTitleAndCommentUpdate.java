/*
 * Binds a request element carrying a contract id, a title, a comment and a pattern id as four
 * optional children in a fixed order.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder sets the element sequence contractId, title, comment, patternId. Each bound field must
 * appear in it, or JAXB refuses to build a context for the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTitleAndCommentUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "title", "comment", "patternId" })
@XmlRootElement(name = "contractTitleAndCommentUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTitleAndCommentUpdate {

    @XmlElement(required = false, name = "contractId", namespace = "")
    private int contractId;

    // The String fields end up null when their elements are absent, while an empty element yields
    // an empty string, so null and empty are distinct here.
    @XmlElement(required = false, name = "title", namespace = "")
    private String title;

    @XmlElement(required = false, name = "comment", namespace = "")
    private String comment;

    // As an int, patternId reads 0 when missing.
    @XmlElement(required = false, name = "patternId", namespace = "")
    private int patternId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getPatternId() {
        return patternId;
    }

    public void setPatternId(int patternId) {
        this.patternId = patternId;
    }
}
