/*
 * Exposes script libraries and their backups as a web service. Each call opens a new
 * ScriptLibraryManager or ScriptBackupManager on the base service's connection and delegates to
 * it, so no state is kept between calls. Saving a library checks that the name and title are
 * filled in, stores it and schedules a function-modified event to be sent after the transaction
 * commits. Saving a backup always resets its id and stamps the calling user.
 */
package ru.seltevo.bgbilling.kernel.script.server.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.script.common.ScriptFunctionModifiedEvent;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.common.service.ScriptService;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptBackupManager;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptLibraryManager;
import ru.seltevo.common.Utils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.script.common.service.ScriptService")
public class ScriptServiceImpl extends AbstractService implements ScriptService
{
    @Override
    public List<ScriptLibrary> list()
        throws BGException
    {
        return new ScriptLibraryManager(getConnection()).list();
    }

    @Override
    public List<ScriptLibrary> pureList()
        throws BGException
    {
        return new ScriptLibraryManager(getConnection()).pureList();
    }

    @Override
    public ScriptLibrary getLibrary(int id)
        throws BGException
    {
        return new ScriptLibraryManager(getConnection()).get(id);
    }

    @Override
    public Revision getRevision(int id)
        throws BGException
    {
        return new ScriptLibraryManager(getConnection()).getRevisionProperties(id);
    }

    @Override
    public void deleteLibrary(int id)
        throws BGException
    {
        new ScriptLibraryManager(getConnection()).deleteFull(id);
    }

    @Override
    public int test(int i)
    {
        // Uses no connection and no manager; it only adds one to the argument, so 5 returns 6.
        return i + 1;
    }

    @Override
    public Revision update(ScriptLibrary library) throws BGException
    {
        // Both checks run before the manager is created, so a blank name or title fails with a
        // user-facing message and nothing is written or published.
        if( Utils.isBlankString(library.getName())) throw new BGMessageException("Поле 'Имя' не может быть пустым.");
        if( Utils.isBlankString(library.getTitle())) throw new BGMessageException("Поле 'Описание' не может быть пустым.");

        new ScriptLibraryManager(getConnection()).update(library);

        // Данная рассылка генерит события перечитывания функций у всех серверных
        // скриптов.
        context.publishAfterCommit( new ScriptFunctionModifiedEvent(0));

        // The revision is read back from the same object that was passed to the manager's update,
        // after that call returns.
        return library.getRevision();
    }

    @Override
    public void backup(ScriptBackup backup) throws BGException
    {
        // всегда создаём новый бэкап
        backup.setId(-1);

        // The user id comes from the inherited service state, so whatever user id the client put
        // in the backup is replaced.
        backup.setUserId(userId);
        new ScriptBackupManager(getConnection()).update(backup);
    }

    @Override
    public List<ScriptBackup> listBackup(int reference, int type) throws BGException
    {
        return new ScriptBackupManager(getConnection()).list(reference, type);
    }

    @Override
    public void deleteBackup(int id) throws BGException
    {
        new ScriptBackupManager(getConnection()).delete(id);
    }

    @Override
    public ScriptBackup getBackup(int id) throws BGException
    {
        return new ScriptBackupManager(getConnection()).get(id);
    }
}
