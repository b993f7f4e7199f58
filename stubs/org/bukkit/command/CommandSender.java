package org.bukkit.command;

/**
 * Stand-in for Bukkit's CommandSender. As it is, it is the console: a message prints as it is.
 */
public class CommandSender
{
	public void sendMessage(String message)
	{
		System.out.println(message);
	}
}
