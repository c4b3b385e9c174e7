/*
 * Deprecated empty subclass of the kernel TaskGenerator; it adds nothing.
 */
package seltevo.billing.server.load;

@Deprecated
public class TaskGenerator extends ru.seltevo.bgbilling.kernel.task.server.task.TaskGenerator {
}
