/*
 * Implements RADIUS access handling for a billing module on top of RadiusProcessor.
 * authenticationImpl first resolves a login; when none is found and a card module is configured,
 * it resolves a prepaid card, which can create and bind a new contract. It then runs the
 * login-status, password, contract-status, balance and authorization checks in order, and each
 * check runs only while the earlier ones have passed. A non-zero error code is written into the
 * reply and into a monthly error table, and the session receives the contract, login and code.
 * Subclasses supply login lookup and the authentication event, which is raised after the
 * superclass handles an access request.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractServiceManager;
import seltevo.billing.server.tariff.TariffTreesCache;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractCreatedEvent;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasList;
import ru.seltevo.bgbilling.modules.card.server.bean.Card;
import ru.seltevo.bgbilling.modules.card.server.bean.CardManager;
import ru.seltevo.bgbilling.modules.card.server.bean.CardSeriesManager;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * C, N and P are passed through to RadiusProcessor, with N constrained to a Nas working over
 * connection type C.
 */
public abstract class AbstractRadiusProcessor<C extends NasConnection<?>, N extends Nas<C, ?, ?>, P> extends RadiusProcessor<C, N, P>
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Read once in the constructor; when false, checkService accepts every contract without
     * querying its services.
     */
    private final boolean checkService;

    /**
     * Set when the processor is constructed, so addCommonStatusData reports uptime measured from
     * creation.
     */
    private Date startTime = new Date();

    public AbstractRadiusProcessor( Setup setup, String module, int moduleId, NasList<C, N> nasList )
            throws BGException
    {
        super( setup, module, moduleId, nasList );

        // The module's check.service setting wins and the global check.service setting is only its
        // default; any value above zero enables the check. Example: global 1 with the module unset
        // gives true, while module 0 gives false whatever the global value is.
        checkService = setup.getModuleSetup( moduleId ).getInt( "check.service", setup.getInt( "check.service", 0 ) ) > 0;
    }

    /**
     * Only logs inconsistencies and never throws or changes the outcome. A null login suppresses
     * every other check, and a null contract suppresses the id and title checks.
     */
    protected void checkLoginAndContract( Login login, Contract contract )
    {
        if (login == null)
            logger.error( "Login is null!!!" );
        else
        if (contract == null)
            logger.error( "Contract is null!!!" );
        else
        {
            if (login.getId() <= 0)
                logger.error( "Login id <= 0!" );
            if (contract.getId() <= 0)
                logger.error( "Contract id <= 0" );
            if (contract.getTitle() == null)
                logger.error( "Contract title is NULL!" );
        }
    }

    /**
     * Puts the code into the response as Reply-Message (attribute 18), then inserts a row into a
     * per-module, per-month table with the request's User-Name (1) and NAS-Port (5). Database
     * failures are printed and swallowed, so the caller always gets errorCode back unchanged.
     */
    protected int executeError( Connection con, N nas, RadiusPacket request, RadiusPacket response, int cid, int lid, final int errorCode, final int log_record_id )
    {
        response.setStringAttribute( -1, 18, String.valueOf( errorCode ));
        String query = null;
        PreparedStatement ps = null;
        try
        {
            DateFormat dateFormat = new SimpleDateFormat( "yyyyMM" );
            // Example: moduleId 3 gives log_error_3_ followed by the current year and month as
            // yyyyMM, so each month writes to its own table.
            String table_name = "log_error_" + String.valueOf( moduleId ) + "_" + dateFormat.format( new GregorianCalendar().getTime() );

            // Must run before the insert, because the table for a new month may not exist yet.
            checkErrorTable( con, table_name );

            query = "INSERT INTO "+table_name+" (dt, cid, lid, login, nas_id, nas_port, error_code, log_rec_id) VALUES  ( NOW(), ?, ?, ?, ?, ?, ?, ? )";
            ps = con.prepareStatement( query );
            ps.setInt( 1, cid );
            ps.setInt( 2, lid );
            // The text <null> is stored when the request carries no User-Name.
            ps.setString( 3, request.getStringAttribute( -1, 1, "<null>" ) );
            ps.setInt( 4, nas.getId() );
            // A missing NAS-Port is stored as the text -1, since the column holds characters.
            ps.setString( 5, String.valueOf( request.getIntAttribute( -1, 5, -1 ) ) );
            ps.setInt( 6, errorCode );
            ps.setInt( 7, log_record_id );

            ps.executeUpdate();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Runs in finally so the statement is closed even when the insert fails; a failure
            // while closing is only printed.
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return errorCode;
    }

    /**
     * Passes the table name and its CREATE TABLE statement to
     * ServerUtils.checkAndCreatePeriodicTableName. The column list here must match the insert in
     * executeError.
     */
    private void checkErrorTable( Connection con, String table_name )
            throws SQLException
    {
        String query = "CREATE TABLE "+table_name+"( dt datetime, " +
                "cid int, lid int,  login char(50), nas_id int, nas_port char(30), " +
                "error_code int not null, log_rec_id int not null, KEY dt (dt), KEY cid (cid), KEY lid (lid), KEY nas_id (nas_id) )";

        ServerUtils.checkAndCreatePeriodicTableName( con, table_name, query );
    }

    /**
     * Looks up the login for an ordinary request by user name; a null result sends authentication
     * down the card path.
     */
    protected abstract Login getLogin( N nas, RadiusPacket request, RadiusPacket response, Connection con, String athd_stripped_user_name );
    /**
     * Resolves the login of the contract a card is bound to, after the card has been activated or
     * reused.
     */
    protected abstract Login getLogin( Connection con, int contractId, Card card );

    @Override
    protected void accessRequestImpl( RadiusListenerWorker<N> req, N nas, RadiusPacket request, RadiusPacket response, Date time, RadiusSession<N, P> radiusSession,
            int logRecordId, ConnectionSet connectionSet)
    {
        // The superclass runs first, so the response code is already final when it is inspected
        // below.
        super.accessRequestImpl( req, nas, request, response, time, radiusSession, logRecordId, connectionSet );

        byte result = response.getCode();

        // событие аутентификации для ответов с кодами 2 и 3
        if ((result == 2 || result == 3) && radiusSession.login != null && radiusSession.contract != null)
        {
            try
            {
                EventProcessor.getInstance().request( newRadiusAuthenticationEvent( request, response, radiusSession, logRecordId ) );
            }
            catch( BGException e )
            {
                // An event failure is only logged and does not change the response.
                logger.error( e.getMessage(), e );
            }
        }
    }

    /**
     * Builds the event that is raised above for accepted or rejected requests.
     */
    protected abstract LocalEvent newRadiusAuthenticationEvent( RadiusPacket request, RadiusPacket response, RadiusSession<N, P> session, int record_id );

    @Override
    protected int authentication( final RadiusListenerWorker<?> req, final N nas, final RadiusSession<N, P> session, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet, final int log_record_id )
    {
        return authenticationImpl( req, nas, session, request, response, connectionSet, log_record_id, true );
    }

    /**
     * Returns 0 on success, otherwise the error code of the stage that failed. Each stage after
     * the lookup runs only while authOk is true.
     */
    protected int authenticationImpl( final RadiusListenerWorker<?> req, final N nas, final RadiusSession<N, P> session, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet, final int log_record_id, final boolean realtimeTariff )
    {
        Connection con = connectionSet.getConnection();

        Login login = null;
        Contract contract = null;

        //Вспомогательные переменные
        //логическое условие "прошли проверки/пока нет проблем"
        boolean authOk = false;

        int errorCode = 0;

        String userName = session.userName;
        ModuleSetup moduleSetup = setup.getModuleSetup( moduleId );

        // вычисляем ID модуля связанного с этим модулем для работы с картами
        int cardModuleId = moduleSetup.getInt( "card.module.id", -1 );

        //Запросы в БД
        ContractManager contrM = new ContractManager( con );

        //Процесс авторизации
        logger.debug( "Finding login.." );
        // The lock covers only login and card resolution, including contract creation; the status,
        // password, balance and authorization checks run outside it.
        synchronized( this )
        {
            /**
             * Если идет идет попытка аутентифицировать сессию, которая одновременно происходит с другого
             * радиус-клиента.
             * При таком раскладе под видом карты может пытаться зайти обычный пользователь.
             * Нужно синхронизировать доступ к базе радиуса при аутентификации пользователей.
             */
            {
                //ищем логин
                final Login l = getLogin( nas, request, response, con, userName );

                if (l != null)
                {
                    login = l;
                    // A found login starts with authOk true, and the later stages may clear it.
                    contract = contrM.getContractById( login.getContractId() );
                    authOk = true;
                    logger.debug( "Login found: " + login.getId() );
                }
                else
                {
                    // login is always null at this point. The card path needs card.module.id above
                    // zero; otherwise error 14 is set in the else branch.
                    if (login == null && cardModuleId > 0)
                    {
                        logger.debug( "Find in cards" );
                        // логина нет, значит будем искать карту
                        CardManager cm = new CardManager( con, cardModuleId );
                        Card card = null;
                        // карту ищем только для числовых имен больше top.nocard.login
                        long topNocardLogin = moduleSetup.getLong( "top.nocard.login", 100000 );
                        // Only names that parse to a value above top.nocard.login (default 100000)
                        // are looked up as cards. Example: 100000 is not looked up, 100001 is; any
                        // other name leaves card null and gives error 14.
                        long longUserName = Utils.parseLong( userName );
                        if (longUserName > 0)
                        {
                            if (longUserName > topNocardLogin)
                            {
                                card = cm.findCard( userName );
                            }
                        }
                        // Error 14 is the same code used when card lookup is disabled.
                        if (card == null)
                        {
                            logger.debug( "Card not found" );
                            errorCode = 14;
                        }
                        else
                        {
                            logger.debug( "Card found, checking.." );
                            // The first failing check sets the code, in this order: 8 out of
                            // period, 9 locked, 10 already activated onto a balance, 17 not
                            // allowed on this NAS, 1 wrong pin checked as the password.
                            if (!card.checkPeriod( new Date() ))
                            { // дата выхода за пределы периода
                                logger.debug( "Card expired" );
                                errorCode = 8;
                            }
                            else if (card.getStatus() == 0/*заблокирована*/)
                            {
                                logger.debug( "Card lock" );
                                errorCode = 9;
                            }
                            else if (card.getStatus() == 3/*активирована  на баланс*/)
                            {
                                logger.debug( "Card activated for balance" );
                                errorCode = 10;
                            }
                            // проверяем разрешено ли активировать карту на этом нае?
                            else if (!nas.canActivateCard( card ))
                            {
                                logger.debug( "Cant't activate card at this NAS" );
                                errorCode = 17;
                            }
                            else
                            {
                                // проверяем пин-код карты как пароль
                                boolean pinResultOK = session.checkPassword(
                                        nas, request, response, card.getCardPinCode(), nas.getSecret(), request.authenticator );
                                if (!pinResultOK)
                                {
                                    logger.debug( "Card error [ bad pin-code ]" );
                                    errorCode = 1;
                                }
                                else
                                {
                                    // пароль подошный
                                    authOk = true;
                                }
                            }
                            // card is never null inside this branch, so the condition effectively
                            // tests that the pin matched.
                            if (card != null && authOk)
                            { // карта есть и авентификация пини в порядке

                                // A status 1 card gets a contract created from the card's pattern,
                                // with the pin as password. The card is then bound, marked
                                // activated and announced with a contract-created event, and the
                                // new contract's login is fetched.
                                if (card.getStatus() == 1/*невыпущенная*/)
                                {
                                    // создаем договор по шаблону карты
                                    Map<String, Object> titleParams = new HashMap<String, Object>( 4 );
                                    CardSeriesManager csm = new CardSeriesManager( con, cardModuleId );
                                    // The series title and card code feed the contract title
                                    // pattern as card and card_series.
                                    String cs = csm.getSeriesTitle( card.getSeriesId() );
                                    titleParams.put( "card", card.getCardCode() );
                                    titleParams.put( "card_series", cs );
                                    try (ContractDao contractDao = new ContractDao( con, 0 ))
                                    {
                                        ContractCreateData data = ContractCreateData.builder()
                                            .setPatternId( card.getPatternId() )
                                            .setDateFrom( new Date() )
                                            .setPassword( card.getCardPinCode() )
                                            .setTitleParams( titleParams )
                                            .build();
                                        int contractId = contractDao.createFromPattern( data, true ).getId();
                                        // The created contract is re-read through ContractManager,
                                        // so the later checks work on a Contract bean.
                                        contract = contrM.getContractById( contractId );
                                    }
                                    catch( Exception e )
                                    {
                                        e.printStackTrace();
                                    }
                                    // фиксируем связь
                                    card.setContractId( contract.getId() );

                                    try
                                    {
                                        // и активируем
                                        cm.addCardToContract( con, new GregorianCalendar(), card, contract.getId() );
                                        // помечаем активированной
                                        cm.activated( card, 2 );
                                        // вызываем событие создания договора
                                        EventProcessor.getInstance().request( new ContractCreatedEvent( contract.getNewContract() ) );
                                        // авторизуем
                                        login = getLogin( con, contract.getId(), card );
                                        // авторизация ок, если будет дальше проверяться статус договора
                                        authOk = true;
                                    }
                                    catch( BGException e )
                                    {
                                        // A BGException from binding, activation, the event or the
                                        // login lookup clears authOk, and that skips every later
                                        // check.
                                        logger.error( e.getMessage(), e );
                                        authOk = false;
                                    }

                                }
                                else if (card.getStatus() == 2/*активированная*/ && card.getType() == 1)
                                { // карта используется не первый раз

                                    // авторизуем
                                    contract = contrM.getContractById( card.getContractId() );
                                    // Reuse path, reached only by a card with status 2 and type 1:
                                    // the login comes from the contract the card was bound to
                                    // earlier.
                                    login = getLogin( con, contract.getId(), card );
                                    // авторизация ок, если будет дальше проверяться статус договора
                                    authOk = true;

                                }
                                else
                                {
                                    // Any other status, or an activated card of another type, gets
                                    // the same code as an out-of-period card.
                                    errorCode = 8;
                                    authOk = false;
                                }
                            }
                        }
                    }
                    else
                    { // логин не нашли, а поиск по картам отключен
                        authOk = false;
                        errorCode = 14;
                    }
                }
            }
        }


        // проверяем логин и договор
        if ( authOk )
        {
        	// Diagnostic only; it logs problems but lets authentication continue.
        	checkLoginAndContract( login, contract );
        }

        // проверяем флаг запрета доступа логина
        if (authOk)
        {
            logger.debug( "Checking access allow..." );
            // A false login status blocks access with code 26, and the password is then not
            // checked.
            if (!login.getStatus())
            {
                logger.debug( "Login access deny..." );
                errorCode = 26; /* ACCESS DENY */
                authOk = false;
            }
        }

        // проверяем пароль
        if (authOk)
        {
            // The login is stored on the session before the password check. checkPassword compares
            // against the login's stored password and, for the card path, receives the NAS secret
            // and request authenticator just as in the pin check.
            session.login = login;
            logger.debug( "Checking password..." );
            if (!session.checkPassword( nas, request, response, login.getPswd(), nas.getSecret(), request.authenticator ))
            {
                logger.debug( "Login password error" );
                errorCode = 2; /* password error */
                authOk = false;
            }
        }

        // проверяем статус договоров
        if (authOk)
        {
            // contract closed
            //Если в статусе не стоит признак открытого договора .. не пускаем
            logger.debug( "Checking contract status" );
            // The contract's status must be one that StatusCache treats as active for this module;
            // otherwise code 33.
            if (!StatusCache.getInstance().isModuleActiveStatus( moduleId, contract.getStatus() ))
            {
                logger.debug( "Contract not open..." );
                errorCode = 33; /* contract closed */
                authOk = false;
            }
        }
        if ( authOk )
        {
			// check.balance.last (default false) sets the order. With false, the balance is
			// checked before authorization; with true, authorization runs first and a low balance
			// is reported only after it passes.
			boolean checkBalanceLast = moduleSetup.getBoolean( "check.balance.last", false );
			if( !checkBalanceLast )
			{
				// errorCode is still 0 here, because every path that sets a code also clears
				// authOk.
				errorCode = checkBalance(con, contract, errorCode);
				authOk = errorCode == 0;

				if( authOk )
				{
					// A non-zero result from authorization becomes the final error code.
					errorCode = authorization(req, nas, session, request, response, connectionSet, log_record_id,
							contrM, contract, login, userName);

					authOk = errorCode == 0;
				}
			} else {
				errorCode = authorization(req, nas, session, request, response, connectionSet, log_record_id,
						contrM, contract, login, userName);

				authOk = errorCode == 0;
				if( authOk )
				{
					errorCode = checkBalance(con, contract, errorCode);
					authOk = errorCode == 0;
				}

			}
		}

        // если в ходе аутентификации приключилась ошибка, записываем ее в лог ошибок
        if (errorCode != 0)
        {
            // The ids fall back to 0 when the login or contract was never resolved.
            int cid = contract!=null ? contract.getId() : 0;
            int lid = (login!=null) ? login.getId() : 0;
            executeError( con, nas, request, response, cid, lid, errorCode, log_record_id );
        }

        // записываем в сессию договор, логин и код ошибки
        if (session != null)
        {
            // Written on failure as well, so the session holds whatever login and contract were
            // found, and accessRequestImpl raises the event only when both are set.
            session.contract = contract;
            session.login = login;
            session.errorCode = errorCode;
        }

        return errorCode;
    }

	/**
	 * Returns 4 when the outgoing balance at the current time is below the contract's balance
	 * limit, otherwise returns errorCode unchanged. Example: balance -50 with limit -100 passes,
	 * and balance -150 fails; an equal balance passes because compareTo returns 0.
	 */
	private int checkBalance(
			final Connection con, Contract contract, int errorCode) {
		//Проверка на достаточность баланса
		logger.debug( "Checking balance..." );
		BalanceUtils balanceUtils = new BalanceUtils(con);
		BigDecimal summa = balanceUtils.getBalanceOut(new Date(), contract.getId());
		BigDecimal limit = contract.getBalanceLimit();
		// Closed once both values are read and before they are compared.
		balanceUtils.close();
		if (summa.compareTo(limit) < 0) {
			errorCode = 4; /* negative balance */
		}

		return errorCode;
	}
    
    /**
     * Removes from sidSet every service the contract has at the current time, which changes the
     * caller's set, and returns true only if nothing remains. Example: required {1, 5} with the
     * contract holding {1} gives false and logs 5. When checking is disabled it returns true
     * without touching the set. A query exception is printed, and the unreduced set then decides
     * the result.
     */
    protected boolean checkService(Connection con, int contractId, Set<Integer> sidSet)
    {
        boolean result = false;
        
        logger.debug( "checkService = {}", checkService );
        
        if(!checkService)
        {
            result = true;
        } else {
            
            // Проверка договора на подключенность сервисов
            logger.debug( "Checking services..." );
    
            try
            {
                ContractServiceManager csManager = new ContractServiceManager( con );
                List<ContractService> csList = csManager.getContractServiceList( contractId, new GregorianCalendar() );
                
                for(ContractService cs:csList)
                    sidSet.remove( cs.getServiceId() );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
    
            result = sidSet.size()==0;
            
            if(!result && logger.isDebugEnabled())
            {
                logger.debug( "Not all services allowed..." );
                for(Integer sid:sidSet)
                    logger.debug( sid );
            }
        }
        
        return result;
    }
    
	/**
	 * Appends uptime since startTime, memory status, tariff tree cache status and pool status,
	 * separated by newlines.
	 */
	protected void addCommonStatusData( StringBuilder report )
	{
		report.append( "\n" );
		report.append( ServerUtils.uptimeStatus( startTime ) );
		report.append( "\n" );
		report.append( Utils.memoryStatus() );
		report.append( "\n" );
		report.append( "Trees in cache: " );
		report.append( TariffTreesCache.getCache().getCacheStatus() );
		report.append( "\n" );
		report.append( setup.getPoolStatus() );
	}
}
