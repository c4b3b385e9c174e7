package ru.seltevo.bgbilling.kernel.dynamic.client;

import java.util.Base64;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicSourceData;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;

/**
 * Загрузчик классов, байткод которых получается с сервера через DynamicCodeService.
 */
public class ClientDynLoader extends ClassLoader{

	/** сервис для получения байткода классов */ 
	private DynamicCodeService dynamicCodeService;
	
	/** префикс пакета, классы которого загружаются через сервис */
	private String packName;
	
	/**
	 * Parent is the current thread's context loader, so classes outside packName resolve as they
	 * do for the caller.
	 */
	public ClientDynLoader(ClientContext clientContext, String packName) {
		// родителем назначаем контекстный класслоадер текущего потока
		super(Thread.currentThread().getContextClassLoader());

		this.dynamicCodeService = clientContext.getPort(DynamicCodeService.class);
		this.packName = packName;
	}

	/**
	 * Переопределяем, создание класса.
	 */
	public Class<?> findClass(String name) throws ClassNotFoundException {
		// Any failure, including bad Base64 or a defineClass error, becomes ClassNotFoundException
		// with only the name, losing the cause.
		try{
			// получаем данные класса по имени
			DynamicSourceData dynamicSourceData = dynamicCodeService.getSourceData(name);
			// декодируем байткод
			Base64.Decoder base64Decoder = Base64.getDecoder();
			byte[] classData = base64Decoder.decode(dynamicSourceData.getBase64Bytes());
			
			// define the class
			return defineClass(dynamicSourceData.getClassName(), classData,
					0, classData.length);
		}catch(Exception ex){
			throw new ClassNotFoundException(name);
		}
	}
	
	/**
	 * Переопределяем, загрузка класса: классы из пакета packName берем у сервиса, остальные - у родителя.
	 */
	public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException{
		Class<?> result = null;

		// если класс из нашего пакета - получаем его через сервис,
		// иначе загружаем обычным образом
		if(name.startsWith(packName)){
			result = findClass(name);
			if(resolve)
				resolveClass(result);
		} else
			result = super.loadClass(name, resolve);

		return result;
	}
}
