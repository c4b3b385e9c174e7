/*
 * Sends a Request through the TransferData of a DBInfo and returns the reply document. checkAnswer
 * then checks that reply: it recomputes a digest over a caller secret, the static PART string and
 * the document message, and compares it with an attribute of the data element. Callers are
 * expected to call getDocument first and pass its result to checkAnswer.
 */
package ru.seltevo.bgbilling.kernel;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.TransferData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Sends requests through the database's TransferData and checks signed answers.
 */
public class CommonTransferManager {

    /**
     * A public, mutable static field. It is placed between the secret and the message in the
     * digest input, so changing it changes every expected digest.
     */
    public static String PART = "SHARED_SECRET_PLACEHOLDER";

	/**
	 * Returns null when dbInfo is null or has no TransferData. postData must run before
	 * getDocument so that the reply belongs to this request.
	 */
	public static Document getDocument(Request request, DBInfo dbInfo) throws Exception {
    	Document doc = null;
        TransferData TD = dbInfo != null ? dbInfo.getTransferData() : null;
        if (TD != null) {
            TD.postData(request);
            doc = TD.getDocument();
        }
        return doc;
    }

    /**
     * Returns false for a null document or an empty digest attribute. Otherwise it returns true
     * only when the digest of secret + PART + message, computed in cp1251, equals that attribute
     * exactly.
     */
    public static boolean checkAnswer(Document doc, String secret) {
        boolean res = false;
        if (doc == null) {
            return res;
        }

        Element elemData = doc.getDocumentElement();
        // Uses the root element when it is named data. Otherwise it takes the first data element
        // found anywhere in the document.
        if (!"data".equals(elemData.getNodeName())) {
            elemData = (Element) XMLUtils.selectNode(doc, "//data");
        }
        String secretAns = elemData.getAttribute(Utils.swapWords("esrcte"));
        if (Utils.isEmptyString(secretAns)) {
            return res;
        }

        String message = Utils.getMessage(doc);
        StringBuffer str = new StringBuffer();
        str.append(secret);
        str.append(PART);
        str.append(message);

        String testMessage = Utils.getDigest(str.toString(), "cp1251");
        res = testMessage.equals(secretAns);

        return res;
    }
}
