/*
 * Carries one file between tiers as content type, name and body text, plus an optional
 * BGServerFile reference. JAXB maps the type and name to XML attributes and the body and server
 * file to elements. fromDataSource is the only builder shown. It reads a DataSource fully into
 * memory and stores its bytes as Base64 text.
 */
package ru.seltevo.bgbilling.common.dto;

import jakarta.activation.DataSource;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;

public class FileDto
{

    private String contentType;
    private String fileName;
    private String data;
    private BGServerFile serverFile;

    @XmlAttribute
    public String getContentType()
    {
        return contentType;
    }

    @XmlAttribute
    public String getFileName()
    {
        return fileName;
    }

    @XmlElement
    public String getData()
    {
        return data;
    }

    @XmlElement
    public BGServerFile getServerFile() {
        return serverFile;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public void setServerFile(BGServerFile serverFile) {
        this.serverFile = serverFile;
    }

    /**
     * Returns null for a null source. The whole stream is buffered in memory, so the file size is
     * limited by the heap. serverFile is left null.
     */
    public static FileDto fromDataSource(DataSource source) throws BGException
    {
        if(source == null)
        {
            return null;
        }

        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // try-with-resources closes the source stream even if reading fails. flush on a
            // ByteArrayOutputStream changes nothing.
            try (InputStream in = source.getInputStream())
            {
                out.write(in.readAllBytes());
            }
            out.flush();

            FileDto fileDto = new FileDto();
            fileDto.setContentType(source.getContentType());
            fileDto.setFileName(source.getName());
            // Base64 makes the binary body safe for an XML text element. For example, the bytes
            // "abc" become "YWJj".
            fileDto.setData(Base64.getEncoder().encodeToString(out.toByteArray()));

            return fileDto;
        }
        catch (Exception e)
        {
            // Any failure, including I/O errors or a source that cannot open a stream, is wrapped
            // in BGException, so callers handle one checked type.
            throw new BGException(e);
        }
    }
}
