package org.bukkit.command;

/**
 * Stand-in for Bukkit's Command: the plugin reads nothing from it.
 */
public class Command
{
}
