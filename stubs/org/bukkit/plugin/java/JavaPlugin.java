package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for Bukkit's JavaPlugin. Its config is config.yml in the data folder, read once and
 * kept, with the plugin's own config.yml resource as its defaults.
 */
public class JavaPlugin
{
	private Server server;
	private File configFile;
	private FileConfiguration config;

	/**
	 * Called by the server before onEnable.
	 */
	public void init(Server server, File dataFolder)
	{
		this.server = server;
		this.configFile = new File(dataFolder, "config.yml");
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}

	public Server getServer()
	{
		return server;
	}

	public FileConfiguration getConfig()
	{
		if(config == null)
			reloadConfig();
		return config;
	}

	public void saveConfig()
	{
		try { getConfig().save(configFile); }
		catch(IOException ex) { Logger.getLogger("Minecraft").log(Level.SEVERE, "could not save " + configFile, ex); }
	}

	public void reloadConfig()
	{
		try
		{
			ConfigurationSection defaults = new ConfigurationSection(FileConfiguration.read(getClass().getResourceAsStream("/config.yml")), null);
			config = new FileConfiguration(FileConfiguration.read(configFile.exists() ? new FileInputStream(configFile) : null), defaults);
		}
		catch(IOException ex)
		{
			// An unreadable file throws here, where Bukkit's reloadConfig logs the failure and
			// goes on with an empty configuration.
			throw new RuntimeException("could not read " + configFile, ex);
		}
	}
}
