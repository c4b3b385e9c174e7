/*
 * Stores files on disk under a root directory, addressing each by an integer id, and keeps one
 * metadata row per file (owner, title, size, date, user, comment, uuid) in a table named after the
 * subclass's storage id. Subclasses supply getRootPath and getStorageId, which the constructor
 * reads once. Every disk operation goes through getFileName, which turns the id into a nested
 * path. The metadata methods run their SQL on the connection passed to the constructor.
 */
package ru.seltevo.bgbilling.kernel.filestorage.server;

import jakarta.activation.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public abstract class FileStorage
{
    /**
     * Setting key named in the constructor's error message when no root path is available.
     */
    public static final String FILE_STORAGE_ROOT_PATH = "file.storage.root.path";
    public static final String FILE_NET_SHARE_ROOT_PATH = "file.net.share.root.path";

    private String rootPath;
    /**
     * Set only when getStorageId returns non-null; the metadata queries concatenate it into their
     * SQL text.
     */
    private String tableName = null;
    /**
     * Supplied and owned by the caller; this class never closes it.
     */
    private Connection con = null;
    protected int moduleId = 0;

    public FileStorage(Connection con) throws BGException
    {
        this(con, 0);
    }

    public FileStorage(Connection con, int moduleId) throws BGException
    {
        this.con = con;
        this.moduleId = moduleId;
        // Both abstract getters run inside this constructor, so subclass implementations execute
        // before the subclass's own fields are initialized.
        this.rootPath = getRootPath();

        String storageId = getStorageId();
        if (storageId != null)
        {
            // A storage id "docs" gives the table "filestorage_files_list_docs".
            this.tableName = "filestorage_files_list_" + storageId;

            try
            {
                makeTable();
            }
            catch (SQLException ex)
            {
                throw new BGException(ex);
            }
        }

        // Checked after the table step, so the table may already have been handled when this
        // exception is thrown.
        if(rootPath == null)
            throw new BGException("FileStorage rootPath is null (check file.storage.root.path value?)");
    }

    protected abstract String getStorageId();

    protected abstract String getRootPath();

    /**
     * Splits the decimal id into two-digit directory levels: 12345 becomes "/12/34/5" under the
     * root. The directory rootPath/12/34 is searched for a non-directory entry whose base name is
     * "5" with any extension, and the first match is returned. If none exists, the result is the
     * root path plus "/12/34/5" and the given extension, or "dat" when it is empty. So an existing
     * file wins over the requested extension.
     */
    public String getFileName(int fileId, String fileExtension)
    {
        String sfid = String.valueOf(fileId);

        StringBuffer fname = new StringBuffer(64);
        for (int i = 0; i < sfid.length(); i++)
        {
            if (i % 2 == 0)
                fname.append(File.separatorChar);
            fname.append(sfid.charAt(i));
        }

        final String root = rootPath + fname.toString();

        FilenameFilter fileNameFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return FilenameUtils.getBaseName(name).equals(FilenameUtils.getBaseName(root));
            }
        };

        String path;
        try {
            // Cuts off the last segment to get the directory; a missing separator gives -1, makes
            // substring throw, and falls back to FilenameUtils.getPath.
            path = root.substring(0, root.lastIndexOf(File.separatorChar));
        } catch (IndexOutOfBoundsException exception) {
            path = FilenameUtils.getPath(root);
        }
        // listFiles returns null when the directory does not exist, which the null check below
        // covers.
        File[] files = new File(path).listFiles(fileNameFilter);

        if ((files != null) && (files.length > 0)) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    return path + File.separatorChar + file.getName();
                }
            }
        }

        // Default extension
        return rootPath + fname.toString() + "." + (Utils.isEmptyString(fileExtension) ? "dat" : fileExtension);
    }

    public String getFileName(int fileId)
    {
        return getFileName(fileId, null);
    }

    private void makeTable() throws SQLException
    {
        // Table definition: auto-increment id as the primary key, an index on id_owner for the
        // per-owner queries, and a uuid column used to filter those queries.
        String query = "CREATE TABLE "
                + this.tableName
                + " ( id INTEGER NOT NULL AUTO_INCREMENT, id_owner INTEGER NOT NULL, title VARCHAR(255) NOT NULL, size INTEGER NOT NULL, date TIMESTAMP NOT NULL, user INTEGER NOT NULL, comment TEXT, uuid VARCHAR(50) NOT NULL, PRIMARY KEY (id), KEY ( id_owner ) )";
        ServerUtils.checkTable(con, this.tableName, query);
    }

    /**
     * Открыть файл на запись, может создать структуру директорий если её не существует.
     */
    public FileOutputStream save(int fileId, String fileExtension) throws IOException
    {
        // Because getFileName reuses any existing file for this id, saving again writes over that
        // file even when a different extension is passed.
        File file = new File(getFileName(fileId, fileExtension));
        File filedir = new File(file.getParent());
        // The result of mkdirs is ignored because it is also false when the directory already
        // exists; existence is checked instead.
        filedir.mkdirs();
        if (filedir.exists() && filedir.isDirectory())
        {
            // Leaves an existing file in place; the stream opened next truncates it.
            file.createNewFile();
            return new FileOutputStream(file);
        }
        throw new IOException("Какие-то проблемы с созданием корневого каталога " + filedir.getAbsolutePath());
    }

    public Path savePath(int fileId, String fileExtension) throws IOException {
        Path path = Paths.get(getFileName(fileId, fileExtension));
        // Files.createDirectories does nothing for directories that already exist.
        Files.createDirectories(path.getParent());
        return path;
    }

    public FileOutputStream save(int fileId) throws IOException
    {
        return save(fileId, null);
    }

    public void saveStream(int fileId, InputStream is, String fileExtension) throws IOException
    {
        // The output stream is closed here, but the input stream stays open for the caller to
        // close.
        FileOutputStream out = save(fileId, fileExtension);
        Utils.flush(is, out);
        out.close();
    }

    public void saveFile(int fileId, Path srcPath, String fileExtension) throws IOException {
        // Without copy options Files.move throws FileAlreadyExistsException if a file with this id
        // already exists at the target path.
        Files.move(srcPath, savePath(fileId, fileExtension));
    }

    public void saveStream(int fileId, InputStream is) throws IOException
    {
        saveStream(fileId, is, null);
    }

    public FileInputStream load(int fileId) throws FileNotFoundException
    {
        // Passes no extension, so an existing file is found by base name; if none exists the
        // ".dat" path is opened and FileNotFoundException is thrown.
        return new FileInputStream(new File(getFileName(fileId)));
    }

    public void loadStream(int fileId, OutputStream out) throws FileNotFoundException, IOException
    {
        FileInputStream is = load(fileId);
        Utils.flush(is, out);
        is.close();
    }

    public void checkFileExist(int fileId) throws FileNotFoundException
    {
        // Resolves the path the same way as load, so any extension counts as existing.
        File file = new File(getFileName(fileId));
        if (!file.exists())
            throw new FileNotFoundException("not exist file id=" + fileId + " (" + file + ")");
    }

    public DataSource getDataSource(final int fileId) throws FileNotFoundException
    {
        // Each getInputStream call opens a new stream through load, so the file is read only when
        // a consumer asks for it.
        return new DataSource()
        {
            @Override
            public String getContentType()
            {
                return "application/octet-stream";
            }

            @Override
            public InputStream getInputStream() throws IOException
            {
                return load(fileId);
            }

            @Override
            public String getName()
            {
                return "TEST";
            }

            @Override
            public OutputStream getOutputStream() throws IOException
            {
                return null;
            }
        };
    }

    public void deleteFile(int fileId, String fileExtension) throws BGException
    {
        File file = new File(getFileName(fileId));

        if (!file.exists())
            file = new File(getFileName(fileId));
        file.delete();

        // The metadata row is removed whether or not a file was found on disk, since the delete
        // result is ignored.
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + this.tableName + " WHERE id=?"))
        {
            ps.setInt(1, fileId);
            ps.executeUpdate();
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    public void deleteFile(int fileId) throws BGException
    {
        deleteFile(fileId, null);
    }

    public void deleteByOwner(int ownerId, String fileExtension) throws SQLException
    {
        // First removes each owner's file from disk, printing and skipping per-file errors, then
        // deletes all of the owner's rows in one statement.
        String query = "SELECT id FROM " + this.tableName + " WHERE id_owner=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, ownerId);

        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            try
            {
                int fileId = rs.getInt(1);

                File file = new File(getFileName(fileId));
                if (!file.exists())
                    file = new File(getFileName(fileId));
                file.delete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        rs.close();
        ps.close();

        query = "DELETE FROM " + this.tableName + " WHERE id_owner=?";
        ps = con.prepareStatement(query);
        ps.setInt(1, ownerId);

        ps.executeUpdate();

        ps.close();
    }

    public void deleteByOwner(int ownerId) throws SQLException
    {
        deleteByOwner(ownerId, null);
    }

    public List<BGServerFile> getFilesListByOwner(int ownerId) throws BGException
    {
        return getFilesListByOwner(ownerId, null);
    }

    public List<BGServerFile> getFilesListByOwner(int ownerId, String uuid) throws BGException
    {
        List<BGServerFile> result = new ArrayList<BGServerFile>();

        // The owner id is written into the SQL as a number, and uuid is bound only when given, so
        // parameter index 1 exists only in that case; the newest files come first.
        String query = "SELECT df.*  FROM " + this.tableName + " AS df  WHERE df.id_owner=" + ownerId
            + (uuid != null ? " AND uuid=?" : "") + " ORDER BY df.date DESC ";
        try
            (final PreparedStatement ps = con.prepareStatement(query))
        {
            if (uuid != null)
                ps.setString(1, uuid);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    BGServerFile documentFile = new BGServerFile();
                    // Columns are read with the "df." prefix that matches this query's table
                    // alias.
                    loadFilesFromRS(documentFile, rs, "df.");
                    result.add(documentFile);
                }
            }
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }

        return result;
    }

    public boolean hasFilesByOwner(int ownerId) throws BGException
    {
        try
        {
            boolean result = false;

            String query = "SELECT df.* FROM " + this.tableName + " AS df WHERE df.id_owner=" + ownerId;
            PreparedStatement ps = con.prepareStatement(query);

            ResultSet rs = ps.executeQuery();

            // Only the existence of a row matters, so the loop stops after the first one.
            while (rs.next())
            {
                result = true;
                break;
            }

            rs.close();
            ps.close();

            return result;
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * The prefix is put before every column name, letting callers match the alias used in their
     * query.
     */
    private static void loadFilesFromRS(BGServerFile file, ResultSet rs, String tableDocumentFile) throws SQLException
    {
        file.setId(rs.getInt(tableDocumentFile + "id"));
        file.setOwnerId(rs.getInt(tableDocumentFile + "id_owner"));
        file.setTitle(rs.getString(tableDocumentFile + "title"));
        file.setSize(rs.getLong(tableDocumentFile + "size"));
        file.setDate(rs.getTimestamp(tableDocumentFile + "date"));
        file.setUserId(rs.getInt(tableDocumentFile + "user"));
        file.setComment(rs.getString(tableDocumentFile + "comment"));
        file.setUuid(rs.getString(tableDocumentFile + "uuid"));
    }

    public void updateFile(BGServerFile file) throws BGException
    {
        // An id of 0 or less means a new row; for example, id 0 runs an INSERT with seven
        // parameters, while id 5 runs an UPDATE with an eighth parameter for WHERE id=5.
        boolean update = file.getId() > 0;

        String query = (update ? "UPDATE " : "INSERT INTO ") + this.tableName
            + " SET id_owner=?, title=?, size=?, date=?, user=?, comment=?, uuid=? " + (update ? " WHERE id=?" : "");

        try
        (final PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
        {
            int index = 1;

            ps.setInt(index++, file.getOwnerId());
            ps.setString(index++, file.getTitle());
            ps.setLong(index++, file.getSize());
            ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(file.getDate()));
            ps.setInt(index++, file.getUserId());
            ps.setString(index++, file.getComment());
            ps.setString(index++, file.getUuid());
            if (update) {
                ps.setInt(index++, file.getId());
            }

            ps.executeUpdate();

            if (!update) {
                // The generated key of the insert is written back into the bean, so the caller
                // sees the new id.
                file.setId(ServerUtils.lastInsertId(ps));
            }
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public BGServerFile getFileById(int fileId) throws BGException
    {
        BGServerFile documentFile = null;

        String query = "SELECT * FROM " + this.tableName + " WHERE id=?";

        try
        (final PreparedStatement ps = con.prepareStatement(query.toString()))
        {
            ps.setInt(1, fileId);

            try (ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                {
                    documentFile = new BGServerFile();
                    loadFilesFromRS(documentFile, rs, "");
                }
            }
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }

        return documentFile;
    }
}
