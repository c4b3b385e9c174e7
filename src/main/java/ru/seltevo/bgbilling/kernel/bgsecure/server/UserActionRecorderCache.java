/*
 * Process-wide registry of user action recordings, keyed by user id and shared through a single
 * static instance. A log put into the in-progress map collects a RecordAction on every recIfEnable
 * call for that user. stopRecording stamps the log's end time and moves it into the finished map.
 * The finished map holds one log per user, so a later recording replaces the earlier one.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RecordAction;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;

/**
 * Хранилище
 */
public class UserActionRecorderCache
{
    /**
     * Single shared instance; both maps are ConcurrentHashMaps.
     */
    private static final UserActionRecorderCache instance = new UserActionRecorderCache();
    // пользователи на которых идет запись действий, их данные
    private final Map<Integer, RequestRecordLog> recordingInProgress = new ConcurrentHashMap<>();
    // законченные записи действий пользователей
    private final Map<Integer, RequestRecordLog> finished = new ConcurrentHashMap<>();

    public static UserActionRecorderCache getInstance() {
        return instance;
    }

    /**
     * Returns without doing anything when the user has no in-progress log. The RecordAction
     * constructor takes module, title, operation, service, action, which is a different order from
     * these parameters.
     */
    public void recIfEnable(int userId, String moduleId, String service, String operation, String title, String actionId) {
        RequestRecordLog recordingActionsResult = recordingInProgress.get(userId);
        if (recordingActionsResult == null)
            return;

        recordingActionsResult.addRecordAction(new RecordAction(moduleId, title, operation, service, actionId));
    }

    /**
     * Precondition: a recording for userId is in progress. The two-argument remove deletes the
     * mapping only while it still points to this log, so a new log put for the same user after the
     * get stays in place.
     */
    public RequestRecordLog stopRecording(int userId) {
        RequestRecordLog entry = recordingInProgress.get(userId);
        entry.setEndRecordingTime(new Date());

        finished.put(userId, entry);
        recordingInProgress.remove(userId, entry);

        return entry;
    }

    /**
     * Returns the live map, not a copy. Putting a log here starts recording for that user, and
     * recIfEnable sees the change at once.
     */
    public Map<Integer, RequestRecordLog> getInProgress() {
        return recordingInProgress;
    }

    public Map<Integer, RequestRecordLog> getFinished() {
        return finished;
    }
}
