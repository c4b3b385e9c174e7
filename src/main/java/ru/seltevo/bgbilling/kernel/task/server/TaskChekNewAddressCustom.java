/*
 * Deprecated empty subclass keeping this package name for the task implementation.
 */
package ru.seltevo.bgbilling.kernel.task.server;

@Deprecated
public class TaskChekNewAddressCustom
    extends ru.seltevo.bgbilling.kernel.task.server.task.TaskChekNewAddressCustom
{}
