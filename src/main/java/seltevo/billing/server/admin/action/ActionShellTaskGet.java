/*
 * Hands the calling user the oldest pending shell task, if any, as the task attribute of the root
 * node.
 */
package seltevo.billing.server.admin.action;

import java.sql.SQLException;
import java.util.Queue;

import ru.seltevo.bgbilling.common.BGException;

public class ActionShellTaskGet extends ActionShellTaskBase {

    @Override
    public void doAction() throws SQLException, BGException {
        Queue<QueueTask> userTasks = userTaskQueue.get(userId);

        if(userTasks != null) {
            // poll removes the task, so each queued task is delivered at most once. An empty queue
            // or a user with no queue leaves the root node without a task attribute.
            QueueTask task = userTasks.poll();

            if(task != null)
                rootNode.setAttribute("task", task.getTask());
        }
    }
}
