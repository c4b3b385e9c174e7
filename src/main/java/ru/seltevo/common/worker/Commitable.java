package ru.seltevo.common.worker;

/**
 * Интерфейс используемый ThreadContext для выполнения при успешном завершении задачи.
 *
 */
public interface Commitable {
    /**
     * Вызываетмся для выполнения действий необходимых при успешном завершении задачи.
     *
     * @throws Exception except
     */
    void commit() throws Exception;
}
