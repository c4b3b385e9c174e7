package ru.seltevo.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

import ru.seltevo.common.Utils;

public class PKCS7 {

    /**
     * Декодирует сообщение, проверят подпись с помощью BC
     *
     * @param input InputStream с PKCS7(CMS) сообщением в формате PEM
     * @param certificate InputStream с сертификатом (PEM или DER),
     *  относительно которого проверяется подпись
     * @return распакованное сообщение
     * @throws SignatureException если проверка подписи не прошла
     * @throws IOException если ошибка парсинга
     */
    public static byte[] decode(InputStream input, InputStream certificate)
            throws SignatureException, IOException {

        CMSSignedData cms = null;
        try {
            // Reads only the first PEM block; its decoded body is the DER CMS structure.
            PemReader pr = new PemReader(new InputStreamReader(input));
            PemObject po = pr.readPemObject();
            cms = new CMSSignedData(po.getContent());
        } catch (CMSException e) {
            throw new IOException("error parse CMS signed data", e);
        }

        // The message must carry its content. It is extracted before verification but returned
        // only if every signer passes.
        byte[] content = (byte[]) cms.getSignedContent().getContent();

        try {
            // CertificateFactory accepts both PEM and DER input.
            X509Certificate signerCertificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(certificate);

            Collection<SignerInformation> signers = cms.getSignerInfos().getSigners();
            // An empty signer set is rejected, so data without signatures never passes.
            if (signers.isEmpty()) {
                throw new SignatureException("no signers found");
            }

            // Every signer must verify against the one given certificate. A single failing signer
            // rejects the whole message.
            for (SignerInformation signer : signers) {
                // Provider "BC" must be registered in Security, as main does. Otherwise build
                // throws, and the error surfaces as SignatureException.
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signerCertificate))) {
                    throw new SignatureException("verification signature failed");
                }
            }
        } catch (Exception e) {
            // Any failure, including a certificate that does not parse, becomes
            // SignatureException. Only the cause tells them apart.
            throw new SignatureException("error verification signature", e);
        }

        return content;
    }


    /**
     * Не реализовано, всегда возвращает null.
     * @param input
     * @param certificate
     * @return
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static String _sun_decode(InputStream input, InputStream certificate)
            throws IOException, GeneralSecurityException {
        return null;
    }

    /**
     * Проверяет цифровую подпись с помощью внешней утилиты openssl
     * @param input InputStream с PKCS7(CMS) сообщением
     * @param certificate InputStream с сертификатом сторгового поставщика,
     *  относительно которого будет проверяться подпись
     * @return результат проверки (из stdout)
     * @throws IOException
     * @throws InterruptedException
     */
    protected static String _openssl_decode(InputStream input, InputStream certificate)
            throws IOException, InterruptedException {
        // The certificate is written to a temp file because openssl reads it by path.
        File certFile = File.createTempFile("bgbilling",String.valueOf(System.currentTimeMillis()));

        // стянуть сертификат

        OutputStream out = new FileOutputStream(certFile);
        Utils.flush( certificate, out );

        out.close();

        // The same file serves as -certfile and -CAfile, so the given certificate is both signer
        // and trust anchor. -nointern ignores certificates inside the message.
        String cmdstring = "/usr/bin/openssl smime -verify -inform PEM -nointern -certfile"
                + " " + certFile.getAbsolutePath() + ""
                + " -CAfile " + certFile.getAbsolutePath();
        Process cmd = Runtime.getRuntime().exec(cmdstring);

        // передать данные
        OutputStream outStream = cmd.getOutputStream();

        Utils.flush(input, outStream);
        // Closing stdin gives openssl end of input. Without it the process waits and waitFor never
        // returns.
        outStream.close();

        // дождаться ответа
        cmd.waitFor();

        // The result is only what openssl writes to stdout; the exit status is not checked.
        InputStream in = cmd.getInputStream();

        String output = new String(Utils.readByBlock(in));
        in.close();

        // закрыть все
        cmd.destroy();

        return output;
    }

    public static void main(String[] args) throws Exception {

        // decode selects provider "BC", so it must be registered before the calls below.
        Security.addProvider(new BouncyCastleProvider());

        System.out.println( "sun:\t" + PKCS7._sun_decode(
                new FileInputStream("/home/developer/projects/yandex/request4.txt"),
                new FileInputStream("/home/developer/projects/yandex/payment_center_2014.pem")));


        System.out.println( "opnssl:\t" + PKCS7._openssl_decode(
                new FileInputStream("/home/developer/projects/yandex/request4.txt"),
                new FileInputStream("/home/developer/projects/yandex/payment_center_2014.pem")));



        System.out.println( "bc:\t" + new String( PKCS7.decode(
                new FileInputStream("/home/developer/projects/yandex/request4.txt"),
                new FileInputStream("/home/developer/projects/yandex/payment_center_2014.pem")
        ), "UTF-8" ));
    }
}
