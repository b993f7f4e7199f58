package org.bukkit;

/**
 * Stand-in for Bukkit's ChatColor: the text of each colour is its colour code.
 */
public enum ChatColor
{
	GREEN('a'), YELLOW('e'), RED('c'), WHITE('f');

	private final char code;

	private ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}
}
