/*
 * Drives a contract's tariff page in the web cabinet: it lists current and upcoming tariffs, lets
 * the user pick a target tariff from the contract's tariff group, then a switch date, then applies
 * the change or cancels a scheduled one. tariff(), selectTariff(), selectDate() and changeTariff()
 * form a chain in which each step re-checks the request ids against the database and falls back to
 * redrawing the list when a check fails. Every date check compares against the single instant held
 * in now. Event requests let extensions supply target lists and switch dates or perform a change
 * or cancel themselves; when no handler reports it processed the request, the records are written
 * here instead.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.ActionMessage;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffGroupDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.PersonalTariffManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.CancelTariffEvent;
import ru.seltevo.bgbilling.kernel.event.events.ChangeTariffByTaskEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractTariffDeleteEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractTariffUpdateEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetChangeTariffDatesEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetTariffListEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffGroupDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.bgbilling.kernel.tariff.server.event.ContractTariffChangedEvent;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.Sorter;

public class ActionTariffPlan
	extends AbstractAction
{
	/**
	 * Captured once when the instance is built, so every comparison made by this instance uses the
	 * same moment.
	 */
	private Date now = new Date();
	
	public ActionTariffPlan()
	{		
		super( "contract" );
	}
	
	@Override
	public void execute()
		throws BGException
	{
		setResultParam( "jspPage", "contract/tariff_plan.jsp" );
		// The page name is always set; only when getBody is true is the request also dispatched to
		// the tariff_plan view.
		if( req.getBoolean( "getBody", false ) )
		{
			requestDispatcher( moduleName, "../contract/tariff_plan" );
		}
	}
	
	/**
	 * Builds the rows for the tariff form: contract tariffs and personal tariffs merged in date
	 * order, each row a map of strings and dates the form reads, with rows for pending changes
	 * held apart in cancelMap so they can be shown against the tariff they replace.
	 */
	public void tariff()
		throws BGException
	{	
		try( ContractTariffDao contractTariffDao = new ContractTariffDao( con ) )
		{
			try( TariffGroupDao tariffGroupDao = new TariffGroupDao( con ) )
			{
				try( TariffPlanDao tariffPlanDao = new TariffPlanDao( con ) )
				{
					Map<Integer, TariffPlan> tariffMap = tariffPlanDao.getTariffPlanMap();
					
					// Keeps open-ended records and those ending today or later; personal tariffs
					// get no such filter here and are dropped further down instead.
					List<ContractTariff> contractTariffList = contractTariffDao.list( contractId, null ).stream().filter(t->t.getPeriod().getDateTo() == null || ! TimeUtils.dateBefore( t.getPeriod().getDateTo(), now )).collect( Collectors.toList() );				
					List<PersonalTariff> personalTariffList = new PersonalTariffManager( con ).getPersonalTariffList( contractId );
					
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					Map<Integer, Map<String, Object>> cancelMap = new HashMap<Integer, Map<String,Object>>();
					
					// Contract tariffs are keyed by period start and personal tariffs by date1, so
					// both kinds come out of one loop as mixed objects.
					Sorter<ContractTariff, PersonalTariff, Date> sorter = getSorter(contractTariffList, personalTariffList);
					while( sorter.hasNext() )
					{
						Date date1 = null;
						Date date2 = null;
						Map<String, Object> row = new HashMap<String, Object>();
						Object next = sorter.getNext();
						if( next instanceof PersonalTariff )
						{
							PersonalTariff personalTariff = (PersonalTariff) next;
							date1 = TimeUtils.convertCalendarToDate( personalTariff.getDate1() );
							date2 = TimeUtils.convertCalendarToDate( personalTariff.getDate2() );
							// When isUseTitleInWeb is true the plain title is shown, otherwise
							// titleWeb.
							row.put( "title", personalTariff.isUseTitleInWeb() ? personalTariff.getTitle() : personalTariff.getTitleWeb() );
							// "1" marks a personal tariff row, "0" a contract tariff row.
							row.put( "type", "1" );
						}
						else if( next instanceof ContractTariff )
						{
							ContractTariff contractTariff = (ContractTariff) next;
							date1 = contractTariff.getPeriod().getDateFrom();
							date2 = contractTariff.getPeriod().getDateTo();
							row.put( "type", "0" );
							row.put( "id", contractTariff.getId() );
							row.put( "fromTariffId", contractTariff.getReplacedFromContractTariffId() );
						}
						row.put( "date1", date1 );
						row.put( "date2", date2 );
						// Rows whose end date has already passed are skipped; for personal tariffs
						// this is the only date filter.
						if( date2 != null && TimeUtils.dateBefore( date2, now ) ) 
						{
							continue;
						}
						if( next instanceof PersonalTariff )
						{
							// Personal rows get no comment, cancel flag or switch targets.
							list.add( row );
							continue;
						}
						ContractTariff contractTariff = (ContractTariff)next;
						row.put( "comment", contractTariff.getComment() );
						// A change can be cancelled only if the record replaced another and has
						// not started yet, e.g. replacedFrom 57 with a start on the 1st of next
						// month gives canCancel and a row filed under key 57.
						boolean canCancel = contractTariff.getReplacedFromContractTariffId() > 0 && TimeUtils.dateBefore( this.now, contractTariff.getPeriod().getDateFrom() );
						
						row.put( "canCancel", canCancel ? "1" : "0" );
						
						if( !canCancel )
						{
							list.add( row );
						}
						else
						{
							// Keyed by the replaced record's id, so a second pending change
							// pointing at the same old record overwrites the first.
							cancelMap.put( contractTariff.getReplacedFromContractTariffId(), row );
						}
						// The row is already in list or cancelMap, so these later puts still reach
						// the page through the same map.
						row.put( "contractTariffId", String.valueOf(contractTariff.getId()) );
						row.put( "tariffId", String.valueOf(contractTariff.getTariffPlanId()) );
						
						int tariffPlanID = contractTariff.getTariffPlanId();
						TariffPlan plan = tariffMap.get( tariffPlanID );
						
						// When the plan id is missing from the map the row is kept without title,
						// description or targets.
						if( plan != null )
						{
							row.put( "title", plan.isUseTitleInWeb() ? plan.getTitle() : plan.getTitleWeb() );
							row.put( "description", plan.getDescription() );
							
							List<TariffPlan> changeTariffList = getToTariffPlanList( contractTariff, tariffMap, tariffGroupDao );
							if( changeTariffList.size() == 0 )
							{
								// This continue only skips toTariffList; the row was already
								// stored above.
								continue;
							}
							row.put( "toTariffList", changeTariffList );
						}
					}
					setResultParam( "tariffList", list );
					setResultParam( "cancelMap", cancelMap );
				}
			}
		}
		
		requestDispatcher( moduleName, "tariff_plan_form" );
	}
	
	/**
	 * First wizard step: shows the tariffs that the contract tariff named by fromTariffId may
	 * switch to.
	 */
	public void selectTariff()
		throws BGException
	{	
		int fromTariffId = req.getInt( "fromTariffId", 0 );
		try( ContractTariffDao contractTariffDao = new ContractTariffDao( con ) )
		{
			try( TariffPlanDao tariffPlanDao = new TariffPlanDao( con ) )
			{
				try( TariffGroupDao tariffGroupDao = new TariffGroupDao( con ) )
				{
					List<TariffPlan> changeTariffList = null;
					Map<Integer, TariffPlan> tariffMap = tariffPlanDao.getTariffPlanMap();
					// A missing fromTariffId reads as 0 and is expected to find no record.
					ContractTariff contractTariff = contractTariffDao.get( fromTariffId );
					if( contractTariff != null )
					{
						changeTariffList = getGroupTariffList( contractTariff, tariffPlanDao, tariffGroupDao, tariffMap );
					}
					// The chain of || short-circuits, so once the record is null the later checks,
					// including changeTariffList, are never evaluated.
					boolean noSelectTariff = contractTariff == null;
					noSelectTariff = noSelectTariff || contractTariff.getContractId() != contractId;
					// Only an open-ended tariff that has already started, or has no start date,
					// may be switched, the same rule getToTariffPlanList applies.
					noSelectTariff = noSelectTariff || contractTariff.getPeriod().getDateTo() != null;
					noSelectTariff = noSelectTariff || contractTariff.getPeriod().getDateFrom() != null && TimeUtils.dateBefore(now, contractTariff.getPeriod().getDateFrom() );
					noSelectTariff = noSelectTariff || changeTariffList.isEmpty();
					if( noSelectTariff )
					{
						// Any failed check just redraws the tariff list instead of showing an
						// error.
						tariff();
					}
					else
					{
						setResultParam( "mode", "selectTariff" );
						setResultParam( "tariffMap", tariffPlanDao.getTariffPlanMap() );
						setResultParam( "fromTariff", contractTariff );
						setResultParam( "toTariffList", changeTariffList );		
						requestDispatcher( moduleName, "tariff_plan_form" );
					}
				}
			}
		}
	}

	/**
	 * Second wizard step: confirms toTariffId is one of the offered targets and shows the allowed
	 * switch dates.
	 */
	public void selectDate()
		throws BGException
	{
		int fromTariffId = req.getInt( "fromTariffId", 0 );
		int toTariffId = req.getInt( "toTariffId", 0 );
		try( ContractTariffDao contractTariffDao = new ContractTariffDao( con ) )
		{
			try( TariffPlanDao tariffPlanDao = new TariffPlanDao( con ) )
			{
				try( TariffGroupDao tariffGroupDao = new TariffGroupDao( con ) )
				{
					Map<Integer, TariffPlan> tariffMap = tariffPlanDao.getTariffPlanMap();
					ContractTariff fromContractTariff = contractTariffDao.get( fromTariffId );
					boolean noSelectDate = fromContractTariff == null || fromContractTariff.getContractId() != contractId;
					TariffPlan toTariffPlan = null;
					if( !noSelectDate )
					{
						TariffGroup tariffGroup = tariffGroupDao.get( getTariffGroupId( fromContractTariff ) );
						if( tariffGroup != null)
						{
							// Assumed invalid until toTariffId is found among the offered targets,
							// so an id that is not offered falls back to the list.
							noSelectDate = true;
							for( TariffPlan tariffPlan : getGroupTariffList( fromContractTariff, tariffPlanDao, tariffGroupDao, tariffMap ) )
							{
								if( toTariffId == tariffPlan.getId() )
								{
									noSelectDate = false;
									toTariffPlan = tariffPlan;
									break;
								}
							}
							if( !noSelectDate )
							{
								setResultParam( "toTariff", toTariffPlan );
								// The dates come from the same source changeTariff later checks
								// the submitted date against.
								setResultParam( "changeTariffDate", getChangeTariffDate(tariffGroup, fromTariffId, toTariffId) );
							}
						}
					}
					if( noSelectDate )
					{
						tariff();
					}
					else
					{
						setResultParam( "mode", "selectDate" );
						setResultParam( "tariffMap", tariffPlanDao.getTariffPlanMap() );
						setResultParam( "fromTariff", fromContractTariff );
						requestDispatcher( moduleName, "tariff_plan_form" );
					}
				}
			}
		}
	}

	/**
	 * Fills the history view with the contract's tariffs that are not in force today.
	 */
	public void list()
		throws BGException
	{	
		try( ContractTariffDao contractTariffDao = new ContractTariffDao( con ) )
		{
			try( TariffPlanDao tariffPlanDao = new TariffPlanDao( con ) )
			{
				Map<Integer, TariffPlan> tariffMap = tariffPlanDao.getTariffPlanMap();
				setResultParam( "tariffMap", tariffMap );
				
				List<ContractTariff> list = new ArrayList<ContractTariff>();
				// This local now shadows the field and is read at call time.
				Calendar now = new GregorianCalendar();
		
				contractTariffDao.list( contractId, null ).forEach( contractTariff ->{
					Period period = contractTariff.getPeriod();
					// Kept when the start is after today or the end is before today; e.g. on 15
					// May, 1 Jun–open and 1 Jan–30 Apr are listed, 1 Jan–open is not.
					if( !TimeUtils.dateBeforeOrEq(period.getDateFrom(), now.getTime()) ||
						( period.getDateTo() != null && !TimeUtils.dateBeforeOrEq( now.getTime(), period.getDateTo() ) ) )
					{
						list.add( contractTariff );
					}
				} );
				
				setResultParam( "tariffList", list );
			}
		}
		requestDispatcher( moduleName, "tariff_plan_log" );
	}
	
	/**
	 * Undoes a scheduled switch: removes the pending record and reopens the tariff it replaced,
	 * unless an event handler does it.
	 */
	public void cancelChangeTariff()
		throws BGException
	{
		// A missing id reads as -1 and is expected to find no record, giving the not-found error.
		int contractTariffId = req.getInt( "contractTariffId", -1 );
		
		ActionMessage message =
				new ActionMessage( "tariffRoot", "tariff", "tariffPlanQuery", "Операция выполнена" );
		
		try( ContractTariffDao contractTariffDao = new ContractTariffDao( con ) )
		{			
			ContractTariff contractTariff = contractTariffDao.get( contractTariffId );
	
			if( contractTariff == null )
			{
				message.setError( "ОШИБКА: Не найдена запись о тарифе [#contractTariffId="+contractTariffId+"]" );
			}
			else if( contractTariff.getContractId() != contractId )
			{
				message.setError( "ОШИБКА: Это не ваш тариф" );
			}
			else if( contractTariff.getReplacedFromContractTariffId() <= 0 )
			{
				message.setText( "ОШИБКА: Нет информации на что отменять" );
			}
			else if( ! TimeUtils.dateBefore( this.now, contractTariff.getPeriod().getDateFrom() ) )
			{
				message.setError( "ОШИБКА: Тариф уже начал действовать, отмена невозможна" );
			}
			else
			{
				// The record to restore is the one named by replacedFromContractTariffId, the same
				// link tariff() uses to build cancelMap.
				final ContractTariff contractTariffPrevious = contractTariffDao.get( contractTariff.getReplacedFromContractTariffId() );
		
				if( contractTariffPrevious == null )
				{
					setResultParam( "error", "Не найдена запись о предыдущем тарифе (contractTariffId="+contractTariff.getReplacedFromContractTariffId()+")" );
					// Unlike the checks above, this case throws instead of filling the popup
					// message.
					throw new BGException( "Не найдена запись о предыдущем тарифе (contractTariffId="+contractTariff.getReplacedFromContractTariffId()+")" );
				}
		
				CancelTariffEvent event = new CancelTariffEvent( userId, contractId, contractTariff, contractTariffPrevious );
				
				// Handlers may do the cancel themselves and mark the event processed, or report an
				// error or message.
				event = EventProcessor.getInstance().request( event );
		
		
				if( Utils.notBlankString( event.getError() ) )
				{
					setResultParam( "error", event.getError() );
					throw new BGException( event.getError() );
				}
		
				if( Utils.notBlankString( event.getMessage() ) )
				{
					message.setText( event.getMessage() );
					setResultParam( "message", event.getMessage() );
				}
		
				// Default cancel: the previous record becomes open-ended again and the pending
				// record is removed.
				if( ! event.isProcessed() )
				{
					contractTariffPrevious.getPeriod().setDateTo( null );
		
					contractTariffDao.update( contractTariffPrevious );
					contractTariffDao.delete( contractTariff.getId() );
				}
				// These notifications are queued whether a handler or this method did the work,
				// and are sent only after the transaction commits.
				context.publishAfterCommit( new ContractTariffChangedEvent( contractId ) );
				context.publishAfterCommit( new ContractTariffUpdateEvent( userId, contractId, contractTariffPrevious, false ) );
				context.publishAfterCommit( new ContractTariffDeleteEvent( userId, contractId, contractTariff.getId() ) );
			}
		}
		setResultParam( "message", message );
		requestDispatcher( "include", "popup_message" );
	}
	
	/**
	 * Final wizard step: validates the chosen target and date and records the switch.
	 */
	public void changeTariff()
		throws BGException
	{
		int fromTariffId = req.getInt( "fromTariffId", 0 );
		int toTariffId = req.getInt( "toTariffId", 0 );
		ActionMessage message = new ActionMessage( "tariffRoot", "tariff", "tariffPlanQuery", "Операция выполнена" );
		// The date is read as dd.MM.yyyy and is checked for null below.
		Date toTariffDate = TimeUtils.parseDate( req.get( "toTariffDate" ), "dd.MM.yyyy" );
		
		try( ContractTariffDao contractTariffDao = new ContractTariffDao( con ) )
		{
			try( TariffPlanDao tariffPlanDao = new TariffPlanDao( con ) )
			{
				try( TariffGroupDao tariffGroupDao = new TariffGroupDao( con ) )
				{
					ContractTariff fromContractTariff = contractTariffDao.get( fromTariffId );
					// The checks run in order and the first failure sets the popup error; only
					// when all pass is anything written.
					if( fromContractTariff == null || fromContractTariff.getContractId() != contractId )
					{
						message.setError( "ОШИБКА: Исходный тариф не найден [#"+fromTariffId+"]" );
					}
					else if( fromTariffId == toTariffId )
					{
						message.setError( "ОШИБКА: Исходный и целевой тариф совпадают [#"+fromTariffId+"]" );
					}
					else if( fromContractTariff.getPeriod().getDateTo() != null
							 || ( fromContractTariff.getPeriod().getDateFrom() != null && TimeUtils.dateBefore( now, fromContractTariff.getPeriod().getDateFrom() ) ) )
					{
						message.setError( "ОШИБКА: Исходный тариф недоступен для смены [#"+fromTariffId+"]" );
					}
					else
					{
						final ContractTariff contractTariff = fromContractTariff;
						int tariffGroupId = getTariffGroupId( contractTariff );
						TariffGroup tariffGroup = tariffGroupDao.get( tariffGroupId );
						Optional<TariffGroupTariff> tariffGroupTariff = null;
						TariffPlan toTariffPlan = null;
		
						if( tariffGroup == null )
						{
							message.setError( "ОШИБКА: Не найдена тарифная группа [#"+tariffGroupId+"]" );
						}
						else if( ! (tariffGroupTariff = tariffGroup.getPlanList().stream().filter(t->t.getId() == toTariffId).findFirst()).isPresent() )
						{
							message.setError( "ОШИБКА: Целевой тариф не найден в группе [#"+toTariffId+"]" );
						}
						else if( ! TimeUtils.dateInRange( now, tariffGroupTariff.get().getDate1(), tariffGroupTariff.get().getDate2() ) )
						{
							message.setError( "ОШИБКА: Периода тарифа в тарифной группе ["+TimeUtils.formatPeriod(tariffGroupTariff.get().getDate1(), tariffGroupTariff.get().getDate2())+"]" );
						}
						else if( (toTariffPlan = tariffPlanDao.get( toTariffId )) == null )
						{
							message.setError( "ОШИБКА: Целевой тариф не найден [#"+toTariffId+"]" );
						}
						else if( ! toTariffPlan.isUsed() )
						{
							message.setError( "ОШИБКА: Целевой тариф помечен как \"не используемый\" [#"+toTariffId+"]" );
						}
						else if( toTariffDate == null )
						{
							message.setError( "ОШИБКА: Не задана дата смены тарифа" );
						}
						else if( !getChangeTariffDate(tariffGroup, fromTariffId, toTariffId).stream().anyMatch(a -> {System.out.println(a.getTime()+" "+a+" "+toTariffDate.getTime()); return a.getTime() == toTariffDate.getTime() ;} ) )
						{
							message.setError( "ОШИБКА: Не допустимая дата смены тарифа ["+req.get("toTariffDate") +"]" );
						}
						else
						{
							// Handlers may perform the switch themselves; the default path below
							// runs only when none processed it and no error came back.
							ChangeTariffByTaskEvent event = new ChangeTariffByTaskEvent( userId, contractId, tariffGroup, contractTariff, toTariffPlan, toTariffDate );
							
							event = EventProcessor.getInstance().request( event );
							
							if( Utils.notBlankString( event.getError() ) )
							{
								message.setError( "ОШИБКА: "+event.getError() );
							}
							else if( Utils.notBlankString( event.getMessage() ) )
							{
								message.setText( event.getMessage() );
							}
		
							ContractTariff newTariff = null;
							// When no event handler processed the change or reported an error, the new record is
							// written here: an open-ended tariff starting on toTariffDate, linked
							// back to the old one by replacedFromContractTariffId, which is what
							// lets it be cancelled later.
							if( ! event.isProcessed() && fromContractTariff != null && Utils.isEmptyString( event.getError() ) )
							{
								try {
									// Commits what is pending on the connection before the new
									// records are written.
									con.commit();
									newTariff = ContractTariff.builder().setContractId( contractId )
									.setPeriod( new Period( toTariffDate, null ) )
									.setPosition( tariffGroup.getPos() )
									.setTariffGroupId( fromContractTariff.getTariffGroupId() )
									.setTariffPlanId( toTariffId )
									.setComment( setup.get( "contract.tariff.change.comment","Смена тарифа через личный кабинет" ) )
									.setReplacedFromContractTariffId( fromContractTariff.getId() ).build();
									
									contractTariffDao.update( newTariff );
		
									// The old tariff ends the day before the new one starts, e.g.
									// a change on 1 Jun closes it on 31 May.
									fromContractTariff.getPeriod().setDateTo( TimeUtils.getPrevDay( toTariffDate ) );
									// If the old record began on the change date itself, its end
									// would fall before its start, so the record is deleted
									// instead.
									if( TimeUtils.dateBefore( fromContractTariff.getPeriod().getDateTo(), fromContractTariff.getPeriod().getDateFrom() ) )
									{
										contractTariffDao.delete( fromContractTariff.getId() );
									}
									else
									{
										contractTariffDao.update( fromContractTariff );
									}
								}
								catch (Exception ex) {
									// Clearing newTariff prevents the update notification and the
									// success text below.
									newTariff = null;
									message.setText( "ОШИБКА: "+ex.getMessage() );
								}
		
							}
							// Queued whenever all checks passed, even if the event reported an
							// error or the write failed.
							context.publishAfterCommit( new ContractTariffChangedEvent( contractId ) );
							if( newTariff != null )
							{
								context.publishAfterCommit( new ContractTariffUpdateEvent( userId, contractId, newTariff, true ) );
								// Overwrites any handler message with the plain success text.
								message.setText( "Операция выполнена" );
							}
						}
					}
				}
			}
		}
		setResultParam( "message", message );
		requestDispatcher( "include", "popup_message" );
	}
	
	/**
	 * Does nothing.
	 */
	protected void setDataToRequest()
		throws BGException
	{
	}
	
	/**
	 * Builds the merge used by tariff(): contract tariffs are keyed by period start and personal
	 * tariffs by date1 converted to a Date.
	 */
	private Sorter<ContractTariff, PersonalTariff, Date> getSorter( List<ContractTariff> contractTariffList, List<PersonalTariff> personalTariffList )
	{
		Sorter<ContractTariff, PersonalTariff, Date> sorter = new Sorter<ContractTariff, PersonalTariff, Date>( contractTariffList, personalTariffList, true )
		{
			@Override
			public Date getSecondValue( PersonalTariff personalTariff )
			{				
				return personalTariff.getDate1().getTime();
			}
	
			@Override
			public Date getFirstValue( ContractTariff contractTariff )
			{
				return contractTariff.getPeriod().getDateFrom();
			}
		};
		return sorter;
	}
	
	/**
	 * Resolves the tariff group for a contract tariff: a negative id on the record means use the
	 * group assigned to the contract as a whole. When the contract has none either, the negative
	 * value is returned, which getToTariffPlanList treats as no group.
	 */
	private int getTariffGroupId( ContractTariff contractTariff )
		throws BGException
	{	
		int tariffGroupId = contractTariff.getTariffGroupId();
		if( tariffGroupId < 0 )
		{
			try( ContractTariffGroupDao contractTariffGroupDao = new ContractTariffGroupDao( con ) )
			{				
				ContractTariffGroup contractTariffGroup = contractTariffGroupDao.get( contractId );
				if( contractTariffGroup != null )
				{
					tariffGroupId = contractTariffGroup.getTariffGroupId();
				}
			}
		}
		return tariffGroupId;
	}
	
	/**
	 * Loads the group and the current plan from their DAOs and builds the target list; a null
	 * record or an unknown group gives an empty list.
	 */
	private List<TariffPlan> getGroupTariffList( ContractTariff contractTariff, TariffPlanDao tariffPlanDao, TariffGroupDao tariffGroupDao, Map<Integer, TariffPlan> tariffMap )
		throws BGException
	{
		List<TariffPlan> changeTariffList = new ArrayList<TariffPlan>();
		if( contractTariff != null )
		{
			TariffGroup tariffGroup = tariffGroupDao.get( getTariffGroupId( contractTariff ) );
			if( tariffGroup != null )
			{
				TariffPlan tariffPlan = tariffPlanDao.get( contractTariff.getTariffPlanId() );
				changeTariffList = getGroupTariffList( tariffMap, tariffGroup, tariffPlan, contractTariff );
			}
		}
		return changeTariffList;
	}
	
	/**
	 * Collects the targets offered from a group: each group entry whose plan exists in tariffMap,
	 * differs from the current plan, is marked used and is valid at now. A GetTariffListEvent
	 * handler may then replace the whole list; a non-null list from it, even an empty one, wins
	 * over the computed one.
	 */
	private List<TariffPlan> getGroupTariffList( Map<Integer, TariffPlan> tariffMap, TariffGroup tariffGroup, TariffPlan tariffPlan, ContractTariff contractTariff )
		throws BGException
	{
		List<TariffPlan> changeTariffList = new ArrayList<TariffPlan>();
		List<TariffGroupTariff> tariffList = tariffGroup.getPlanList();
		for( TariffGroupTariff tariffGroupTariff : tariffList )
		{
			TariffPlan toPlan = tariffMap.get( tariffGroupTariff.getId() );
			if( toPlan != null
				&& tariffPlan.getId() != toPlan.getId()
				&& toPlan.isUsed()
				&& TimeUtils.dateInRange( now, tariffGroupTariff.getDate1(), tariffGroupTariff.getDate2() ) )
			{
				changeTariffList.add( toPlan );
			}
		}

		GetTariffListEvent tariffListEvent = new GetTariffListEvent( contractId, contractTariff, tariffGroup, userId );

		tariffListEvent = EventProcessor.getInstance().request( tariffListEvent );

		List<TariffPlan> tariffListFromEvent = tariffListEvent.getTariffList();

		if( tariffListFromEvent != null )
		{
			changeTariffList = tariffListFromEvent;
		}

		return changeTariffList;
	}

	/**
	 * Offers targets only for a tariff that is open-ended and already started or undated;
	 * otherwise, or when no group id of at least 1 is found, the list is empty.
	 */
	private List<TariffPlan> getToTariffPlanList( ContractTariff contractTariff, Map<Integer, TariffPlan> tariffMap, TariffGroupDao tariffGroupDao )
		throws BGException
	{
		List<TariffPlan> changeTariffList = new ArrayList<TariffPlan>();
		if( contractTariff.getPeriod().getDateTo() == null && ( contractTariff.getPeriod().getDateFrom() == null || ! TimeUtils.dateBefore( now, contractTariff.getPeriod().getDateFrom() ) ) )
		{
			int tariffGroupId = getTariffGroupId( contractTariff );
			if( tariffGroupId < 1 )
			{
				return changeTariffList;
			}

			TariffGroup tariffGroup = tariffGroupDao.get( tariffGroupId );
			if( tariffGroup != null )
			{
				final TariffPlan plan = tariffMap.get( contractTariff.getTariffPlanId() );
				// Uses the preloaded map for the current plan, where getGroupTariffList with DAOs
				// reads it from the database.
				changeTariffList = getGroupTariffList( tariffMap, tariffGroup, plan, contractTariff );
			}
		}

		return changeTariffList;
	}
	
	/**
	 * Returns the dates a switch may take effect. A handler's date list wins; a handler error with
	 * no list gives an empty list; otherwise dates are generated from the group's transfer mode
	 * and daysForward.
	 */
	private List<Date> getChangeTariffDate( TariffGroup tariffGroup, int fromTariffId, int toTariffId )
			throws BGException
	{
		// опубликуем событие для определения расширения для источника данных о доступных датах переключения
		GetChangeTariffDatesEvent event = new GetChangeTariffDatesEvent( userId, contractId, tariffGroup, now, fromTariffId, toTariffId );
		event = EventProcessor.getInstance().request(event);

		List<Date> changeTariffDate = new ArrayList<>();

		if ( event.getDateList() != null )
		{
			changeTariffDate = event.getDateList();
		}
		else if (Utils.isEmptyString(event.getError()))
		{
			Calendar calendar = new GregorianCalendar();
			// Starts from midnight today so generated dates match a parsed date with no time part.
			calendar.set( Calendar.HOUR_OF_DAY, 0 );
			calendar.clear( Calendar.MINUTE );
			calendar.clear( Calendar.SECOND );
			calendar.clear( Calendar.MILLISECOND );
			int field = Calendar.DAY_OF_YEAR;
			int transferMode = tariffGroup.getTransferMode();

			// mode 1: from today by days, 4: from tomorrow by days, 2: from next Monday by weeks, other: from first day of next month by months
			if( transferMode != 1 )
			{
				if( transferMode == 4 )
				{
					calendar.add( Calendar.DAY_OF_YEAR, 1 );
				}
				else if( transferMode == 2 )
				{
					field = Calendar.WEEK_OF_YEAR;
					calendar.add( Calendar.WEEK_OF_YEAR, 1 );
					// Moves one week ahead, then to that week's Monday.
					calendar.set( Calendar.DAY_OF_WEEK, Calendar.MONDAY );
				}
				else
				{
					field = Calendar.MONTH;
					calendar.add( Calendar.MONTH, 1 );
					calendar.set( Calendar.DAY_OF_MONTH, 1 );
				}
			}

			// The limit counts daysForward from the first date, not from today, and a daysForward
			// of 0 gives no dates at all.
			Calendar limitDate = (Calendar )calendar.clone();
			limitDate.add( Calendar.DAY_OF_YEAR, tariffGroup.getDaysForward() );

			// E.g. monthly mode on 20 Mar with daysForward 90: first date 1 Apr, limit 30 Jun,
			// giving 1 Apr, 1 May and 1 Jun.
			while( calendar.before( limitDate ) )
			{
				changeTariffDate.add( calendar.getTime() );
				calendar.add( field, 1 );
			}
		}

		return changeTariffDate;
	}
}
