/*
 * Contract for objects that accept Commitable instances through addCommitable.
 */
package ru.seltevo.common.worker;

public interface CommitableHandler {

    void addCommitable(final Commitable commitable);
}
