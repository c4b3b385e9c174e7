package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

/**
 * Imports the accounts of a voice module from a file: a line a contract, "НОМЕР_ДОГОВОРА<TAB>ДАТА(гггг-мм-дд)<TAB>НОМЕР[<TAB>ЛОГИН<TAB>ПАРОЛЬ]".
 */
public class ImportVoiceAccountPanel
    extends ImportAccountPanel
{
    public static final String TITLE = "Voice: Импорт аккаунтов";
    public static final String CARD_NAME = "importVoiceAccount";

    public ImportVoiceAccountPanel()
    {
        // Unlike the tv import, the number column is required before the optional login and
        // password. The server class is given by name only, so the compiler won't catch a rename.
        super( TITLE, "voice", "НОМЕР_ДОГОВОРА<TAB>ДАТА(гггг-мм-дд)<TAB>НОМЕР[<TAB>ЛОГИН<TAB>ПАРОЛЬ]", "voiceAccountTypeId", "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderImportVoiceServUtil" );
    }
}
