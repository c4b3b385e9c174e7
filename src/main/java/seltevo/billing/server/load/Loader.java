/*
 * Thread that carries the state of one load task: task id, source, file info, temporary directory
 * and a running record count, with a start time stamped when it is built. The constructor calls
 * start() as its last step, so creating a Loader also starts the thread.
 */
package seltevo.billing.server.load;

import seltevo.billing.server.load.bean.Source;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Loader extends Thread {

	protected boolean load = false;
	private long time = 0;
	protected int taskId = 0;
	protected FileInfo fileInfo;
	protected String tempDirPath;
	protected Source source;
	private long recordCount = 0;
	protected Logger logger = null;

	public Loader(int taskId, Source source, FileInfo fileInfo, String tempDirPath) {

		this.time = System.currentTimeMillis();
		this.taskId = taskId;
		this.source = source;
		this.fileInfo = fileInfo;
		this.tempDirPath = tempDirPath;
		this.logger = LogManager.getLogger("dataloader");

		start();
	}

	public long getRecordCount() {
		return recordCount;
	}

	public void incrementRecordCount() {
		recordCount++;
	}

	public void setTaskStartTime(long	value) {
		time = value;
	}

	/**
	 * возвращает время начала загрузки данных
	 */
	public long getTaskStartTime() {
		return time;
	}

	public boolean isLoad() {
		return load;
	}

	public Source getSource() {
		return source;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public int getSourceId() {
		return source.getId();
	}

	public String getSourceTitle() {
		return source.getTitle();
	}

	public int getTaskId() {
		return taskId;
	}

	/**
	 * Returns false when no file info was given; otherwise the file info decides.
	 */
	public boolean needLoadFile() {
		return (fileInfo != null) ? fileInfo.needLoadFile() : false;
	}
}
