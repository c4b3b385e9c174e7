/*
 * Serves the tariff option catalogue and each contract's options as a web service. Every reading
 * or changing call goes through DAO and manager fields that are built in init from
 * getConnection(). The main path is tariffOptionListAvailable. It filters the catalogue for a
 * contract by the contract's tariff plans, its labels and the web-hiding rules. It then lets event
 * handlers replace the list, and attaches activate modes for the date. Activation, deactivation,
 * reactivation and deletion pass the inherited userId on to ContractTariffOptionActivateManager.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.service;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.PersonalTariffManager;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionActivateManager;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.TariffOptionActivateModeDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.TariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.event.TariffOptionListAvailableEvent;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService" )
public class TariffOptionServiceImpl
    extends AbstractService
    implements TariffOptionService
{
    private TariffOptionDao tariffOptionDao;
    private TariffOptionActivateModeDao tariffOptionActivateModeDao;
    private ContractManager contractManager;
    private ContractTariffOptionDao contractTariffOptionDao;
    private PersonalTariffManager personalTariffManager;
    private ContractTariffOptionActivateManager contractTariffOptionActivateManager;
    private ContractLabelManager contractLabelManager;

    /**
     * Builds each helper with its own getConnection() call; every later method relies on these
     * fields being set here.
     */
    @PostConstruct
    protected void init() throws BGException
    {
        tariffOptionDao = new TariffOptionDao( getConnection() );
        tariffOptionActivateModeDao = new TariffOptionActivateModeDao( getConnection() );
        contractManager = new ContractManager( getConnection() );
        contractTariffOptionDao = new ContractTariffOptionDao( getConnection() );
        personalTariffManager = new PersonalTariffManager( getConnection() );
        contractTariffOptionActivateManager = new ContractTariffOptionActivateManager( getConnection() );
        contractLabelManager = new ContractLabelManager( getConnection() );
    }

    @Override
    public TariffOption tariffOptionGet( int id )
        throws BGException
    {
        // Activate modes are loaded with a null date here, while tariffOptionListAvailable passes
        // the requested date for the same lookup.
        TariffOption result = tariffOptionDao.get( id );
        result.setActivateModeList( tariffOptionActivateModeDao.getOptionActivateModeList( id, null ) );

        return result;
    }

    @Override
    public List<TariffOption> tariffOptionList()
        throws Exception
    {
        // The cast picks the Date overload of list and passes null as its date.
        return tariffOptionDao.list( (Date)null );
    }

    @Override
    public List<TariffOption> tariffOptionListAvailable( int contractId, Date date,
            List<ContractTariffOption> currentContractOptionList, boolean onlyAvailable, boolean web )
        throws Exception
    {
        // The contract id must be positive; a missing date falls back to the current moment, and
        // that moment is used for every later lookup.
        if( contractId <= 0 )
            throw new BGIllegalArgumentException();

        if( date == null )
            date = new Date();

        // The older key "allow.parallel.option.activate" serves only as the default for the newer
        // key. When the result is true, the caller's list is discarded and the active options
        // count as none, so nothing is removed below and the event gets an empty list. Otherwise a
        // null list is loaded from the DAO for the date, while an empty list passed in is kept as
        // it is.
        if( getSetup().getBoolean( "tariffOption.dontCheckOnActivateAlreadyActivated", getSetup().getBoolean( "allow.parallel.option.activate", false ) ) )
        {
            currentContractOptionList = new ArrayList<ContractTariffOption>();
        }
        else
        if( currentContractOptionList == null )
        {
            currentContractOptionList = contractTariffOptionDao.list( contractId, date );
        }

        //получение списка всех опций доступных на дату
        List<TariffOption> fullOptionList = tariffOptionDao.list( date );

        //формирование списка активированных на договоре опций 
        Set<TariffOption> currentOptionSet = new HashSet<TariffOption>();
        // Builds id-only stubs for removeAll, which compares by TariffOption.equals. The stubs
        // therefore match catalogue entries only if equality is decided by id.
        for( ContractTariffOption cto : currentContractOptionList )
            currentOptionSet.add( TariffOption.builder().setId( cto.getOptionId() ).build() );

        //убираем из общего списка опций опции уже активированные на договоре. 
        if( onlyAvailable )
            fullOptionList.removeAll( currentOptionSet );

        // ID тарифных планов договора и связанных
        Set<Integer> tariffIds = new HashSet<Integer>();

        // try-with-resources closes the tariff DAO once the contract's plan ids for the date have
        // been read. The personal-tariff parent tree ids are then added to the same set.
        try( ContractTariffDao contractTariffDao = new ContractTariffDao( getConnection() ) )
        {
            for( ContractTariff contractTariff : contractTariffDao.list( contractId, TimeUtils.convertDateToLocalDate( date ) ) )
                tariffIds.add( contractTariff.getTariffPlanId() );
        }
        tariffIds.addAll( personalTariffManager.getParentTreeTariffIds( contractId, date ) );

        Contract contract = contractManager.getContractById( contractId );
        List<Integer> labelsOnContract = contractLabelManager.getContractLabelIds( contractId );

        //проверка доступности каждой из оставшихся опций для договора в дате
        for( TariffOption option : fullOptionList )
        {
            // проверяем доступность к тарифным планам
            if( CollectionUtils.intersection( option.getTariffIdSet(), tariffIds ).size() == 0 )
                continue;

            // проверка доступности к группе договора
            if( Utils.notEmptyCollection( option.getContractLabels() ) )
            {
                // True only when the contract has labels and one of the option's labels is among
                // them. The match goes through findAny().orElse(-1) > 0, so a matched id of 0 or
                // less counts as no match. Example: option labels [5,7] and contract labels [7]
                // find 7, and the option stays; with contract labels [] the option is skipped.
                boolean allowOptionForContract = Utils.notEmptyCollection( labelsOnContract ) && option.getContractLabels().stream().filter(
                        labelId -> labelsOnContract.stream().anyMatch( labelId::equals ) ).findAny().orElse( -1 ) > 0;
                if( !allowOptionForContract )
                    continue;
            }

            // Web-only hiding. In mode 0 the option is hidden if any hide label is on the
            // contract, using the same > 0 rule. In any other mode it is skipped unless the
            // contract carries every hide label. Example: hide labels [3,4] with contract labels
            // [3] gives containsAll false, so it is skipped; an empty hide list never skips.
            if( web )
            {
                // если опция скрыта для веба
                if( option.isHideForWeb() )
                    continue;

                // если проверка на метки (группы договоров)
                if( option.getHideForContractGroupsMode() == 0 )
                {
                    boolean hideThisLabel = option.getHideForContractLabels().stream().filter(
                            labelId -> labelsOnContract.stream().anyMatch( labelId::equals ) ).findAny().orElse( -1 ) > 0;
                    if( hideThisLabel )
                        continue;
                }
                else
                {
                    // пропускаем опцию, если не все установленные в ней метки (группы договоров) присутствуют в списке меток договора
                    if( !labelsOnContract.containsAll( option.getHideForContractLabels() ) )
                        continue;
                }
            }
            // Only options that pass every check are marked enabled. Skipped ones keep the enable
            // flag they were loaded with, and that flag is what separates them when onlyAvailable
            // is false.
            option.setEnable( true );
        }

        // Event handlers receive the filtered list together with the contract, its tariff ids and
        // the active options. The list they return replaces the service's own list.
        TariffOptionListAvailableEvent availableListEvent = EventProcessor.getInstance().request(
                new TariffOptionListAvailableEvent( contractId, userId, date, contract, tariffIds,
                        currentContractOptionList, onlyAvailable, web, fullOptionList ));
        fullOptionList = availableListEvent.getTariffOptionList();

        // Without onlyAvailable, the result is the event's list object itself, disabled options
        // included. With onlyAvailable, a new list keeps only the enabled ones.
        List<TariffOption> result = onlyAvailable ? new ArrayList<TariffOption>() : fullOptionList;

        if( onlyAvailable )
        {
            for( TariffOption option : fullOptionList )
                if( option.isEnable() )
                    result.add( option );
        }

        for( TariffOption o : result )
        {
            // One DAO call is made per returned option to attach the modes valid at the date.
            o.setActivateModeList( tariffOptionActivateModeDao.getOptionActivateModeList( o.getId(), date ) );
        }

        return result;
    }

    @Override
    public List<TariffOption> tariffOptionWebList( int contractId, Date date, List<TariffOption> fullOptionList )
        throws Exception
    {
        // The catalogue is loaded for the given date only when the caller passed none; no
        // tariff-plan or label-availability check happens here.
        if( fullOptionList == null )
            fullOptionList = tariffOptionDao.list( date );

        // учёт данных для проверки видимости опций договору
        List<Integer> labelsOnContract = contractLabelManager.getContractLabelIds( contractId );

        // Applies the same web-hiding rules as tariffOptionListAvailable, but builds a new list
        // instead of setting enable flags.
        List<TariffOption> result = new ArrayList<TariffOption>();
        for( TariffOption option : fullOptionList )
        {
            if( option.isHideForWeb() )
                continue;

            // если проверка на метки (группы договоров)
            if( option.getHideForContractGroupsMode() == 0 )
            {
                boolean hideThisOption = option.getHideForContractLabels().stream().filter(
                        labelId -> labelsOnContract.stream().anyMatch( labelId::equals ) ).findAny().orElse( -1 ) > 0;
                if( hideThisOption )
                    continue;
            }
            else
            {
                // пропускаем опцию, если не все установленные в ней метки (группы договоров) присутствуют в списке меток договора
                if( !labelsOnContract.containsAll( option.getHideForContractLabels() ) )
                    continue;
            }

            result.add( option );
        }
        return result;
    }

    @Override
    public void tariffOptionUpdate( TariffOption option )
        throws BGException
    {
        // The option row is written first, then its activate-mode list is replaced with the one
        // the option carries.
        tariffOptionDao.update( option );

        tariffOptionActivateModeDao.updateTariffOptionActivateModeList( option.getId(), option.getActivateModeList() );
    }

    @Override
    public void tariffOptionDelete( int id )
        throws BGException
    {
        // After the option is deleted, an empty mode list is passed so the updater clears that
        // option's activate modes.
        List<TariffOptionActivateMode> modeList = Collections.emptyList();

        tariffOptionDao.delete( id );

        tariffOptionActivateModeDao.updateTariffOptionActivateModeList( id, modeList );
    }

    @Override
    public List<TariffOptionActivateMode> tariffOptionActivateModeList( int optionId, Date date )
        throws BGException
    {
        // A positive option id is required; the date is passed through to the DAO unchanged.
        if( optionId <= 0 )
            throw new BGIllegalArgumentException();

        return tariffOptionActivateModeDao.getOptionActivateModeList( optionId, date );
    }

    @Override
    public TariffOptionActivateMode tariffOptionActivateModeGet( int optionId, int modeId )
        throws BGException
    {
        // Loads the whole option with all its modes and scans them in order. Returns the first
        // mode whose id matches, or null when none does.
        TariffOption tariffOption = tariffOptionGet( optionId );
        List<TariffOptionActivateMode> list = tariffOption.getActivateModeList();
        TariffOptionActivateMode mode = null;
        for( TariffOptionActivateMode activateMode : list )
        {
            if( activateMode.getId() == modeId )
            {
                mode = activateMode;
                break;
            }
        }
        return mode;
    }

    @Override
    public List<ContractTariffOption> contractTariffOptionList( int contractId, Date date )
        throws BGException
    {
        return contractTariffOptionDao.list( contractId, date );
    }

    @Override
    public List<ContractTariffOption> contractTariffOptionListWeb( int contractId, Date date,
            List<ContractTariffOption> list )
        throws Exception
    {
        // A null or empty list is reloaded as the contract's options for the date; the result
        // keeps only options whose optionId is in the web-visible set.
        if( list == null || list.size() == 0 )
        {
            list = contractTariffOptionList( contractId, date );
        }

        // Passing null makes tariffOptionWebList load the catalogue for this date before applying
        // the hiding rules.
        List<TariffOption> visibleOptions = tariffOptionWebList( contractId, date, null );
        Set<Integer> visibleOptionIds = new HashSet<Integer>();
        for( TariffOption option : visibleOptions )
            visibleOptionIds.add( option.getId() );

        List<ContractTariffOption> result = new ArrayList<ContractTariffOption>();
        for( ContractTariffOption option : list )
        {
            if( visibleOptionIds.contains( option.getOptionId() ) )
                result.add( option );
        }

        return result;
    }

    @Override
    public void contractTariffOptionActivate( ContractTariffOptionData contractTariffOptionData )
        throws Exception, BGMessageException
    {
        // Uses the same manager call as contractTariffOptionActivateWhithSum, passing this service
        // and the current userId, but discards the returned int.
        contractTariffOptionActivateManager.activateOptionWhithSumAndPeriod( this, userId, contractTariffOptionData );
    }

    @Override
    public int contractTariffOptionActivateWhithSum( ContractTariffOptionData contractTariffOptionData )
        throws Exception
    {
        return contractTariffOptionActivateManager.activateOptionWhithSumAndPeriod( this, userId,
                contractTariffOptionData );
    }

    @Override
    public void contractTariffOptionDeactivate( int contractId, int contractOptionId )
        throws Exception
    {
        contractTariffOptionActivateManager.deactivateOption( userId, contractId, contractOptionId );
    }

    @Override
    public void contractTariffOptionReactivate( int contractId, int contractOptionId )
        throws BGException
    {
        contractTariffOptionActivateManager.reactivateOption( userId, contractId, contractOptionId );
    }

    @Override
    public List<ContractTariffOption> contractTariffOptionHistory( int contractId, Date date, boolean web )
        throws Exception
    {
        // In web mode the history is filtered down to options visible for the date through
        // contractTariffOptionListWeb.
        List<ContractTariffOption> result = contractTariffOptionDao.list( contractId, date, true, true );

        if( web )
            result = contractTariffOptionListWeb( contractId, date, result );

        return result;
    }

    @Override
    public void contractTariffOptionDelete( int contractId, int id, boolean customer )
        throws Exception, BGMessageException
    {
        // The customer flag is passed to the manager unchanged together with the current userId.
        contractTariffOptionActivateManager.deleteOption( userId, contractId, id, customer );
    }

    @Override
    public String configOption()
        throws BGException, BGMessageException
    {
        // Returns a JSON array holding one object with "name" and "value" keys. It reads only the
        // newer setting key with a false default, not the older fallback key used in
        // tariffOptionListAvailable.
        JSONArray array = new JSONArray();
        ParameterMap moduleSetup = getSetup();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put( "name", "tariffOption.dontCheckOnActivateAlreadyActivated" );
        jsonObject.put( "value", moduleSetup.getBoolean( "tariffOption.dontCheckOnActivateAlreadyActivated", false ) );
        array.put( jsonObject );

        return array.toString();
    }
}
