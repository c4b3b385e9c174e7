package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

/**
 * Imports the accounts of a inet module from a file: a line a contract, "НОМЕР_ДОГОВОРА<TAB>ДАТА(гггг-мм-дд)<TAB>ЛИМИТ_СЕССИЙ[<TAB>ЛОГИН<TAB>ПАРОЛЬ]".
 */
public class ImportInetAccountPanel
    extends ImportAccountPanel
{
    public static final String TITLE = "Inet: Импорт сервисов";
    public static final String CARD_NAME = "importInetAccount";

    public ImportInetAccountPanel()
    {
        // The format text is shown as the hint; "inet" selects the modules offered; the type code
        // is sent under "inetServTypeId".
        super( TITLE, "inet", "НОМЕР_ДОГОВОРА<TAB>ДАТА(гггг-мм-дд)<TAB>ЛИМИТ_СЕССИЙ[<TAB>ЛОГИН<TAB>ПАРОЛЬ]", "inetServTypeId", "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderImportInetServUtil" );
    }
}
