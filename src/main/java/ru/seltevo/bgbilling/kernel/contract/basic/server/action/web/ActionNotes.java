/*
 * Shows a contract's notes to the customer: the page, the list and a single note. note() loads the
 * note by request id but displays it only when it exists, belongs to the current contract and is
 * visible. In every other case the view gets a built note explaining that it is unavailable.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import seltevo.billing.server.ActionConType;

import java.time.LocalDateTime;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebAction;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebOperation;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractNoteDao;

@ActionConType(ActionConType.MODE_SLAVE)
@WebAction(title = "Примечания")
public class ActionNotes
	extends AbstractAction
{
	public ActionNotes()
	{
		super( "contract" );
	}

	@Override
	@WebOperation(title = "Основная страница")
	public void execute()
		throws BGException
	{
		setResultParam( "pageTitle", getPageTitle( 11, moduleName ) );
		setResultParam( "jspPage", "contract/notes.jsp" );
	}

	public void list()
		throws BGException
	{
		try( ContractNoteDao contractNoteDao = new ContractNoteDao( con ) )
		{
			setResultParam( "noteList", contractNoteDao.list( contractId, true ));
			requestDispatcher( moduleName, "notes_list" );
		}
	}

	public void note()
		throws BGException
	{
		// Without an id, -1 is looked up, and the unavailable note is shown when nothing matches
		// it.
		int id = req.getInt( "id", -1 );
		try( ContractNoteDao contractNoteDao = new ContractNoteDao( con ) )
		{
			ContractNote contractNote = contractNoteDao.get( id );
			// Notes of another contract and hidden notes are never passed to the view.
			if( ( contractNote == null ) || ( contractNote.getContractId() != contractId ) || !contractNote.isVisible() )
			{
                // The replacement keeps the requested id and the current contract, is dated now,
                // and its Russian text lists the three possible reasons.
                contractNote = ContractNote.builder()
                        .setId(id)
                        .setContractId(contractId)
                        .setDateTime(LocalDateTime.now())
                        .setTitle("Примечание не доступно")
                        .setComment("Запрошенное примечание не может быть отображено по следующей(им) причине(ам):\n" +
                                "- примечание с указанным ID не существует(удалено);\n" +
                                "- примечание принадлежит другому договору;\n" +
                                "- примечание имеет флаг \"скрыто\"")
                        .build();
			}
			setResultParam( "contractNote", contractNote );
		}

		requestDispatcher( moduleName, "notes_item" );
	}

}
