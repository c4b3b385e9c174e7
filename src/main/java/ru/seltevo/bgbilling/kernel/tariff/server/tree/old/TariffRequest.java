package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.TimeUtils;

/**
 * Данные для обработки в дереве тарифа.
 * 
 * Данные хранятся в виде пар ключ-значение. Ключ это всегда строка. Значения могут быть любых
 * типов.
 * 
 * 
 */
public final class TariffRequest
{
    /**
     * Высшая степень значимости найденного правила. Инициализируется значением -1, после чего может быть увеличено до
     * значения не менее 0.
     */
    private int _relevance = -1;

    /**
     * Флаг, означающий, что правило уже было применено к данным.
     */
    private boolean _accepted = false;

    /**
     * A plain field; nothing in this class reads it.
     */
    private int                     mtreeId;

    /**
     * Таблица входных данных.
     */
    private final HashMap<String, Object>   _requestParams  = new HashMap<String, Object>();

    /**
     * Таблица полученных данных.
     */
    private final HashMap<String, Object>   _responseParams = new HashMap<String, Object>();

    /**
     * История происходивших вычислений.
     */
    private final StringBuilder             _history        = new StringBuilder();

    /**
     * Описание ошибок.
     */
    private final StringBuilder             _errors         = new StringBuilder();

    /**
     * Устанавливает в true, то есть считается, что правило применено.
     */
    public void setAccepted()
    {
        _accepted = true;
    }

    /**
     * Устанавливает в false, то есть считается, что правило еще неприменено.
     */
    public void setNoAccepted()
    {
        // The tree nodes call this before asking their children, so that wasAccepted afterwards
        // shows only the result of those children.
        _accepted = false;
    }

    /**
     * Очищает все результирующие вычисления.
     */
    public void clearResponse()
    {
        // Clears the response map only. The accepted flag, relevance, history and errors are kept.
        _responseParams.clear();
    }

    /**
     * Возвращает true, если правило уже применено.
     * 
     * @return true, если правило уже применено.
     */
    public boolean wasAccepted()
    {
        return _accepted;
    }

    /**
     * Возвращает степень значимости найденного правила.
     * 
     * @return степень значимости найденного правила.
     */
    public int getRelevance()
    {
        return _relevance;
    }

    /**
     * Устанавливает степень значимости найденного правила.
     * 
     * @param relevance степень значимости найденного правила.
     */
    public void setRelevance(int relevance)
    {
        // Relevance only ever rises. A lower value is ignored, so the highest one seen stays.
        if (relevance > _relevance)
        {
            _relevance = relevance;
        }
    }

    /**
     * Устанавливает значение входных данных для ключа.
     * 
     * @param name ключ.
     * @param value установленное значение.
     */
    public void setRequestParam(String name, Object value)
    {
        _requestParams.put(name, value);
    }

    /**
     * Возвращает значение входных данных для указанного ключа.
     * 
     * @param name ключ.
     * @return значение.
     */
    public Object getRequestParam(String name)
    {
        return _requestParams.get(name);
    }

    /**
     * Удаляет ключ и его значение из хранилища входных данных.
     * 
     * @param name ключ.
     */
    public void dropRequestParam(String name)
    {
        _requestParams.remove(name);
    }

    /**
     * Устанавливает значение для ключа в хранилище результирующих данных.
     * 
     * @param name ключ.
     * @param value значение.
     */
    public void setResponseParam(String name, Object value)
    {
        _responseParams.put(name, value);
    }

    /**
     * Удаляет ключ и его значение из хранилища результирующих данных.
     * 
     * @param name ключ.
     */
    public void dropResponseParam(String name)
    {
        _responseParams.remove(name);
    }

    /**
     * Возвращает значение из хранилища результирующих данных для указанного ключа.
     * 
     * @param name ключ.
     * @return значение.
     */
    public Object getResponseParam(String name)
    {
        return _responseParams.get(name);
    }

    /**
     * Добавляет описание ошибок к уже имеющимся.
     * 
     * @param message добавляемое описание.
     */
    public void addError(String message)
    {
        if (_errors.length() != 0)
        {
            // Messages are joined by " ;", with no separator before the first one.
            _errors.append(" ;");
        }
        _errors.append(message);
    }

    /**
     * Возвращает описание возникших ошибок.
     * 
     * @return описание возникших ошибок.
     */
    public String getErrors()
    {
        return _errors.toString();
    }

    /**
     * Возвращает строковое представление всех данных.
     * 
     * @return строковое представление всех данных.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("accepted => ");
        sb.append(String.valueOf(_accepted));
        sb.append(" ");

        sb.append("relevance => ");
        sb.append(String.valueOf(_relevance));
        sb.append(" ");

        sb.append("REQ: ");
        addHash(sb, _requestParams);

        sb.append("RESP: ");
        addHash(sb, _responseParams);

        sb.append("HIST: ");
        sb.append(_history);

        return sb.toString();
    }

    /**
     * Добавляет информационную строку в историю вычислений.
     * 
     * @param msg добавляемая в историю вычислений строка.
     */
    public void addHistoryMsg(String msg)
    {
        _history.append(msg);
    }

    /**
     * Очищает историю вычислений.
     */
    public void clearHistory()
    {
        // Empties the history buffer, which is then reused.
        _history.delete(0, _history.length());
    }

    private void addHash(StringBuilder sb, Map<String, Object> hash)
    {
        // Map entries are printed in HashMap iteration order, which is unspecified. Calendar
        // values are formatted as dates and null shows as "NULL".
        for (String key : hash.keySet())
        {
            sb.append(key);
            sb.append(" => ");
            Object value = hash.get(key);

            if (value instanceof Calendar)
            {
                sb.append(TimeUtils.format(((Calendar)value).getTime(), "dd.MM.yyyy HH:mm:ss"));
            }
            else if (value != null)
            {
                sb.append(value.toString());
            }
            else
            {
                sb.append("NULL");
            }

            sb.append(" ");
        }
    }

    public int getMtreeId()
    {
        return mtreeId;
    }

    public void setMtreeId(int mtreeId)
    {
        this.mtreeId = mtreeId;
    }
}
