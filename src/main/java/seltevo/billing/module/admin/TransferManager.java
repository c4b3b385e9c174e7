/*
 * Static helpers send a Request through the TransferData of the active DBInfo from DBInfoManager
 * and return the reply as a DOM Document, a byte array, a stream, an HTTP data source or a string.
 * Each helper returns null when there is no active database or transfer data, or when the exchange
 * throws. The non-Document replies go through checkValue, which shows the server's error or
 * message field and reports whether the reply is usable. getDocument instead checks a random nonce
 * echoed back by the server, and it runs under a shared lock.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.common.TransferData;

import java.io.InputStream;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.CommonTransferManager;
import ru.seltevo.common.Utils;
import ru.seltevo.common.io.Base64;

/**
 * Обмен запросами с сервером через TransferData активной базы.
 */
public class TransferManager
extends CommonTransferManager
{
    /**
     * Lock taken by every getDocument call, so only one document exchange runs at a time; the
     * other helpers do not take it.
     */
    private static Object mutex = new Object();

    public static Document getDocument(Request cp)
    {
        Document result;
        synchronized (mutex)
        {
            Document document = null;

            // With no active DBInfo or no transfer data, the method returns null without
            // contacting the server.
            DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
            TransferData data = dbInfo != null ? dbInfo.getTransferData() : null;

            if (data != null)
            {
                try
                {
                    // случайная строка, которую сервер должен подтвердить в ответе
                    String nonce = Utils.randomAlphanumeric(24);
                    // The nonce is attached to the request under an attribute name produced by
                    // Utils.swapWords before posting, so the server receives it with the request.
                    cp.setAttribute(Utils.swapWords("GBiBllniSgceert"), nonce);
                    data.postData(cp);
                    document = data.getDocument();
                    if (document != null)
                    {
                        // A reply that fails checkAnswer against this nonce is discarded: the
                        // caller gets null and an error dialog is shown.
                        if (!checkAnswer(document, nonce))
                        {
                            document = null;
                            ClientUtils.showErrorMessageDialog(Utils.swapWords("Ошибка авторизации"));
                        }
                    }
                    else
                    {
                        // A missing document is turned into an exception so the catch below shows
                        // it in a dialog; the result then stays null.
                        throw new RuntimeException("Ошибка соединения с сервером");
                    }
                }
                catch (Exception ex)
                {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
            result = document;
        }
        return result;
    }

    public static byte[] getBytes(Request cp)
    {
        byte[] result = null;
        DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
        TransferData data = dbInfo != null ? dbInfo.getTransferData() : null;
        if (data != null)
        {
            try
            {
                data.postData(cp);
                // checkValue shows any server error or message, but its result is ignored here, so
                // the bytes are returned even when an error was reported.
                checkValue(data);
                result = data.getBytes();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static InputStream getInputStream(Request cp)
    {
        InputStream result = null;
        DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
        TransferData data = dbInfo != null ? dbInfo.getTransferData() : null;
        if (data != null)
        {
            try
            {
                // The stream is opened before the server fields are checked; any error is shown,
                // but the stream is still returned.
                result = data.getInputStream(cp);
                checkValue(data);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static TransferData.HTTPDataSource getDataSource(Request cp)
    {
        TransferData.HTTPDataSource result = null;
        DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
        TransferData data = dbInfo != null ? dbInfo.getTransferData() : null;
        if (data != null)
        {
            try
            {
                result = data.getDataSource(cp);
                checkValue(data);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String getString(Request cp)
    {
        String result = null;
        DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
        TransferData data = dbInfo != null ? dbInfo.getTransferData() : null;
        if (data != null)
        {
            try
            {
                // Server error and message fields are shown by checkValue; on an error no text
                // is returned.
                data.postData(cp);
                if (checkValue(data))
                {
                    result = data.getString();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns false only when the error field is non-empty. A non-blank message is shown in an
     * information dialog and still counts as success, and when neither field is set the reply is
     * accepted without a dialog.
     */
    public static boolean checkValue(TransferData data)
    {
        boolean result = false;
        String error = data.getError();
        String message = data.getMessage();
        if (!Utils.isEmptyString(error))
        {
            try
            {
                // The field is decoded from Base64 as UTF-8; if decoding throws, the raw text is
                // shown instead.
                error = Base64.decode(error, "UTF-8");
            }
            catch (Exception ex)
            {}
            ClientUtils.showErrorMessageDialog(error);
        }
        else if (!Utils.isBlankString(message))
        {
            try
            {
                message = Base64.decode(message, "UTF-8");
            }
            catch (Exception ex)
            {}
            ClientUtils.showMessageDialog(message);
            result = true;
        }
        else
        {
            result = true;
        }
        return result;
    }
}
