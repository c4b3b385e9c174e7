/*
 * Keeps the shared state for the shell-task actions: a concurrent map from user id to a queue of
 * timestamped tasks. Subclasses add to it and poll from it. A thread started when the class loads
 * scans all queues, removes tasks older than their age limit, then sleeps.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ActionShellTaskBase extends ActionBase {

    /**
     * Static, so every subclass instance and request shares the same map. ConcurrentHashMap and
     * ConcurrentLinkedQueue let the request threads and the cleanup thread touch it at the same
     * time.
     */
    protected static Map<Integer, Queue<QueueTask>> userTaskQueue = new ConcurrentHashMap<Integer, Queue<QueueTask>>();

    static {
        // Started in the static initialiser, so it begins when the class is first loaded. Its body
        // removes expired tasks from every queue, then sleeps 15000 ms; an exception is logged,
        // not rethrown.
        new Thread(){
            public void run(){
                try {

                    for(Queue<QueueTask> queue : userTaskQueue.values()){
                        for(QueueTask task : queue) {
                            if (task.isTaskExpired())
                                queue.remove(task);
                        }
                    }

                    sleep(15000);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }.start();
    }

    protected static class QueueTask{
        /**
         * Age limit in milliseconds used by isTaskExpired: 10000, so a task counts as stale about
         * 10 s after it was created.
         */
        private static long MAX_CACHE_TIME = 10000;

        private long addTime;
        private String task;

        public QueueTask(String task){
            this.addTime = System.currentTimeMillis();
            this.task = task;
        }

        public String getTask(){
            return task;
        }

        /**
         * Проверяет задачу на срок давности
         *
         * @return true - если задача устарела
         */
        public boolean isTaskExpired(){
            // Compares the current time with addTime. A task created at t=1000 ms is expired only
            // when now exceeds 11000 ms.
            return (System.currentTimeMillis() - addTime) > MAX_CACHE_TIME;
        }
    }
}
