/*
 * Saved copy of a script that records the source script's id, a comment and an int type code, with
 * constants for GLOBAL, FUNCTION and LIBRARY.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

public class ScriptBackup extends Script
{
	public static final int GLOBAL = 0;
	public static final int FUNCTION = 1;
	public static final int LIBRARY = 2;

	private int scriptId;
	private String comment;
	private int type;

	public void setScriptId(int scriptId)
	{
		this.scriptId = scriptId;
	}

	public int getScriptId()
	{
		return scriptId;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getComment()
	{
		return comment;
	}

	/**
	 * Copies the script's id into scriptId, plus title, source and user; this backup's own id,
	 * comment and revision time stay untouched.
	 */
	public void setScriptBackup( Script script, int type )
	{
		this.scriptId = script.getId();
		this.title = script.getTitle();
		this.type = type;
		this.setScript( script.getScript() );
		this.setUserId( script.getUserId() );
	}

	public void setType( int type )
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
