/*
 * Queues a text task for a user in the static per-user map kept by ActionShellTaskBase, where
 * ActionShellTaskGet later takes it.
 */
package seltevo.billing.server.admin.action;

import java.sql.SQLException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

public class ActionShellTaskAdd extends ActionShellTaskBase {

    @Override
    public void doAction() throws SQLException, BGException {
        String task = getParameter("task");
        int userId = getIntParameter("user_id", 0);

        // Both a non-blank task and a positive user_id are required; the default 0 counts as
        // missing.
        if(Utils.isBlankString(task) || userId <= 0)
            throw new BGIllegalArgumentException();

        Queue<QueueTask> userQueue = userTaskQueue.get(userId);

        // The user's queue is created on first use and stored in the shared map, so later adds and
        // gets for that user reach the same queue.
        if(userQueue == null) {
            userQueue = new ConcurrentLinkedQueue<QueueTask>();
            userTaskQueue.put(userId, userQueue);
        }

        userQueue.add(new QueueTask(task));
    }
}
