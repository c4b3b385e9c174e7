package ru.seltevo.common.worker;

/**
 * Интерфейс используемый ThreadContext для очистки ресурсов после завершения выполнения задачи.
 *
 */
public interface Recyclable {

    /**
     * Called after the task ends, whether or not it succeeded.
     */
    void recycle();
}
