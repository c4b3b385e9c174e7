/*
 * Applies a MailConfig to an outgoing MailData. A CUSTOM subject mode replaces the mail's subject.
 * A non-blank pattern, picked by the pattern mode, wraps the existing "text" body part by putting
 * that part's content wherever {{BODY}} appears. A null config leaves the mail untouched.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.handler;

import java.util.regex.Matcher;

import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeBodyPart;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.kernel.admin.mail.common.handler.MailConfigAbstractHandler;
import ru.seltevo.bgbilling.kernel.admin.mail.common.handler.MailConfigHandler;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;
import ru.seltevo.common.Utils;

public class MailConfigDefaultHandler extends MailConfigAbstractHandler implements MailConfigHandler {

    @Override
    public void applyMailConfig(MailData mailData, MailConfig mailConfig) throws BGException {
        if (mailConfig != null) {
            // Only CUSTOM mode overrides the subject, and the custom value is copied as is, even
            // if it is null or blank. Other modes keep the subject already set on the mail.
            if (mailConfig.getSubjectMode() == MailConfig.SubjectMode.CUSTOM) {
                mailData.setSubject(mailConfig.getSubjectCustom());
            }

            // patternData stays null if the mode is neither DEFAULT nor CUSTOM or the chosen
            // pattern is blank, and then the body is not touched.
            String patternData = null;
            if (mailConfig.getPatternMode() == MailConfig.PatternMode.DEFAULT) {
                if (Utils.notBlankString(mailConfig.getPatternDefault())) {
                    patternData = mailConfig.getPatternDefault();
                }
            } else if (mailConfig.getPatternMode() == MailConfig.PatternMode.CUSTOM) {
                if (Utils.notBlankString(mailConfig.getPatternCustom())) {
                    patternData = mailConfig.getPatternCustom();
                }
            }

            if (patternData != null) {
                MimeBodyPart mimeBodyPart = mailData.getMimeBodyPart("text");
                if (mimeBodyPart != null) {
                    try {
                        // quoteReplacement keeps any $ or \ in the body literal; without it a body
                        // containing "$5" would be read as a group reference. With pattern
                        // "<p>{{BODY}}</p>" and body "Hi", the result is "<p>Hi</p>". The subtype
                        // of the part's current content type is kept (html for text/html), and the
                        // charset becomes UTF-8.
                        mimeBodyPart.setText(patternData.replaceAll("\\{\\{BODY\\}\\}", Matcher.quoteReplacement(String.valueOf(mimeBodyPart.getContent())))
                                , "UTF-8", new ContentType(mimeBodyPart.getContentType()).getSubType());
                    } catch (Exception ex) {
                        // Any failure here, such as reading the content or parsing the content
                        // type, is only logged, so the mail keeps its original body.
                        LogManager.getLogger().error(ex);
                    }
                }
            }
        }
    }
}
