/*
 * Event placed on the queue to have named dynamic classes compiled: it carries the class names and
 * a flag for clearing the table, and it returns the CompilationResult on the event that the
 * request gives back. @XmlRootElement lets JAXB marshal it.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;

@XmlRootElement
public class ScriptSavingEvent extends QueueEvent {
    private List<String> classNames;
    private boolean clearTable;
    /**
     * Compilation result read by callers from the event that EventProcessor.request returns.
     */
    private CompilationResult cr;

    /**
     * JAXB needs this no-argument constructor; it starts with an empty list rather than null.
     */
    public ScriptSavingEvent() {
        classNames = new ArrayList<>();
    }

    public ScriptSavingEvent(List<String> classNames, boolean clearTable) {
        this.classNames = classNames;
        this.clearTable = clearTable;
    }

    public void setClassNames(List<String> classNames) {
        this.classNames = classNames;
    }

    public List<String> getClassNames() {
        return classNames;
    }

    public void setCompilationResult(CompilationResult cr) {
        this.cr = cr;
    }

    public CompilationResult getCompilationResult() {
        return cr;
    }

    public void setClearTable(boolean clearTable) {
        this.clearTable = clearTable;
    }

    public boolean isClearTable() {
        return clearTable;
    }
}
