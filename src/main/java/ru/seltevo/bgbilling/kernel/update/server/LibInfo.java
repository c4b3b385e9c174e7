package ru.seltevo.bgbilling.kernel.update.server;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;

import ru.seltevo.common.Utils;

/**
 * A file the client may download: a jar of lib/ or a file of an application, with its SHA-256 hash. As a comparator
 * it orders by name, then by hash.
 */
public class LibInfo
    implements Comparator<LibInfo>
{
    private File file;
    private String name;
    private String hash;
    private String type;
    private String dir;
    private String toDir;

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        /**
         * The builder fills one instance. build returns that same object every time, so setters
         * called after build still change it.
         */
        private final LibInfo libInfo = new LibInfo();

        public Builder setType(String type)
        {
            libInfo.type = type;
            return this;
        }

        public Builder setName(String name)
        {
            libInfo.name = name;
            return this;
        }

        public Builder setDir(String dir)
        {
            libInfo.dir = dir;
            return this;
        }

        public Builder setToDir(String toDir)
        {
            libInfo.toDir = toDir;
            return this;
        }

        public LibInfo build()
        {
            return libInfo;
        }
    }

    @Override
    public int compare(LibInfo o1, LibInfo o2)
    {
        // Names decide the order; the hash only breaks ties between equal names.
        int result = Utils.maskNull(o1.name).compareTo(Utils.maskNull(o2.name));
        return result != 0 ? result : Utils.maskNull(o1.hash).compareTo(Utils.maskNull(o2.hash));
    }

    /**
     * Writes the entry as the client reads it: the name and the hash (each a length byte and UTF-8 bytes), the file
     * length (8 bytes) and the file.
     */
    public void serializeLib(OutputStream out)
        throws IOException
    {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        // The length goes out as one byte (write keeps the low 8 bits), so the client expects a
        // name of at most 255 UTF-8 bytes.
        out.write(bytes.length);
        out.write(bytes);
        bytes = Utils.maskNull(hash).getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length);
        out.write(bytes);
        // This writes 8 bytes, high byte first; a 1024-byte file gives 00 00 00 00 00 00 04 00.
        // DataOutputStream adds no buffer, so these bytes reach out before the file does.
        new DataOutputStream(out).writeLong(file.length());
        // The length sent above must equal the bytes copied here, so the file must not change in
        // between.
        try(InputStream in = new FileInputStream(file))
        {
            Utils.flush(in, out);
        }
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getToDir()
    {
        return toDir;
    }

    public void setToDir(String toDir)
    {
        this.toDir = toDir;
    }
}
