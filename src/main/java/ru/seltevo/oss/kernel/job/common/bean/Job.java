/*
 * Holds one stored job as a mutable bean with no logic of its own. Each getter is marked as an XML
 * attribute, so every property, including the class name and the params string, is written as an
 * attribute of the job element and not as a child element.
 */
package ru.seltevo.oss.kernel.job.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A stored job: the class that does the work and its parameters. A concurrent job may run while its
 * previous run has not ended; a persistent one is kept after its triggers are done.
 */
public class Job {

	private long id;
	private String group;
	private String name;
	private String className;
	private boolean concurrent;
	private boolean persistent;
	private String params;
	private long version;

	/**
	 * Used when the bean is built empty and filled through the setters. All fields then keep their
	 * defaults: 0, null or false.
	 */
	public Job() {
	}

	/**
	 * Takes the id as a boxed Long so that a job with no id yet can be passed as null, which is
	 * stored as 0. The other arguments are stored as given, without checks.
	 */
	public Job(Long id, String group, String name, String className, boolean concurrent, boolean persistent, String params, long version) {
		this.id = id != null ? id : 0;
		this.group = group;
		this.name = name;
		this.className = className;
		this.concurrent = concurrent;
		this.persistent = persistent;
		this.params = params;
		this.version = version;
	}

	@XmlAttribute
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@XmlAttribute
	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@XmlAttribute
	public boolean isConcurrent() {
		return concurrent;
	}

	public void setConcurrent(boolean concurrent) {
		this.concurrent = concurrent;
	}

	@XmlAttribute
	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	/**
	 * The parameters stay one unparsed string. Nothing here splits or validates it.
	 */
	@XmlAttribute
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	@XmlAttribute
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

}
