package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;

/**
 * Stand-in for Bukkit's Server: its worlds, online players and services. standin.StandInServer
 * fills them.
 */
public class Server
{
	protected final ServicesManager servicesManager = new ServicesManager();
	protected final List<World> worlds = new ArrayList<World>();
	protected final Map<String, Player> players = new LinkedHashMap<String, Player>();

	public ServicesManager getServicesManager()
	{
		return servicesManager;
	}

	public Player[] getOnlinePlayers()
	{
		return players.values().toArray(new Player[0]);
	}

	/**
	 * Matches the name exactly, where Bukkit's getPlayer also accepts a unique name prefix.
	 */
	public Player getPlayer(String name)
	{
		return players.get(name);
	}

	public List<World> getWorlds()
	{
		return worlds;
	}
}
