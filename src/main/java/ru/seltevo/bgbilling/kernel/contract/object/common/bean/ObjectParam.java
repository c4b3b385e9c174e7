/*
 * Describes one parameter of a contract object: id, title, type id, comment and whether it keeps
 * history. getId and getTitle implement ListItem, so a parameter can be used wherever list items
 * are expected. Setters return this for chaining, and an unset parameter has a null comment, no
 * history, and zero for id and type id.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import ru.seltevo.common.model.ListItem;

public class ObjectParam implements ListItem {

    /** id параметра объекта */
    private int id;

    /** наименование параметра объекта */
    private String title;

    /** тип параметра объекта */
    private int typeId;

    /** комментарий к параметру объекта */
    private String comment = null ;

    /** наличие истории у параметра объекта */
    private boolean history = false;


    @Override
    public int getId() {
        return id;
    }


    public ObjectParam setId(int id) {
        this.id = id;
        return this;
    }


    @Override
    public String getTitle() {
        return title;
    }


    public ObjectParam setTitle(String title) {
        this.title = title;
        return this;
    }


    public int getTypeId() {
        return typeId;
    }


    public ObjectParam setTypeId(int typeId) {
        this.typeId = typeId;
        return this;
    }


    public String getComment() {
        return comment;
    }


    public ObjectParam setComment(String comment) {
        this.comment = comment;
        return this;
    }


    public boolean isHistory() {
        return history;
    }


    public ObjectParam setHistory(boolean history) {
        this.history = history;
        return this;
    }
}
