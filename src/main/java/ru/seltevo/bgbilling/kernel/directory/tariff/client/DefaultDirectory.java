package ru.seltevo.bgbilling.kernel.directory.tariff.client;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.common.TransferData;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.common.model.IdTitle;

/**
 *         Заготовка для реализации справочников
 */
public abstract class DefaultDirectory
        implements Directory {

    private String name = "";
    private TransferData transferData;
    // список значений справочника
    protected List<IdTitle> items = new ArrayList<IdTitle>();

    /**
     * Инициализация справочника
     *
     * @param moduleId - идентификатор модуля
     */
    @Override
    public void init(final int moduleId) {
        DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
        // With no active database info the transfer object stays null, so later requests fail and
        // return null.
        transferData = dbInfo != null ? dbInfo.getTransferData() : null;
        // The list is cleared before loading so a repeated init does not keep old entries.
        items.clear();
        loadDir(moduleId);
    }

    /**
     * Возвращает значение справочника по коду
     *
     * @param code – код значения
     * @return значение справочника, описанное строкой
     */
    @Override
    public String getValue(int code) {
        String result = null;
        // Returns null when no item has this code.
        IdTitle idTitle = getItem(code);
        if (idTitle != null) {
            result = idTitle.getTitle();
        }
        return result;
    }

    @Override
    public void renameValue(int code, final String newName) {
        IdTitle idTitle = getItem(code);
        if (idTitle != null) {
            // Only the cached title changes; nothing is sent to the server.
            idTitle.setTitle(newName);
        }
    }

    @Override
    public List<IdTitle> getItems() {
        // The live list is returned, so changes by the caller affect this directory.
        return items;
    }

    /**
     * Поиск значения по коду
     *
     * @param code - код значения
     * @return объект IdTitle или null, если не нашлось по коду
     */
    protected IdTitle getItem(int code) {
        IdTitle result = null;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            IdTitle idTitle = items.get(i);
            // Linear search that returns the first match, so with duplicate ids later items are
            // never found.
            if (idTitle.getId() == code) {
                result = idTitle;
                break;
            }
        }
        return result;
    }

    /**
     * удаление значения из кэша по коду
     *
     * @param code - код значения
     * @return true, если удалось удалить, false – не нашлось элемента по коду
     */
    protected boolean deleteByCode(int code) {
        boolean result = false;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            IdTitle di = items.get(i);
            if (di.getId() == code) {
                // Removes only the first matching item and stops, so the index shift after removal
                // does not matter.
                items.remove(i);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Возвращает наименование справочника
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Задает наименование справочника
     *
     * @param value – наименование справочника
     */
    @Override
    public void setName(String value) {
        name = value;
    }

    /**
     * Выполняет запрос и загружает XML результат в объект Document.
     *
     * @param request - запрос к серверу
     * @return полученный от сервера XML-документ
     */
    protected Document getDoc(Request request) {
        Document doc = null;
        try {
            // Any failure, including a missing transfer object, is swallowed and the method
            // returns null, so callers must handle null.
            transferData.postData(request);
            doc = transferData.getDocument();
        } catch (Exception ignored) {
        }
        return doc;
    }

    protected String getString(Request request) {
        String doc = null;
        try {
            transferData.postData(request);
            // Like getDoc, every error is swallowed and null is returned.
            doc = transferData.getString();
        } catch (Exception ignored) {
        }
        return doc;
    }

    @Override
    public int getCode(final String value) {
        // Returns -1 when no title matches; equal titles resolve to the first item.
        int result = -1;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            IdTitle idTitle = items.get(i);
            // An item with a null title throws here, while a null value just matches nothing.
            if (idTitle.getTitle().equals(value)) {
                result = idTitle.getId();
                break;
            }
        }
        return result;
    }

    /**
     * Загрузка справочника
     *
     * @param moduleId - идентификатор модуля
     */
    protected abstract void loadDir(int moduleId);

}
