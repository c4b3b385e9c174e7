package ru.seltevo.bgbilling.kernel.base.phone.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.soap.MTOM;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;

@WebService
@MTOM( enabled = true )
public interface RangeMapService
{
    /**
     * Возвращает список всех карт диапазонов.
     */
    List<RangeMap> rangeMapList( final String mask )
        throws BGException;

    /**
     * Возвращает карту диапазонов по идентификатору.
     */
    RangeMap rangeMapGet( final int id )
        throws BGException;

    /**
     * Создает карту диапазонов с переданными идентификатором и названием, а также обновляет существующую.
     */
    void rangeMapUpdate( final RangeMap rangeMap )
        throws BGException;

    /**
     * Удаление карты диапазонов.
     */
    void rangeMapDelete( final int id )
        throws BGException;

    /**
     * Возвращает все диапазоны карты.
     */
    List<RangeMapItem> rangeMapItemList( final int rangeMapId, final Date date )
        throws BGException;

    /**
     * Обновляет / добавляет диапазон в существующую карту.
     */
    int rangeMapItemUpdate( final int rangeMapId, final RangeMapItem item )
        throws BGException;

    /**
     * Удаляет диапазон.
     */
    void rangeMapItemDelete( final int rangeMapId, final int id )
        throws BGException;

    /**
     * Производит импорт данных в карту диапазонов.
     */
    void rangeMapImport( final int id, boolean verbose, final String separators, final String data )
        throws BGException;

    /**
     * Выполняет экспорт данных из карты диапазонов.
     */
    void rangeMapExport( final int id, final String separators, @XmlMimeType( "application/octet-stream" )
    final Holder<DataHandler> data )
        throws BGException;

}
