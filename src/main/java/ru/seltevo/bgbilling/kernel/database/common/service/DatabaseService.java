package ru.seltevo.bgbilling.kernel.database.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Сервис для получения данных из таблиц базы данных.
 *
 */
@WebService
public interface DatabaseService
{
    /**
     * Возвращает список модулей, у которых установлен плагин.
     */
    @WebMethod
    public List<String> getModulePluginList() throws BGException;
    
    /**
     * Возвращает список с названиями таблиц.
     * 
     * @param moduleId - идентификатор модуля.
     * @param tableNameMask - маска для поиска в названии таблиц.
     * @param sort - порядок сортировки вывода.
     * @param page - страница списка.
     * 
     * @return найденные названия таблиц
     */
    @WebMethod
    public SearchResult<String> searchTableNames(
            @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "tableNameMask") String tableNameMask,
            @WebParam(name = "sort") String[] sort,
            @WebParam(name = "page") Page page)
            throws Exception;

    /**
     * Возвращает информацию о таблице.
     *
     * @param tableName - полное имя таблицы
     */
    @WebMethod
    public List<String> getTableInfo(
            @WebParam(name = "tableName") String tableName)
            throws Exception;

    /**
     * Возвращает данные записи таблицы.
     * @param tableName - полное имя таблицы
     * @param recordIndex - индекс записи
     * @return данные найденной записи
     */
    @WebMethod
    public List<String> getTableDataRecord(
            @WebParam(name = "tableName") String tableName, 
            @WebParam(name = "recordIndex") int recordIndex)
            throws Exception;

    /**
     * Возвращает заголовки таблицы.
     * @param tableName - полное имя таблицы
     */
    @WebMethod
    public List<String> getTableDataHeaders(
            @WebParam(name = "tableName") String tableName)
            throws Exception;

    /**
     * Возвращает данные таблицы.
     * @param tableName - полное имя таблицы
     * @param page - страница списка
     */
    @WebMethod
    public List<String> getTableData(
            @WebParam(name = "tableName") String tableName,
            @WebParam(name = "page") Page page)
            throws Exception;

    /**
     * Удаляет таблицы.
     * @param tableNames - имена удаляемых таблиц
     */
    @WebMethod
    public void dropTables(
            @WebParam(name = "tableNames") List<String> tableNames)
            throws Exception;
}
