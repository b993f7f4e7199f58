package net.milkbowl.vault.permission;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.World;

/**
 * Stand-in for Vault's Permission: the permissions granted to each player in each world, kept in
 * memory. Every grant and removal is printed.
 */
public class Permission
{
	private final Set<String> grants = new HashSet<String>();

	public boolean playerAdd(World world, String player, String permission)
	{
		System.out.println("[permission] " + player + " + " + permission + " in " + world.getName());
		return grants.add(grant(world, player, permission));
	}

	public boolean playerRemove(World world, String player, String permission)
	{
		System.out.println("[permission] " + player + " - " + permission + " in " + world.getName());
		return grants.remove(grant(world, player, permission));
	}

	public boolean playerHas(World world, String player, String permission)
	{
		return grants.contains(grant(world, player, permission));
	}

	private static String grant(World world, String player, String permission)
	{
		return world.getName() + " " + player + " " + permission;
	}
}
