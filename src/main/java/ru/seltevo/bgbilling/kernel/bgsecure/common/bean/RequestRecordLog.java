/*
 * Collects one recording session of a user's actions: start and end times, a set of recorded
 * actions and a count of them, plus the id and title from IdTitle. setActions and addRecordAction
 * keep the count in step with the set. setAllActionsCount overwrites the count without touching
 * the set.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class RequestRecordLog extends IdTitle
{
	private int userId;

	private Date startRecordingTime;
	private Date endRecordingTime;
	private Set<RecordAction> actions;

	private int allActionsCount;

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public int getAllActionsCount()
	{
		return allActionsCount;
	}

	public void setAllActionsCount(int allActionsCount)
	{
		this.allActionsCount = allActionsCount;
	}

	public Date getStartRecordingTime()
	{
		return startRecordingTime;
	}

	public void setStartRecordingTime(Date startRecordingTime)
	{
		this.startRecordingTime = startRecordingTime;
	}

	public Set<RecordAction> getActions()
	{
		return actions;
	}

	public void setActions(Set<RecordAction> actions)
	{
		this.actions = actions;

		// When Utils.isEmptyCollection reports the set as empty, the count is 0. Otherwise it is
		// the set size, so three actions give 3.
		this.allActionsCount = Utils.isEmptyCollection(actions) ? 0 : actions.size();
	}

	public void addRecordAction(RecordAction recordAction)
	{
		// The set is created on first use, so adding works even if setActions was never called. In
		// a set created here, adding an equal action again leaves the count unchanged.
		if (this.actions == null)
			this.actions = new HashSet<>();

		this.actions.add(recordAction);

		this.allActionsCount = this.actions.size();
	}

	public void setEndRecordingTime(Date endRecordingTime)
	{
		this.endRecordingTime = endRecordingTime;
	}

	public Date getEndRecordingTime()
	{
		return endRecordingTime;
	}
}
