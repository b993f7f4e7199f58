package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Vault's Economy: accounts with balances, kept in memory. Every change of a balance
 * is printed.
 */
public class Economy
{
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public void createPlayerAccount(String player, double balance)
	{
		balances.put(player, balance);
		System.out.println(String.format("[economy] %s opens an account with %.2f", player, balance));
	}

	public boolean hasAccount(String player)
	{
		return balances.containsKey(player);
	}

	public boolean has(String player, double amount)
	{
		return hasAccount(player) && balances.get(player) >= amount;
	}

	/**
	 * Returns nothing, where Vault's depositPlayer returns an EconomyResponse; a player without an
	 * account is skipped silently.
	 */
	public void depositPlayer(String player, double amount)
	{
		Double balance = balances.get(player);
		if(balance == null)
			return;
		balances.put(player, balance + amount);
		System.out.println(String.format("[economy] %s %.2f -> %.2f", player, balance, balance + amount));
	}

	public double getBalance(String player)
	{
		return balances.get(player);
	}
}
