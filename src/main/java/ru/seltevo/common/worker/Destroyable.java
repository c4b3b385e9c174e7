/*
 * Contract for objects releasing resources through a destroy call that may throw.
 */
package ru.seltevo.common.worker;

public interface Destroyable {

    void destroy() throws Exception;
}
