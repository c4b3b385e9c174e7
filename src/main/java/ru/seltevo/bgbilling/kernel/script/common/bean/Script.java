/*
 * Script bean holding source text plus the user id and time of its last revision; getRevision and
 * setRevision move those fields to and from a separate Revision object.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

public class Script extends IdTitle
{
	private String script;
	private int userId;
	private Date timeRevision;

	public String getScript()
	{
		return script;
	}

	public void setScript(String script)
	{
		this.script = script;
	}

	@XmlAttribute
	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	@XmlAttribute
	public Date getTimeRevision()
	{
		return timeRevision;
	}

	public void setTimeRevision(Date timeRevision)
	{
		this.timeRevision = timeRevision;
	}

	public Revision getRevision()
	{
		Revision result = new Revision();
		result.setId( getId() );
		result.setUserId( getUserId() );
		result.setTimeRevision( getTimeRevision() );

		return result;
	}

	/**
	 * Copies user and time only when the revision's id equals this script's id; a revision for
	 * another id is silently ignored, and a null one throws NullPointerException.
	 */
	public void setRevision( Revision revision )
	{
		if( this.id == revision.getId() )
		{
			this.userId = revision.getUserId();
			this.timeRevision = revision.getTimeRevision();
		}
	}
}
