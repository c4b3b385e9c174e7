/*
 * Declares a Jakarta XML Web Services endpoint for tariff options. It covers reading, listing,
 * updating and deleting options and their activation modes. It also covers reading, activating,
 * deactivating, reactivating and deleting the options a contract holds, and their history. Each
 * parameter carries an explicit @WebParam name, so the names in the service's messages come from
 * these annotations rather than from the Java parameter names, and renaming one changes what
 * clients must send. Some methods declare only BGException, others the wider Exception, which
 * their callers then have to catch.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;

/**
 * Тарифные опции: справочник опций и режимов активации, опции договора (активация,
 * деактивация, история). Имена параметров совпадают с полями обёрток в пакете jaxws.
 */
@WebService
public interface TariffOptionService
{
    TariffOption tariffOptionGet( @WebParam(name = "id") int id )
        throws BGException;

    List<TariffOption> tariffOptionList()
        throws Exception;

    /**
     * The activation manager calls the method of this name on TariffOptionServiceImpl with the
     * current time, a null currentContractOptionList, onlyAvailable true and the request's web
     * flag, and refuses any option whose id is missing from the result.
     */
    List<TariffOption> tariffOptionListAvailable( @WebParam(name = "contractId") int contractId, @WebParam(name = "date") Date date,
                                                  @WebParam(name = "currentContractOptionList") List<ContractTariffOption> currentContractOptionList,
                                                  @WebParam(name = "onlyAvailable") boolean onlyAvailable, @WebParam(name = "web") boolean web )
        throws Exception;

    List<TariffOption> tariffOptionWebList( @WebParam(name = "contractId") int contractId, @WebParam(name = "date") Date date,
                                            @WebParam(name = "fullOptionList") List<TariffOption> fullOptionList )
        throws Exception;

    void tariffOptionUpdate( @WebParam(name = "tariffOption") TariffOption option )
        throws BGException;

    void tariffOptionDelete( @WebParam(name = "id") int id )
        throws BGException;

    List<TariffOptionActivateMode> tariffOptionActivateModeList( @WebParam(name = "optionId") int optionId, @WebParam(name = "date") Date date )
        throws BGException;

    /**
     * The activation manager looks a mode up here by option id and mode id together and treats a
     * null result as an unknown mode, refusing the activation.
     */
    TariffOptionActivateMode tariffOptionActivateModeGet( @WebParam(name = "optionId") int optionId, @WebParam(name = "modeId") int modeId )
        throws BGException;

    List<ContractTariffOption> contractTariffOptionList( @WebParam(name = "contractId") int contractId, @WebParam(name = "date") Date date )
        throws BGException;

    List<ContractTariffOption> contractTariffOptionListWeb( @WebParam(name = "contractId") int contractId, @WebParam(name = "date") Date date,
                                                            @WebParam(name = "contractTariffOptionList") List<ContractTariffOption> list )
        throws Exception;

    void contractTariffOptionActivate( @WebParam(name = "contractTariffOptionData") ContractTariffOptionData contractTariffOptionData )
        throws Exception, BGMessageException;

    /**
     * Unlike contractTariffOptionActivate, this one returns an int to the caller and declares only
     * Exception.
     */
    int contractTariffOptionActivateWhithSum( @WebParam(name = "contractTariffOptionData") ContractTariffOptionData contractTariffOptionData )
        throws Exception;

    void contractTariffOptionDeactivate( @WebParam(name = "contractId") int contractId, @WebParam(name = "contractOptionId") int contractOptionId )
        throws Exception;

    void contractTariffOptionReactivate( @WebParam(name = "contractId") int contractId, @WebParam(name = "contractOptionId") int contractOptionId )
        throws BGException;

    List<ContractTariffOption> contractTariffOptionHistory( @WebParam(name = "contractId") int contractId, @WebParam(name = "date") Date date,
                                                            @WebParam(name = "web") boolean web )
        throws Exception;

    void contractTariffOptionDelete( @WebParam(name = "contractId") int contractId, @WebParam(name = "id") int id,
                                     @WebParam(name = "customer") boolean customer )
        throws Exception, BGMessageException;

    String configOption()
        throws BGException, BGMessageException;
}
