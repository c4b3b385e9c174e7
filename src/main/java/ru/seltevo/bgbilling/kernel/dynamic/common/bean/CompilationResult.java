/*
 * Holds the outcome of a compilation as two lists of CompilationMessage, one for errors and one
 * for warnings. Both start as empty ArrayLists, so the getters return a non-null list until a
 * setter stores another list, which may be null.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import java.util.ArrayList;
import java.util.List;

public class CompilationResult
{
    private List<CompilationMessage> errors = new ArrayList<>();
    private List<CompilationMessage> warnings = new ArrayList<>();

    public void setWarnings(List<CompilationMessage> warnings)
    {
        this.warnings = warnings;
    }

    public List<CompilationMessage> getWarnings()
    {
        return warnings;
    }

    public void setErrors(List<CompilationMessage> errors)
    {
        this.errors = errors;
    }

    public List<CompilationMessage> getErrors()
    {
        return errors;
    }
}
