/*
 * Writes the licence file, then calls init, licenseDataList, currentLicenseList and
 * licenseDataLoad in turn. The finally block deletes the file whatever fails.
 */
package ru.seltevo.bgbilling.kernel.admin.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseDataDTO;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.Storage;
import ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService;
import ru.seltevo.common.Utils;
import ru.seltevo.test.AdminClient;

/**
 * The licence screen's service. A licence file is listed with its hash but does not validate (no key ships), so no
 * module is licensed; the licence server (its stand-in) refuses, and nothing is loaded from it.
 */
public class LicenseServiceTest
{
    @Test
    public void licenceFileIsListedButNoneValidates()
        throws Exception
    {
        LicenseService service = AdminClient.port(LicenseService.class);
        Path file = Paths.get("home", "data", "lic.properties");
        // These bytes are written exactly as given and hashed again below. Any change to this text
        // or its charset changes the expected hash.
        byte[] content = "lic.key=1\nlic.license=00AA\nlic.sign=00\n".getBytes(StandardCharsets.UTF_8);
        Files.write(file, content);
        try
        {
            // init must throw a BGException whose message carries the refusal wording in Russian.
            BGException refused = assertThrows(BGException.class, service::init);
            assertTrue(refused.getMessage().contains("отказал"), refused.getMessage());

            List<LicenseDataDTO> list = service.licenseDataList();
            assertEquals(Storage.FILE, list.get(0).getStorage());
            // The hash is compared as the hex string of the SHA-256 digest of the written bytes.
            assertEquals(Utils.bytesToHexString(Utils.getDigestBytes(content, "SHA-256")), list.get(0).getHash());

            assertTrue(service.currentLicenseList().isEmpty());
            // licenseDataLoad(7) must give null, not throw.
            assertNull(service.licenseDataLoad(7));
        }
        finally
        {
            Files.delete(file);
        }
    }
}
