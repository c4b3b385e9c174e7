package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

/**
 * Imports the accounts of a tv module from a file: a line a contract, "НОМЕР_ДОГОВОРА<TAB>ДАТА(гггг-мм-дд)[<TAB>ЛОГИН<TAB>ПАРОЛЬ]".
 */
public class ImportTvAccountPanel
    extends ImportAccountPanel
{
    public static final String TITLE = "TV: Импорт аккаунтов";
    public static final String CARD_NAME = "importTvAccount";

    public ImportTvAccountPanel()
    {
        // The server class is passed by its full name as a string, so renaming or moving it breaks
        // this import without a compile error.
        super( TITLE, "tv", "НОМЕР_ДОГОВОРА<TAB>ДАТА(гггг-мм-дд)[<TAB>ЛОГИН<TAB>ПАРОЛЬ]", "tvAccountTypeId", "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderImportTvServUtil" );
    }
}
