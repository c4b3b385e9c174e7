package ru.seltevo.common.worker;

/**
 * Интерфейс используемый для создания ThreadContext в потоках обработки задачи.
 *
 */
@FunctionalInterface
public interface ThreadContextFactory<C extends ThreadContext> {

    /**
     * Вызывается для создания ThreadContext в потоке выполнения задачи.
     */
    C newThreadContext();
}
