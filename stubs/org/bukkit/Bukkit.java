package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's static access to the running server; the stand-in server sets it.
 */
public final class Bukkit
{
	private static Server server;

	public static void setServer(Server server)
	{
		Bukkit.server = server;
	}

	public static List<World> getWorlds()
	{
		return server.getWorlds();
	}

	public static Player getPlayer(String name)
	{
		return server.getPlayer(name);
	}
}
