/*
 * Implements the module web service. Module records are created, updated and deleted through
 * ModuleManager on the request connection, while reads come from the ModuleCache singleton, and
 * each module or service change publishes a ModulesChangedEvent or ServicesChangedEvent. Component
 * archives are downloaded over HTTP from an update server whose URL path is built from a version
 * and set that are read lazily from the bundled files.dat resource, then unpacked under the
 * billing root. Client module packets are returned as a zip, either built from jar files on disk
 * or read from the installed_modules table. Services are read and edited through the context's
 * Service directory, or through ServiceDao when a module id is given.
 */
package ru.seltevo.bgbilling.kernel.module.server.service;

import seltevo.billing.server.contract.bean.ContractModuleManager;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.kernel.module.server.bean.ServiceDao;
import ru.seltevo.bgbilling.kernel.module.server.event.ModulesChangedEvent;
import ru.seltevo.bgbilling.kernel.module.server.event.ServicesChangedEvent;
import ru.seltevo.bgbilling.kernel.task.server.TaskCache;
import ru.seltevo.bgbilling.server.installer.InstallerModule;
import ru.seltevo.bgbilling.server.installer.ScanUtils;
import ru.seltevo.common.Utils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.module.common.service.ModuleService")
public class ModuleServiceImpl
	extends AbstractService
	implements ModuleService
{
	/**
	 * Cached values read from files.dat by loadVesionInfo; both are null until the matching line
	 * is found, and both are shared by every update-server request made on this instance.
	 */
	private String version = null;
	private String versionSet = null;

	@Override
	public int moduleAdd(String module, String title) throws BGException
	{
		// Only a component already present in the installed-module cache can be given a new module
		// record; the title and the calling userId go to the manager with it.
		BGInstalledModule installedModule = ModuleCache.getInstance().getInstalledModule(module);
		if (installedModule == null)
			throw new BGMessageException("Модуль " + module + " не найден!");

		int result = new ModuleManager(getConnection()).addModule(installedModule, title, userId);

		TaskCache.getInstance().reloadTasks();

		// The event is deferred with publishAfterCommit, unlike componentUninstall, which
		// publishes immediately.
		context.publishAfterCommit(new ModulesChangedEvent(userId));

		return result;
	}

	/**
	 * Обновляет модуль.
	 * @param module
	 * @throws BGException
	 */
	@Override
	public void moduleUpdate(BGModule module)
		throws BGException
	{
		// Only a positive id is accepted; zero or a negative id raises an argument error before
		// any database work.
		if (module.getId() <= 0)
		{
			throw new BGIllegalArgumentException();
		}
		new ModuleManager(getConnection()).updateModule(module);

		context.publishAfterCommit(new ModulesChangedEvent(userId));
	}

	@Override
	public void moduleDelete(int id) throws BGException
	{
		final ModuleCache cache = ModuleCache.getInstance();
		// The services check runs before the module lookup, so an id that still has services in
		// the cache reports the services message even if the module itself is not cached.
		if (cache.getModuleServicesList(id).size() > 0)
			throw new BGMessageException("Невозможно удалить модуль содержащий услуги.");
		final BGModule module = cache.getModule(id);
		if (module == null) {
			throw new BGMessageException("Не найден модуль с кодом: " + id);
		}

		// The manager receives both the instance id and the installed component that the instance
		// was created from.
		new ModuleManager(getConnection()).deleteModule(module.getInstalledModule(), id);

		context.publishAfterCommit(new ModulesChangedEvent(userId));
	}

	@Override
	public List<BGModule> moduleList() throws BGException
	{
		return ModuleCache.getInstance().getModulesList();
	}

	@Override
	public List<BGModule> moduleByNameList(String name) throws BGException, BGMessageException
	{
		return ModuleCache.getInstance().getModulesList(name);
	}

	/**
	 * Выдает список всех установленных модулей.
	 * @return список
	 */
	@Override
	public List<BGInstalledModule> installedModuleList() throws BGException
	{
		// Installed components are split by type: this keeps MODULE entries and
		// installedPluginList keeps PLUGIN entries; Stream.toList returns an unmodifiable list.
		return ModuleCache.getInstance().getInstalledModulesList().stream()
				.filter(n -> n.getType() == ComponentType.MODULE)
				.toList();
	}

	@Override
	public List<BGInstalledModule> installedPluginList()
			throws BGException {
		return ModuleCache.getInstance().getInstalledModulesList().stream()
				.filter(n -> n.getType() == ComponentType.PLUGIN)
				.toList();
	}

	@Override
	public Set<Integer> contractModuleIds(int contractId)
			throws BGException
	{
		// Contract links are read straight from the database through a new ContractModuleManager
		// rather than from ModuleCache.
		return new ContractModuleManager(getConnection()).getContractModuleSet(contractId);
	}

	@Override
	public List<BGModule> contractModules(int contractId)
			throws BGException, BGMessageException
	{
		return new ContractModuleManager(getConnection())
				.getContractModules(contractId);
	}

	@Override
	public List<BGInstalledModule> installedClientModuleList() throws BGException
	{
		List<BGInstalledModule> result = new ArrayList<>();

		// The cast through the raw List type reinterprets the scanned list as ModuleInfo elements
		// without a checked conversion.
		for (ScanUtils.ModuleInfo mi : (List<ScanUtils.ModuleInfo>) (List) new ScanUtils(getConnection()).getModulesInfo(null)) {
			BGInstalledModule module = new BGInstalledModule();
			module.setTitle(mi.name);
			module.setName(mi.packetName);
			module.setBuild(mi.build);

			module.setName(mi.packetName);

			result.add(module);
		}

		return result;
	}

	@Override
	public void installedClientModulePacketGet(final String name, final Holder<DataHandler> result) throws BGException
	{
		// A blank name is rejected, since it would make the jar directory client.jars itself.
		if (Utils.isBlankString(name)) {
			throw new BGIllegalArgumentException();
		}

		// Whatever is returned, whether a freshly built zip or stored bytes, collects in memory
		// here; 100000 is only the initial capacity.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(100000);

		// Set once the jars on disk have been zipped; while it is false the database copy is used
		// instead.
		boolean fl = false;

		// сначала поиск jar-файлов в размещении текущего проекта
		File clientJarDir = new File("client.jars");

		if (clientJarDir.exists())
		{
			File nameJarDir = new File(clientJarDir, name);
			// The subdirectory must exist and its normalized path must still start with
			// client.jars; for example, client.jars/../x normalizes to x, so it is skipped and the
			// database lookup runs.
			if (nameJarDir.exists() && nameJarDir.toPath().normalize().startsWith(clientJarDir.toPath()))
			{
				try
				{
					ZipOutputStream zipOutputStream = new ZipOutputStream(baos);

					// Only files ending in .jar are added, each as a top-level entry named after
					// the file; a directory with no jars still produces a valid empty zip and sets
					// the flag.
					for (String jarName : nameJarDir.list(new FilenameFilter()
					{
						@Override
						public boolean accept(File dir, String name)
						{
							return name != null && name.endsWith(".jar");
						}
					}))
					{
						ZipEntry zipEntry = new ZipEntry(jarName);
						// Each entry carries the time of packing, not the jar's own modification
						// time.
						zipEntry.setTime(System.currentTimeMillis());
						zipOutputStream.putNextEntry(zipEntry);

						ByteBuffer buffer = ByteBuffer.allocate(1024);

						final FileInputStream fileInputStream = new FileInputStream(new File(nameJarDir, jarName));
						FileChannel jarFileChannel = fileInputStream.getChannel();

						int count;
						// Copies through a 1024-byte buffer; count is the number of bytes just
						// read, so a short final read of 300 bytes writes exactly 300.
						while ((count = jarFileChannel.read(buffer)) != -1)
						{
							buffer.flip();
							zipOutputStream.write(buffer.array(), 0, count);
							buffer.clear();
						}

						jarFileChannel.close();
						fileInputStream.close();

						zipOutputStream.closeEntry();
					}

					zipOutputStream.flush();
					// Closing writes the zip's central directory into baos; closing a
					// ByteArrayOutputStream has no effect, so toByteArray below still works.
					zipOutputStream.close();

					fl = true;
				}
				catch (Exception ex)
				{
					throw new BGException(ex);
				}
			}
		}

		if ( !fl)
		{
			try
			{
				// The stored client_zip bytes are copied as they are; if no row matches or the
				// column is null, baos stays empty and the caller receives a zero-length
				// attachment rather than an error.
				String query = "SELECT client_zip FROM installed_modules WHERE name=?";
				PreparedStatement ps = getConnection().prepareStatement(query);

				ps.setString(1, name);

				ResultSet rs = ps.executeQuery();
				if (rs.next())
				{
					byte[] data = rs.getBytes(1);
					if (data != null)
					{
						OutputStream out = baos;
						out.write(data);
						out.flush();
						out.close();
					}
				}

				rs.close();
				ps.close();
			}
			catch (Exception ex)
			{
				throw new BGException(ex);
			}
		}

		// The bytes are captured once, and every getInputStream call returns this same stream
		// object.
		final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

		result.value = new DataHandler(new DataSource()
		{
			@Override
			public String getContentType()
			{
				return "application/octet-stream";
			}

			@Override
			public InputStream getInputStream() throws IOException
			{
				return bais;
			}

			@Override
			public String getName()
			{
				// The attachment is named after the requested module with a .zip suffix.
				return name + ".zip";
			}

			public OutputStream getOutputStream() throws IOException
			{
				return null;
			}
		});
	}

	@Override
	public void componentInstall(String zipName) throws BGException, BGMessageException {
		if (zipName == null)
			throw new BGMessageException("zipName == null");

		// /lib/server is looked up on the classpath only to set ide; when it is absent, only
		// entries whose names start with components are extracted.
		final URL libServerDirURL = ModuleServiceImpl.class.getResource("/lib/server");
		final boolean ide = libServerDirURL == null;

		final var client = HttpClient.newHttpClient();
		final var request = HttpRequest.newBuilder(
						URI.create("https://updates.example/download/" + getVersion() + "/sets/" + getVersionSet() + "/" + zipName))
				.header("accept", "application/zip")
				.build();

		// The response body is unzipped while it streams, so entries reach disk as they arrive;
		// both streams close when the block ends.
		try(final var inputStream = client.send(request, HttpResponse.BodyHandlers.ofInputStream()).body();
			final var zipIn = new ZipInputStream(inputStream)) {
			final URL billingRootDirURL = ModuleServiceImpl.class.getResource("/lib");
			// When /lib is not on the classpath, nothing is extracted and the method returns
			// normally.
			if (billingRootDirURL != null) {
				// The billing root is the parent of the classpath lib directory, so
				// /opt/billing/lib gives /opt/billing, and every entry is resolved against it.
				final Path billingRootDirPath = Paths.get(billingRootDirURL.toURI()).getParent().normalize();
				for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
					if (!ide || entry.getName().startsWith("components")) {
						final Path path = billingRootDirPath.resolve(entry.getName()).normalize();
						// An entry such as ../x normalizes outside the root, fails startsWith and
						// aborts the install with an IOException that is wrapped in BGException;
						// files already written stay on disk.
						if (!path.startsWith(billingRootDirPath)) {
							throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
						}

						if (entry.isDirectory()) {
							Files.createDirectories(path);
						} else {
							// Copies only the current entry's bytes and replaces any existing
							// file; Files.copy does not create missing parent directories, so the
							// archive must list a directory before its files.
							Files.copy(zipIn, path, StandardCopyOption.REPLACE_EXISTING);
						}
					}

					zipIn.closeEntry();
				}
			}
		} catch (Exception e) {
			throw new BGException(e);
		}
	}

	@Override
	public void componentUninstall(String name) throws BGException, BGMessageException {
		// Removal needs the component to be in the installed cache and to have no module instance
		// created from it; otherwise a message names the blocking instances.
		final BGInstalledModule installedModule = ModuleCache.getInstance().getInstalledModule(name);
		if (installedModule != null) {
			final ModuleManager moduleManager = new ModuleManager(getConnection());
			final List<BGModule> modules = moduleManager.getModules(installedModule.getName());
			if (modules.isEmpty()) {
				try {
					moduleManager.deleteInstalledComponent(name);
					// The event is published at once, with user 0 and the flag set to true, rather
					// than after commit like the module edits.
					EventProcessor.getInstance().publish(new ModulesChangedEvent(0, true));
				} catch (Exception e) {
					throw new BGException(e);
				}
			} else {
				StringBuffer buf = new StringBuffer();
				// Titles are joined with commas by checking whether the buffer is still empty
				// before each append, so A and B give "A, B".
				modules.forEach(m -> buf.append(buf.length() > 0 ? ", " : "").append(m.getTitle()));
				throw new BGMessageException(String.format("Удаление не доступно. Есть экземпляры модуля (%s), необходимо сначала удалить их", buf.toString()));
			}
		} else {
			throw new BGMessageException("installedModule == null");
		}
	}

	@Override
	public List<String> componentAvailable() throws BGException, BGMessageException {
		var components = new ArrayList<String>();
		final var list = ModuleCache.getInstance().getInstalledModulesList();
		final var client = HttpClient.newHttpClient();
		final var request = HttpRequest.newBuilder(
						URI.create("https://updates.example/download/" + getVersion() + "/sets/" + getVersionSet() + "/files.dat"))
				.header("accept", "plain/text")
				.build();
		try {
			client.send(request, HttpResponse.BodyHandlers.ofLines()).body().forEach(l -> {
				// The first tab-separated field, without an optional name: prefix, is compared
				// with the installed names; for example, a line starting name:foo is kept only if
				// no installed component is called foo, and the whole line is returned.
				String name = l.split("\t")[0];
				if(name.startsWith("name:")){
					name = name.substring(5);
				}
				final String nameFinal = name;
				if(!list.stream().anyMatch(c -> c.getName().equals(nameFinal))){
					components.add(l);
				}
			});
		} catch (IOException e) {
			// Network failures and interruption are only printed, so the caller gets an empty list
			// when send fails.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return components;
	}

	@Override
	public void componentReinstall(int id) throws BGException, BGMessageException {
		final ModuleCache moduleCache = ModuleCache.getInstance();
		final var bgInstalledModule = moduleCache.getInstalledModulesList().stream()
				.filter(a -> a.getId() == id)
				.findAny()
				.orElse(null);

		// An unknown installed id is ignored without any error.
		if (bgInstalledModule == null){
			return;
		}

		final boolean plugin = ComponentType.PLUGIN == bgInstalledModule.getType();

		// The path is relative to the working directory, not to the billing root used by
		// componentInstall.
		final Path path = Paths.get("./components");
		if (Files.exists(path)) {
			String componentName = bgInstalledModule.getName();
			if (plugin) {
				// A plugin's directory is the last dot-separated part of its name, so a.b.report
				// uses components/report/update; modules use the full name.
				String[] tokens = componentName.split("\\.");
				componentName = tokens[tokens.length - 1];
			}
			var updatePath = Paths.get(path.toString(), componentName, "update");
			// The marker is overwritten with true only if it already exists as a regular file; it
			// is never created here, and write errors are only printed.
			if (Files.exists(updatePath) && Files.isRegularFile(updatePath)) {
				try {
					Files.writeString(updatePath, "true");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Clears the install hash of every instance of this component, prefixing ids with m for
		// modules, so instance 7 gives m7; a plugin also clears the hash keyed by its own
		// installed id.
		for (BGModule bgModule : moduleCache.getModulesList()) {
			if (bgModule.getInstalledModule().getId() == id) {
				InstallerModule.clearHashById((ComponentType.MODULE == bgInstalledModule.getType() ? "m" : "") + bgModule.getId());
			}
		}
		if (plugin) {
			InstallerModule.clearHashById(String.valueOf(bgInstalledModule.getId()));
		}
	}

	/**
	 * Both getters trigger the same load, so a single read fills both fields when files.dat has
	 * both lines; a field whose line is missing stays null, and the file is read again on each
	 * later call.
	 */
	private String getVersion() throws BGException, BGMessageException {
		if (version == null) {
			loadVesionInfo();
		}
		return version;
	}

	private String getVersionSet() throws BGException, BGMessageException {
		if (versionSet == null) {
			loadVesionInfo();
		}
		return versionSet;
	}

	private void loadVesionInfo() throws BGException, BGMessageException {
		final URL filesDatURL = ModuleServiceImpl.class.getResource("/data/files.dat");
		// Without the bundled files.dat, both fields stay null and no error is raised.
		if (filesDatURL != null) {
			try {
				// Every line is scanned, so a later version: or set: line overwrites an earlier
				// one; the values are taken verbatim after the prefix.
				Files.lines(Paths.get(filesDatURL.toURI())).forEach(l -> {
				    if (l.startsWith("version:")) {
				        version = l.substring(8);
				    } else if (l.startsWith("set:")) {
				        versionSet = l.substring(4);
				    }
				});
			} catch (Exception ex) {
				throw new BGException(ex);
			}
		}
	}

	@Override
	public List<Service> moduleServiceList(int moduleId) throws BGException, BGMessageException {
		return ModuleCache.getInstance().getModuleServicesList(moduleId);
	}

	@Override
	public List<Service> moduleUsedServiceList(int moduleId) throws BGException, BGMessageException {
		return ModuleCache.getInstance().getModuleUsedServicesList(moduleId);
	}

	@Override
	public List<Service> serviceList(int moduleId) throws BGException
	{
		// A positive module id reads that module's services through ServiceDao, which is closed
		// after the call; zero or a negative id returns the whole directory list.
		if (moduleId > 0) {
			try (ServiceDao serviceDao = new ServiceDao(getConnection())) {
				return serviceDao.list(moduleId);
			}
		} else {
			return context.getDirectory(Service.class, 0).list();
		}
	}

	@Override
	public Service serviceGet(int serviceId) throws BGException
	{
		return context.getDirectory(Service.class, 0).get(serviceId);
	}

	@Override
	public int serviceUpdate(Service service) throws BGException
	{
		context.getDirectory(Service.class, 0).update(service);

		context.publishAfterCommit(new ServicesChangedEvent(userId));

		// The id is read from the bean after the directory update.
		return service.getId();
	}

	@Override
	public void serviceDelete(int id) throws BGException
	{
		context.getDirectory(Service.class, 0).delete(id);

		// Deletion publishes the same after-commit event as an update.
		context.publishAfterCommit(new ServicesChangedEvent(userId));
	}
}
