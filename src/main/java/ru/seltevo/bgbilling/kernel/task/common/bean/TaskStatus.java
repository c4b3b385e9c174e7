package ru.seltevo.bgbilling.kernel.task.common.bean;

import java.util.stream.Stream;

/** Типы статусов задач */
public enum TaskStatus {
    /** Задача выключена */
    DISABLE(0, "выключена"),

    /** Задача включена */
    ENABLE(1, "включена");

    /**
     * Status codes are what DependentTask writes to JSON, so changing them breaks stored data.
     */
    private int status;
    private String statusTitle;

    TaskStatus(int status, String title) {
        this.status = status;
        this.statusTitle = title;
    }

    /** Код статуса */
    public int getStatus() {
        return status;
    }

    /** Получить заголовок статуса. */
    public String getStatusTitle() {
        return statusTitle;
    }

    /**
     * Returns the display title, not the constant name, so valueOf(toString()) does not
     * round-trip.
     */
    @Override
    public String toString() {
        return statusTitle;
    }

    /** Получить значение enum-а из статуса */
    public static TaskStatus getTaskStatus(int st) {
        // Unknown codes fall back to DISABLE instead of failing, e.g. 5 gives DISABLE.
        return Stream.of(values()).filter(a -> a.getStatus() == st).findFirst().orElse(DISABLE);
    }
}
