/*
 * Describes a note attached to a contract: text, owning contract id, creation moment, author user
 * id and visibility flag, plus the id and title inherited from IdTitle. The moment is kept as
 * LocalDateTime and serialized through XmlAdapters.LocalDateTimeAdapter, while getDate exposes it
 * as a java.util.Date. Notes are filled through setters or a single-use Builder.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;
import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * Пометки к договору.
 *
 */
public class ContractNote extends IdTitle {

    private String comment;

    private int contractId;

    private LocalDateTime dateTime;

    private int userId;

    /**
     * A new note is hidden unless visible is set to true.
     */
    private boolean visible = false;

    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }


    public Date getDate() {
        // Returns null when no dateTime is set; otherwise the same moment converted through
        // TimeUtils.
        return dateTime != null ? TimeUtils.convertLocalDateTimeToDate(dateTime) : null;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
    public LocalDateTime getDateTime()
    {
        return dateTime;
    }

    /**
     * ID пользователя, который создал заметку.
     */
    @XmlAttribute
    public int getUserId()
    {
        return userId;
    }

    @XmlAttribute
    public boolean isVisible()
    {
        return visible;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public void setDateTime(LocalDateTime time)
    {
        dateTime = time;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder
    {
        /**
         * The note is created together with the builder and is the object build returns.
         */
        private ContractNote note = new ContractNote();

        private Builder(){}

        public Builder setId(int id) {
            note.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            note.title = title;
            return this;
        }

        public Builder setComment(String comment) {
            note.comment = comment;
            return this;
        }

        public Builder setContractId(int contractId) {
            note.contractId = contractId;
            return this;
        }

        public Builder setDateTime(LocalDateTime time) {
            note.dateTime = time;
            return this;
        }

        public Builder setUserId(int userId) {
            note.userId = userId;
            return this;
        }

        public Builder setVisible(boolean visible) {
            note.visible = visible;
            return this;
        }

        /**
         * The finally block clears the field after the note is returned, so any setter called
         * later throws NullPointerException and a second build returns null.
         */
        public ContractNote build() {
            try
            {
                return note;
            }
            finally
            {
                note = null;
            }
        }
    }
}
