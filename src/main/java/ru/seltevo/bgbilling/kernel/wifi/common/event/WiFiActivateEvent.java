/*
 * Carries portal parameters to a module through the event queue. The module answers by setting an
 * error, a payment link or a success message on the same object.
 */
package ru.seltevo.bgbilling.kernel.wifi.common.event;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.event.ErrorReturnableEvent;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;

/**
 * Запрос активации WiFi-доступа: параметры со страницы портала уходят модулю, ответ несёт ошибку,
 * ссылку на оплату или сообщение об успехе.
 */
public class WiFiActivateEvent
	extends QueueEvent
	implements ErrorReturnableEvent
{
	/**
	 * Starts empty, so a null map passed to the constructor still leaves getParams non-null.
	 */
	private Map<String, String> params = new HashMap<>();
	private String error;
	private String payUrl;
	private String successMessage;

	protected WiFiActivateEvent()
	{}

	public WiFiActivateEvent( int moduleId, Map<String, String> params )
	{
		super( moduleId, 0, 0 );
		if( params != null )
		{
			// The caller's map is kept, not copied, so later changes to it show through getParams.
			this.params = params;
		}
	}

	public Map<String, String> getParams()
	{
		return params;
	}

	@Override
	public String getError()
	{
		return error;
	}

	@Override
	public void setError( String error )
	{
		this.error = error;
	}

	public String getPayUrl()
	{
		return payUrl;
	}

	public void setPayUrl( String payUrl )
	{
		this.payUrl = payUrl;
	}

	public String getSuccessMessage()
	{
		return successMessage;
	}

	public void setSuccessMessage( String successMessage )
	{
		this.successMessage = successMessage;
	}
}
