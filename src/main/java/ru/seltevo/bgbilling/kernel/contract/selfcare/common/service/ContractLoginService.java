package ru.seltevo.bgbilling.kernel.contract.selfcare.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.model.MapHolder;

/**
 * Сервис для регистрации в журнале входа фактов входа в кабинет.
 */
@WebService
public interface ContractLoginService {

	/**
	 * Добавление записи о входе в учетные записи / попытке входа в учетные записи по контракту.
	 *
	 * @param contractId административный ключ контракта (адресат)
	 * @param success true - сеанс был установлен, false - попытка входа не удачная
	 * @param remoteAddress IP-адресс, с которого сделан вход
	 * @param sessionId идентификатор сессии (при успешном входе)
	 * @param user идентификатор пользователя (при не удачном входе)
	 * @param type тип авторизации
	 * @param data данные о логине и/или пароле (при не удачном входе)
	 */
	void contractLoginLogAdd(@WebParam(name = "contractId") int contractId, @WebParam(name = "success") boolean success, @WebParam(name = "remoteAddress") String remoteAddress, @WebParam(name = "sessionId") String sessionId, @WebParam(name = "username") String user, @WebParam(name = "type") String type, @WebParam(name = "data") String data) throws Exception, BGMessageException, BGIllegalArgumentException;

	/**
	 * Вызов события ContractWebLoginEvent.
	 *
	 * @param contractId административный ключ контракта (адресат)
	 * @param params параметры события
	 */
	void contractLoginEvent(@WebParam(name = "contractId") int contractId, @WebParam(name = "params") MapHolder<String, String> params)  throws BGException, BGMessageException, BGIllegalArgumentException;
}
