/*
 * Bean holding an id, a block of address text and a set of integer ids; each setter returns this
 * so calls can be chained.
 */
package seltevo.billing.server.contract.bean;

import java.io.Serializable;
import java.util.Set;
import java.util.Vector;

public class ContractEmailParamValue implements Serializable {
    private int emailId = 0;
    private String email = null;
    private Set<Integer> mailSet = null;

    public String getEmail() {
        return email;
    }

    public ContractEmailParamValue setEmail(String email) {
        this.email = email;
        return this;
    }

    public Set<Integer> getMailSet() {
        return mailSet;
    }

    public ContractEmailParamValue setMailSet(Set<Integer> mailList) {
        this.mailSet = mailList;
        return this;
    }

    public int getEmailId() {
        return emailId;
    }

    public ContractEmailParamValue setEmailId(int emailId) {
        this.emailId = emailId;
        return this;
    }

    /**
     * Splits email on newlines and trims each part, so "a@x\r\n b@y" gives ["a@x", "b@y"]. email
     * must be set first, because a null value throws NullPointerException.
     */
    public Vector<String> getEmailVector() {
        Vector<String> res = new Vector<>();
        String[] paramEmails = email.split("\\n");
        for (int i = 0; i < paramEmails.length; i++) {
            res.add(paramEmails[i].trim());
        }
        return res;
    }
}
