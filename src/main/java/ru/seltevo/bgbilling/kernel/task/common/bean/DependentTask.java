/*
 * Describes a task that another task depends on: its class name, plugin flag, module, parameters,
 * priority, enabled status, comment and title. It is Serializable and is exposed to JAXB through
 * annotated getters, with params as an element and the rest as attributes. It is also converted to
 * and from org.json objects under the key constants declared below: toJson and fromJson handle one
 * object, and toJSONArray and fromJSONArray apply them element by element. The JSON defaults
 * differ from the field defaults: a new object has moduleId -2, priority 0 and ENABLE, while
 * fromJson fills a missing key with -1, 2 and DISABLE.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.common.Utils;

/**
 * Задача зависимости
 */
public class DependentTask
        implements Serializable {
    /** Идентификатор сериализации класса */
    private static final long serialVersionUID = -6267878664713910978L;

    /** Ключ: Имя класса задачи */
    public static final String CLASS_NAME = "className";

    /** Ключ: Флаг задачи плагина */
    public static final String IS_PLUGIN = "isPlugin";

    /** Ключ: Код модуля */
    public static final String MODULE_ID = "moduleId";

    /** Ключ: Название модуля */
    public static final String MODULE_NAME = "moduleName";

    /** Ключ: Входные параметры задачи */
    public static final String PARAMS = "params";

    /** Ключ: Приоритет */
    public static final String PRIORITY = "priority";

    /** Ключ: Статус задачи */
    public static final String STATUS = "status";

    /** Ключ: Комментарий */
    public static final String COMMENT = "comment";

    /**
     * The title is not part of the JSON form, so it comes back null from fromJson.
     */
    private String title;
    /** Имя класса задачи */
    private String className;
    /** Комментарий */
    private String comment;
    /** Флаг задачи плагина */
    private boolean isPlugin;
    /** Код модуля */
    private int moduleId = -2;
    /** Название модуля */
    private String moduleName;
    /** Приоритет выполнения. Значение по умолчанию: 0 */
    private int priority = 0;
    /** Входные параметры задачи */
    private String params;
    /** Тип статуса задачи */
    private TaskStatus taskStatus = TaskStatus.ENABLE;

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @XmlAttribute
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @XmlAttribute
    public boolean isPlugin() {
        return isPlugin;
    }

    public void setPlugin(boolean plugin) {
        isPlugin = plugin;
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    @XmlAttribute
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @XmlAttribute
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @XmlElement
    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @XmlAttribute
    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Fields left null are dropped, because org.json's put with a null value removes the key;
     * fromJson then restores them as empty strings. Status is stored as its numeric code, 0 or 1,
     * and a null taskStatus throws NullPointerException here.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        json.put(CLASS_NAME, getClassName());
        json.put(IS_PLUGIN, isPlugin());
        json.put(MODULE_ID, getModuleId());
        json.put(MODULE_NAME, getModuleName());
        json.put(PARAMS, getParams());
        json.put(PRIORITY, getPriority());
        json.put(STATUS, getTaskStatus().getStatus());
        json.put(COMMENT, getComment());
        return json;
    }

    public static DependentTask fromJson(JSONObject json) {
        final DependentTask task = new DependentTask();
        task.setClassName(json.optString(CLASS_NAME, ""));
        task.setPlugin(json.optBoolean(IS_PLUGIN, false));
        task.setModuleId(json.optInt(MODULE_ID, -1));
        task.setModuleName(json.optString(MODULE_NAME, ""));
        task.setParams(json.optString(PARAMS, ""));
        task.setPriority(json.optInt(PRIORITY, 2));
        // Only code 1 gives ENABLE: a status of 1 means enabled, while a status of 5 or a missing
        // key falls to DISABLE.
        task.setTaskStatus(json.optInt(STATUS, 0) == 1 ? TaskStatus.ENABLE : TaskStatus.DISABLE);
        task.setComment(json.optString(COMMENT, ""));
        return task;
    }

    public static JSONArray toJSONArray(List<DependentTask> taskList) {
        final JSONArray array = new JSONArray();
        // An empty input yields an empty array rather than null.
        if (Utils.isEmptyCollection(taskList)) {
            return array;
        }
        taskList.forEach(t -> {
            array.put(t.toJson());
        });
        return array;
    }

    /**
     * A null array yields an empty list, and element order is kept in the LinkedList.
     */
    public static List<DependentTask> fromJSONArray(JSONArray array) {
        final List<DependentTask> result = new LinkedList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // optJSONObject returns null for an element that is not an object, and fromJson
                // then fails with NullPointerException on it.
                result.add(fromJson(array.optJSONObject(i)));
            }
        }
        return result;
    }
}
