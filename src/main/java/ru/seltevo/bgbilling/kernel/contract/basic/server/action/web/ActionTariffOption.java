/*
 * Serves a contract's tariff options web page: it shows current, future, available and past
 * options and lets the user activate, deactivate, cancel or reactivate one. Each operation reads
 * request parameters and calls TariffOptionService or the DAOs on the action's connection. It
 * stores the results as result parameters and then dispatches to a page or to a popup message. The
 * list and available operations share availableOptions, which also publishes the modes the
 * contract's options were activated with. When the bonus plugin is installed, activation can hand
 * payment to that plugin by way of cross-component queries and a forward.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import seltevo.billing.server.ActionResultContentType;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebAction;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebOperation;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.ActionMessage;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntime;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntimeMap;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.TariffOptionDao;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;

@WebAction(
		title = "Тарифные опции"
	)
public class ActionTariffOption extends AbstractAction {

    /**
     * Injected service used by every operation except list and execute's page setup.
     */
    @Resource
    private TariffOptionService tariffOptionService;
	
	public ActionTariffOption() {
		super("contract");
	}

	@Override
	@WebOperation(
			title = "Основная страница"
		)
	public void execute() throws BGException {
		// The JSP page is always set, but the body is rendered only when getBody is true.
		setResultParam("jspPage", "contract/tariff_option.jsp");
		if (req.getBoolean("getBody", false)) {
	    	requestDispatcher( moduleName, "../contract/tariff_option");
		}
	}

	/**
	 * Список тарифных опций.
	 */
	@WebOperation(
			title = "Текущие"
		)
	public void list() throws Exception {
		// A default of -1 means no option or mode was requested.
		int optionId = req.getInt("option_id", -1);
		int modeId = req.getInt("mode_id", -1);
		
		setResultParam("option_id", optionId);
		setResultParam("mode_id", modeId);
		
		Date now = new Date();
		try (ContractTariffOptionDao contractTariffOptionDao = new ContractTariffOptionDao(con);
			 TariffOptionDao tariffOptionDao = new TariffOptionDao(con)) 
		{
			List<ContractTariffOption> currentContractOptionList = contractTariffOptionDao.list(contractId, now);
			
			final List<TariffOption> availableOptions = availableOptions(now, currentContractOptionList);
			// With no available options both ids become 0, so nothing is selected. With none
			// requested, the first available is chosen: option_id absent and available ids [5, 7]
			// gives optionId 5.
			if (availableOptions.size() == 0) {
				optionId = modeId = 0;
			} else if (optionId <= 0) {
				optionId = availableOptions.get(0).getId();
			}
			
			// available_modes is set only when optionId matches an available option, so a
			// requested id that is not in the list leaves it unset.
			if (optionId > 0) {
				for (TariffOption option : availableOptions) {
					if (option.getId() == optionId) {
						setResultParam("available_modes", option.getActivateModeList());
					}
				}
			}
			setResultParam("availableTariffOptions", availableOptions);
			
			// Future options are those whose start time is after now, keyed by the contract
			// option's own id, not by the tariff option id.
			Map<Integer, ContractTariffOption> futureList = new HashMap<>();
			for (ContractTariffOption option : currentContractOptionList) {
				if (now.before(option.getTimeFrom())) {
					futureList.put(option.getId(), option);
				}
			}

			// Получение скрываемых опций
			Set<Integer> tariffOptions =
				tariffOptionDao.list(
						currentContractOptionList.stream()
							.map(contractOption -> contractOption.getOptionId())
							.toList()
					)
					.stream()
					.filter(option -> option.isHideForWeb())
					.map(option -> option.getId())
					.collect(Collectors.toSet());
			
			// Скрываем тарифные опции, если это указано в свойствах тарифной опции
			setResultParam(
				"currentTariffOptions",
				currentContractOptionList.stream()
					.filter(contractOption -> !tariffOptions.contains(contractOption.getOptionId()))
					.toList()
				);
			
			setResultParam("futureOptions", futureList);
		}
		// Dispatch happens after both DAOs are closed by try-with-resources.
		requestDispatcher(moduleName, "tariff_option_list");
	}

	/**
	 * Активация тарифной опции
	 */
	@WebOperation(
			title = "Активация"
		)
	public void activate() throws BGException {
		// The -1 defaults fail the positive check below and give the "not found" message.
		int tariffOptionId = req.getInt("tariffOptionId", -1);
		int tariffOptionModeId = req.getInt("tariffOptionModeId", -1);

		// The success text is the default; the error branches overwrite it with setError.
		ActionMessage message = new ActionMessage(
				"tariffOptionRoot",
				"list",
				"tariffOptionQuery",
				"Опция активирована"
			);
		
		if (tariffOptionId > 0 && tariffOptionModeId > 0) {
			// Оплата тарифных опций бонусами ?
			if (BGPluginManagerServer.getManager().getPlugin("ru.seltevo.bgbilling.plugins.bonus") != null) {
				// Данную опцию можно оплатить только бонусами?
				if (isPayOnlyBonus(tariffOptionModeId, tariffOptionId)) {
					// A non-null redirect parameter makes activation skip the bonus forward, so an
					// option that must be paid with bonuses is refused on that path.
					if(req.get("redirect")!=null) {
						throw new BGMessageException("Оплатить данную тарифную опцию можно было только бонусами.");
					}
					// Получаем режим активации с суммой списания
					TariffOptionActivateMode mode = tariffOptionService.tariffOptionActivateModeGet(tariffOptionId, tariffOptionModeId);
					// Получаем на сколько бонусов хватит
					BigDecimal sum = bonusSummaMax(mode.getChargeSumma());
					// Если их хватает
					if (isPayBonus(tariffOptionModeId, tariffOptionId) && sum.compareTo(mode.getChargeSumma())>=0) {
						// Returning here sets no popup message; the response is the forward set by
						// redirectToBonus.
						redirectToBonus(tariffOptionModeId, tariffOptionId);
						return;
					} else {
						throw new BGMessageException("Данную тарифную опцию можно активировать только бонусами, "
								+ "но у вас их недостаточно. У вас - "
								+ Utils.formatCost(sum)
								+ ", необходимо - "
								+ Utils.formatCost(mode.getChargeSumma()) + ".");
					}
				}
				// An option payable by bonuses, but not only by bonuses, is forwarded unless the
				// request already carries redirect.
				if (isPayBonus(tariffOptionModeId, tariffOptionId) && req.get("redirect")==null) {
					redirectToBonus(tariffOptionModeId, tariffOptionId);
					return;
				}
			}
		
			// The contract runtime is locked around the activation and released in finally,
			// including when activation fails.
			ContractRuntime contractRuntime = ContractRuntimeMap.getInstance().getContractRuntime(context.getConnectionSet(), contractId);
			contractRuntime.lock();
			try {
				ContractTariffOptionData optionActivate = new ContractTariffOptionData();
				optionActivate.setContractId(contractId);
				optionActivate.setOptionId(tariffOptionId);
				optionActivate.setModeId(tariffOptionModeId);
				optionActivate.setWeb(true);
				
				// setWeb(true) passes the web origin of the request to the service along with
				// contract, option and mode.
				tariffOptionService.contractTariffOptionActivate(optionActivate);

				// The commit runs only when activation succeeds; on an exception it is skipped and
				// the popup switches to the available operation.
				context.commit();
				message.setTabClick("tariffOptionTab1");
				
			}  catch (Exception ex) {
				message.setError("Опция не активирована <br>[" + ex.getLocalizedMessage() + "]");
				message.setOperation("available");
			} finally {
				contractRuntime.unlock();
			}
		} else {
			message.setError("Тарифная опция или режим активации не найден");
			message.setOperation("available");
		}

		setResultParam("message", message);
		requestDispatcher("include", "popup_message");
	}

	@WebOperation(
			title = "Доступные опции"
		)
	public void available() throws Exception {
		Date today = new Date();
		try (ContractTariffOptionDao contractTariffOptionDao = new ContractTariffOptionDao(con)) {
			List<ContractTariffOption> currentContractOptionList = contractTariffOptionDao.list(contractId, today);
			setResultParam("availableList", availableOptions(today, currentContractOptionList));
		}
		
		requestDispatcher(moduleName, "tariff_option_available");
	}
	
	/**
	 * @param today сегодня
	 * @param currentContractOptionList текущие опции договора
	 * @return список доступных для активации на договоре опций.
	 * @throws Exception
	 */
	private List<TariffOption> availableOptions(Date today, List<ContractTariffOption> currentContractOptionList) throws Exception {
		// The newer setting is read first and falls back to allow.parallel.option.activate,
		// default false. When it is true the service receives an empty list, so options already on
		// the contract do not count against availability.
		boolean dontCheckOnActivateAlreadyActivated = setup.getBoolean("tariffOption.dontCheckOnActivateAlreadyActivated", 
			setup.getBoolean("allow.parallel.option.activate", false));
		List<TariffOption> options = tariffOptionService.tariffOptionListAvailable(contractId, today, 
			dontCheckOnActivateAlreadyActivated ? new ArrayList<>() : currentContractOptionList, 
				false, true);
		
		// Only enabled options are returned, while the mode map below is built from every option
		// the service returned.
		List<TariffOption> availableOptions = new ArrayList<>();
		for (TariffOption option : options) {
			if (option.isEnable()) {
				availableOptions.add(option);
			}
		}
		
		// Each current contract option id is mapped to the mode it was activated with, found by
		// scanning its tariff option's modes and stopping at the first id match.
		Map<Integer, TariffOption> tariffOptionMap = new HashMap<>();
		Map<Integer, TariffOptionActivateMode> optionActivateModeMap = new HashMap<>();
		
		options.forEach(o -> tariffOptionMap.put(o.getId(), o));
		for (ContractTariffOption contractTariffOption : currentContractOptionList) {
			for (TariffOptionActivateMode tariffOptionActivateMode : tariffOptionMap.get(contractTariffOption.getOptionId()).getActivateModeList()) {
				if (tariffOptionActivateMode.getId() == contractTariffOption.getActivatedMode()) {
					optionActivateModeMap.put(contractTariffOption.getId(), tariffOptionActivateMode);
					break;
				}
			}
		}
		// This is published as a side effect on each call, so both list and available expose it.
		setResultParam("optionActivateModeMap", optionActivateModeMap);
		
		return availableOptions;
	}

	/**
	 * Деактивация тарифной опции
	 */
	@WebOperation(
			title = "Деактивация"
		)
	public void deactivate() throws BGException {
		ActionMessage message = new ActionMessage(
				"tariffOptionRoot",
				"list",
				"tariffOptionQuery",
				"Опция деактивирована"
			);
		try {
            // A missing tariffOptionId reaches the service as -1, and any exception becomes the
            // popup error instead of propagating.
            tariffOptionService.contractTariffOptionDeactivate(contractId, req.getInt("tariffOptionId", -1));
        } catch (Exception ex) {
            message.setError("Опция не деактивирована<br>[" + ex.getLocalizedMessage() + "]");
        }

        setResultParam("message", message);
        requestDispatcher("include", "popup_message");
	}

	/**
	 * Отмена тарифной опции
	 */
	@WebOperation(
			title = "Отмена"
		)
	public void delete() throws BGException {
		ActionMessage message = new ActionMessage(
				"tariffOptionRoot",
				"list",
				"tariffOptionQuery",
				"Опция отменена"
			);
		try {
            // Same pattern as deactivate: the service does the work, and a failure only changes
            // the popup text.
            tariffOptionService.contractTariffOptionDelete(contractId, req.getInt("tariffOptionId", -1), true);
        } catch (Exception ex) {
            message.setError("Опция не отменена<br>[" + ex.getLocalizedMessage() + "]");
        }

        setResultParam("message", message);
        requestDispatcher("include", "popup_message");
	}

	/**
	 * Реактивация тарифной опции
	 */
	@WebOperation(
			title = "Реактивация"
		)
	public void reactivate() throws BGException {
		ActionMessage message = new ActionMessage(
				"tariffOptionRoot",
				"list",
				"tariffOptionQuery",
				"Опция реактивирована"
			);
		try {
            // Reactivation follows the same message-and-popup flow as deactivation.
            tariffOptionService.contractTariffOptionReactivate(contractId, req.getInt("tariffOptionId", -1));
        } catch (Exception ex) {
            message.setError("Опция не реактивирована<br>[" + ex.getLocalizedMessage() + "]");
        }

        setResultParam("message", message);
        requestDispatcher("include", "popup_message");
	}

	/**
	 * История тарифных опций
	 */
	@WebOperation(
			title = "История"
		)
	public void history() throws Exception {
		// The history is taken as of the requested date/time, or now when none is given.
		Date date = req.getDateTime("date", new Date());
		setResultParam("tariffOptions", tariffOptionService.contractTariffOptionHistory(contractId, date, true));
		requestDispatcher(moduleName, "tariff_option_history");
	}
	
	// Проверка на оплату опции бонусами
	private boolean isPayBonus(int modeId, int optionId) throws BGException {
		// Modes valid at the current moment are sent to the bonus plugin together with the
		// contract, mode and option ids.
		List<TariffOptionActivateMode> listMode =
			tariffOptionService.tariffOptionActivateModeList(optionId, new Date());
		Map<String, Object> result =
			EventProcessor.getInstance().doCrossComponentQuery(
				"ru.seltevo.bgbilling.plugins.bonus", 0,
				"isPayBonus", contractId, listMode, modeId, optionId
			);
		// The answer is keyed by plugin id; a missing answer counts as false, and Boolean.valueOf
		// yields true only for the text "true" in any case.
		return Boolean.valueOf(String.valueOf(result.getOrDefault("ru.seltevo.bgbilling.plugins.bonus", "false")));
	}

	// Максимальная сумма, которую можно оплатить бонусами
	private BigDecimal bonusSummaMax(BigDecimal modeChargeSumma) throws BGException {
		Map<String, Object> result =
			EventProcessor.getInstance().doCrossComponentQuery(
				"ru.seltevo.bgbilling.plugins.bonus", 0,
				"bonusSummaMax", contractId, 0, modeChargeSumma, false
			);
		// A missing answer gives 0; the value must be numeric text, otherwise the BigDecimal
		// constructor throws NumberFormatException.
		return new BigDecimal(String.valueOf(result.getOrDefault("ru.seltevo.bgbilling.plugins.bonus", "0")));
	}

	// Только бонусами ?
	private boolean isPayOnlyBonus(int modeId, int optionId) throws BGException {
		// Only the option id is checked against the plugin setting; modeId does not affect the
		// result.
		Preferences setup = BGPluginManagerServer.getManager().getPlugin("ru.seltevo.bgbilling.plugins.bonus").getSetup();
		List<String> list = Utils.toList(setup.get("tariffOptionsPaymentOnlyWithBonuses"));
		for (String str : list) {
			// Entries that do not parse become -1 and so never match the positive option ids that
			// activate passes.
			if (Utils.parseInt(str, -1) == optionId) {
				return true;
			}
		}
		return false;
	}
	
	// Переход на модуль бонус
	private void redirectToBonus(int modeId, int optionId) {
		try {
			Preferences setup = BGPluginManagerServer.getManager().getPlugin("ru.seltevo.bgbilling.plugins.bonus").getSetup();
			String uri = setup.get("redirectUrl");
			if(uri==null) {
				uri = context.getRequest().getRequestURI();
			}
			// The forward target is the bonus action's payTariffOption operation, with the option
			// and mode ids appended.
			String url = "/webexecuter?action=Bonus&module=ru.seltevo.bgbilling.plugins.bonus&mid=0&operation=payTariffOption&optionId=" + optionId + "&modeId=" + modeId;
			// A forward content type makes the response a forward to the URL below instead of a
			// rendered page.
			setResultParam("contentType", ActionResultContentType.forward);
			setResultParam("forward", url);
		} catch (Exception e) {
			// A failure here is only printed, so activate still returns without forward parameters
			// or a popup message.
			e.printStackTrace();
		}
	}
}
