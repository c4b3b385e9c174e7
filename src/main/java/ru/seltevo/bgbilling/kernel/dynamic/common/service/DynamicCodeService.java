package ru.seltevo.bgbilling.kernel.dynamic.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.soap.MTOM;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicSourceData;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.RunMessage;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * MTOM is enabled so the binary payload of getDynJar can travel as an attachment instead of inline
 * base64 text.
 */
@WebService
@MTOM(enabled=true)
public interface DynamicCodeService
{
    /**
     * The Java parameter is named resourceName, but on the wire it is sent as "className", so
     * clients must use that element name.
     */
    @WebMethod
    public void updateSource(
    		@WebParam(name="className") String resourceName,
    		@WebParam(name="source") String source)
    	throws BGException;

    /**
     * Вернёт исходный код скомпилированного класса.
     *
     * @param resourceName имя класса
     * @throws BGException если не удалось найти или прочесть путь к файлу с исходным кодом
     *                     класса.
     */
    @WebMethod
    public String getSource(
    		@WebParam(name="className") String resourceName)
    	throws BGException;

    @WebMethod
    public DynamicSourceData getSourceData(@WebParam(name="className") String resourceName)
    	throws Exception;

    @WebMethod
    public List<DynamicClass> getDynamicClasses()
    	throws Exception;

	@WebMethod
	public CompilationResult recompileAll()
		throws Exception;

    /**
     * Вернёт список имен классов, наследующих в том числе транзитивно интерфейс <code>interfaceClassName</code>
     * @param interfaceClassName полное имя класса интерфейса
     */
    @WebMethod
    public List<String> getClassNamesByInterface(String interfaceClassName)
		throws BGException;

	public List<DynamicClass> getDynamicClassesByInterface(String interfaceClassName)
		throws BGException, BGMessageException;

	@WebMethod
    public CompilationResult compile(String resourceName)
    	throws BGException;

    /**
     * Varargs arrive as an array; the DeleteClasses wrapper carries them as a nillable "arg0"
     * element.
     */
    @WebMethod
    public CompilationResult deleteClasses(String ... qualNames)
    	throws Exception;

    @WebMethod
    public CompilationResult deleteFiles(String ... qualNames)
    	throws BGException;

    @WebMethod
    public String generateCode(
    		GeneratorOptions options)
    	throws BGException;

    /**
     * Метод, предназначеный для поиска динамического класса по имени.
     *
     * @param className имя класса
     */
    @WebMethod
    public boolean isClassExists( String className )
    	throws BGException;

    /**
     * Запускает метод <code>public void run( String[] args )</code> динамического
     * класса.
     *
     * @param className имя класса
     * @param args аргументы метода <code>run</code>
     * @return результат выполнения метода в виде списка сообщений (инфо, варнинг или ошибка)
     */
    @WebMethod
    public List<RunMessage> run( String className,
			 String[] args )
		throws BGException;

	/**
	 * The result comes back through an OUT Holder rather than a return value, so the method itself
	 * is void and the caller reads data.value after the call.
	 */
	@WebMethod
	void getDynJar(
				@WebParam(name="common") boolean common,
				@WebParam(name="data", mode=WebParam.Mode.OUT) @XmlMimeType("application/octet-stream") Holder<DataHandler> data
				)
		throws BGException;

	@WebMethod
	void updateTemplate(
				@WebParam(name="template")
				CustomTemplate template )
		throws BGException;

	@WebMethod
	public CustomTemplate getTemplateById( @WebParam(name="id") int id )
		throws BGException;

	@WebMethod
	public SearchResult<CustomTemplate> getTemplateList(
		@WebParam(name="page") Page page )
		throws BGException;

	/**
	 * Удаляет шаблон и все его атрибуты
	 * @param id код шаблона
	 */
	@WebMethod
	public void deleteTepmlate(
		@WebParam(name="id") int id )
		throws BGException;
}
