package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

/**
 *  Событие установки шаблона комментарий лицевого счета
 */

@XmlRootElement
public class ContractCommentPatternEvent
	extends LocalEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractCommentPatternEvent.class );

	private String commentPattern;

	/**
	 * Create instance only to resolve events class references.
	 */
	protected ContractCommentPatternEvent()
	{
	}

	/**
	 * Установить шаблон комментарий лицевого счета
	 */
	public ContractCommentPatternEvent( int contractId, String commentPattern )
	{
		// The user id is 0 and the pattern is settable, so listeners may replace it before it is
		// read.
		super( 0, contractId, 0 );

		this.commentPattern = commentPattern;
	}

	/**
	 * Получить шаблон комментарий лицевого счета
	 * 
	 * @return шаблон комментарий лицевого счета
	 */
	public String getCommentPattern()
	{
		return commentPattern;
	}
	
	/**
	 * Установить шаблон комментарий лицевого счета
	 * 
	 * @param commentPattern шаблон комментарий лицевого счета
	 */
	public void setCommentPattern( String commentPattern )
	{
		this.commentPattern = commentPattern;
	}
}
