package org.bukkit.entity;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: an online player in one world, whose permissions are the grants
 * that the stand-in Permission holds.
 */
public class Player extends CommandSender
{
	private final String name;
	private final World world;
	private final Permission permission;

	public Player(String name, World world, Permission permission)
	{
		this.name = name;
		this.world = world;
		this.permission = permission;
	}

	public String getName()
	{
		return name;
	}

	public boolean hasPermission(String node)
	{
		return permission.playerHas(world, name, node);
	}

	@Override
	public void sendMessage(String message)
	{
		System.out.println("[" + name + "] " + message);
	}
}
