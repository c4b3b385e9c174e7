package ru.seltevo.bgbilling.modules.voice.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccount;
import ru.seltevo.common.model.IdTitle;

/**
 * The account service of the telephony module, as far as the kernel's screens call it. The
 * module, and so the implementation, is not part of this program: a call fails until a module
 * serving it is installed.
 */
@WebService
public interface VoiceAccountService
{
    /**
     * Returns one account by id; its typeId refers to an entry of voiceAccountSpecTitleList.
     */
    VoiceAccount voiceAccountGet(@WebParam(name = "id") int id)
        throws BGException;

    /** The account types of the module. */
    List<IdTitle> voiceAccountSpecTitleList()
        throws BGException;
}
