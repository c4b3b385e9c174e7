/*
 * Calls the server's CertificateService through AdminClient and builds the PKCS12 input locally
 * with the JDK's keytool. The steps run in order on one keystore: absent, created once, empty,
 * filled from the PKCS12 key, read back as certificate and key, then emptied. The finally block
 * deletes both files, so the next run again starts with no keystore.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.AliasEntry;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.CertificateHolder;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.service.CertificateService;
import ru.seltevo.test.AdminClient;

/**
 * The server's keystore - made, a key with its certificate added from a PKCS12 file, read back and removed.
 */
public class CertificateServiceTest
{
    @Test
    public void keystoreTakesKeyFromP12()
        throws Exception
    {
        CertificateService service = AdminClient.port(CertificateService.class);
        // This file is deleted in the finally block, so that checkKeystore finds no keystore again
        // on the next run.
        Path keystore = Paths.get("home", "data", "keystore.p12");
        Path p12 = Files.createTempFile("test", ".p12");
        // Only a unique unused name is wanted here. keytool must create the PKCS12 file itself,
        // because an existing empty file is not a keystore it can open.
        Files.delete(p12);
        try
        {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "billing",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=billing.localhost", "-validity", "30", "-storetype", "PKCS12", "-keystore", p12.toString(),
                "-storepass", "p12pass", "-keypass", "p12pass").redirectErrorStream(true).start();
            // Errors are merged into standard output, so a failing keytool's message becomes the
            // assertion message.
            assertEquals(0, keytool.waitFor(), new String(keytool.getInputStream().readAllBytes()));

            assertFalse(service.checkKeystore());
            assertTrue(service.createKeystore());
            assertFalse(service.createKeystore());
            assertTrue(service.aliasEntryList().isEmpty());

            service.certificateSetP12(Base64.getEncoder().encodeToString(Files.readAllBytes(p12)), "p12pass");
            List<AliasEntry> entries = service.aliasEntryList();
            assertEquals(1, entries.size());
            assertEquals("billing", entries.get(0).getAlias());
            assertEquals(AliasEntry.EntryType.KEY, entries.get(0).getEntryType());

            // Index 0 is read as the alias's first certificate. It is rebuilt from its encoded
            // bytes with a factory of the reported type, so the subject given to keytool can be
            // checked.
            CertificateHolder holder = service.certificateGet("billing", 0);
            X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance(holder.getType()).generateCertificate(new ByteArrayInputStream(holder.getEncoded()));
            assertEquals("CN=billing.localhost", certificate.getSubjectX500Principal().getName());
            assertTrue(Base64.getDecoder().decode(service.keyGet("billing")).length > 0);

            service.aliasEntryDelete("billing");
            assertTrue(service.aliasEntryList().isEmpty());
            // The CA list does not come from this keystore, since it stays non-empty after the
            // keystore's only entry is deleted.
            assertFalse(service.caCertList().isEmpty());
        }
        finally
        {
            Files.deleteIfExists(keystore);
            Files.deleteIfExists(p12);
        }
    }
}
