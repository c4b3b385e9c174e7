/*
 * Common base for balance type directory entries: an id and title plus a node kind, an editable
 * flag and an optional parent id, so entries can be arranged as a tree of branches and leaves.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.IdTitle;

@XmlType
@XmlSeeAlso({ IdTitle.class })
public class BalanceBaseType extends IdTitle {

    // TYPE_LEAF and TYPE_BRANCH are the values stored in type; the panel treats TYPE_BRANCH nodes
    // as group nodes that cannot be picked.
    public static final int TYPE_LEAF = 0;
    public static final int TYPE_BRANCH = 1;
    public static final int TYPE_ALL = -1;

    // The editable state itself is stored as a boolean, so these int values do not map directly to
    // the field.
    public static final int TYPE_EDITABLE = 0;
    public static final int TYPE_UNEDITABLE = 1;

    /** Тип */
    protected int type;

    /** Признак редактируемости */
    protected boolean editable = true;

    /** Идентификатор родительского элемента */
    protected Integer parentId = null;

    public BalanceBaseType() {
    }

    public BalanceBaseType(int id, String title, int type, boolean editable, Integer parentId) {
        super(id, title);
        this.type = type;
        this.editable = editable;
        this.parentId = parentId;
    }

    @XmlAttribute
    public int getType() {
        return type;
    }

    @XmlAttribute
    public boolean getEditable() {
        return editable;
    }

    @XmlAttribute
    public Integer getParentId() {
        return parentId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
