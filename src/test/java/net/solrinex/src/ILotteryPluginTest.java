/*
 * Runs the iLottery plugin end to end: each test starts a StandInServer, feeds it typed lines
 * (joins with balances and grants, player commands after a "/", console commands) and checks what
 * was printed to System.out, together with balances held by the in-memory economy. setUp deletes
 * the files in plugins/ILottery and redirects System.out into a buffer; tearDown stops any running
 * server and puts the console back. run() creates the server lazily, so a config written with
 * writeConfig before the first run() is what the plugin reads on enable. A stop line drops the
 * server, and the next run() builds a new one that loads the saved state, which is how restarts
 * are tested. Some tests call the plugin's draw and reminder tasks directly rather than waiting
 * for its timers.
 */
package net.solrinex.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.ChatColor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

/**
 * Drives the plugin through the stand-in server with the lines a person types.
 */
public class ILotteryPluginTest
{
	/**
	 * Relative to the working directory; it has to be the data folder StandInServer derives from
	 * plugin.yml's name, because the tests write and read config.yml here.
	 */
	private static final File folder = new File("plugins/ILottery");
	/**
	 * Day allows one player and at most three tickets, and Week is disabled. With bob's $20 and
	 * the default $5 day ticket, the buy tests expect 5 tickets to fail, 2 to succeed (leaving
	 * $10) and 2 more to fail, since 4 would pass max-tickets 3.
	 */
	private static final String LIMITS = "lotteries:\n  Day:\n    max-players: 1\n    max-tickets: 3\n  Week:\n    enabled: false\n";

	/**
	 * Collects every printed line, including log records, which the server's root handler also
	 * prints; run() drains it after each batch.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Taken before setUp redirects System.out, so tearDown can restore it.
	 */
	private final PrintStream console = System.out;
	/**
	 * Null before the first run() and again after a stop line; each non-null value is one server
	 * lifetime with its own plugin instance.
	 */
	private StandInServer server;

	@Before
	public void setUp()
	{
		// Fixes number formatting so amounts print as $1,000.00 and "%.2f" uses a dot, as the
		// expected lines assume.
		Locale.setDefault(Locale.US);
		// Removes config.yml and lottery.store left by earlier tests so each test starts from the
		// plugin's defaults; listFiles gives null when the folder does not exist yet.
		File[] files = folder.listFiles();
		for(int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		// Redirected after the cleanup, so every line printed during the test lands in out.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() throws Exception
	{
		// Disables a plugin the test left running (the restart test shows that stopping cancels
		// both of its timers) before the next setUp deletes its files.
		if(server != null)
			server.handle("stop");
		System.setOut(console);
	}

	/**
	 * True when the plugin's Timer of that name takes no more tasks.
	 */
	private static boolean cancelled(ILotteryPlugin plugin, String name) throws Exception
	{
		// Reads the private Timer field by name; if the field is renamed, getDeclaredField throws
		// NoSuchFieldException and the test fails.
		Field field = ILotteryPlugin.class.getDeclaredField(name);
		field.setAccessible(true);
		// Timer.schedule throws IllegalStateException once the Timer is cancelled or its thread
		// has ended; otherwise the empty task is accepted and runs at once, doing nothing.
		try
		{
			((Timer) field.get(plugin)).schedule(new TimerTask() { public void run() {} }, 0);
			return false;
		}
		catch(IllegalStateException ex)
		{
			return true;
		}
	}

	/**
	 * Starts the server unless it runs, carries out the lines and returns what was printed since
	 * the last call.
	 */
	private String run(String... lines) throws Exception
	{
		// Created on first use so a test can first write config.yml or edit lottery.store; the
		// constructor enables the plugin, which reads them.
		if(server == null)
			server = new StandInServer();
		// A stop line makes handle return false and the server is dropped, so stop must be the
		// last line of a call; the next run() then starts a fresh server.
		for(String line : lines)
			if(!server.handle(line))
				server = null;
		String printed = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// Reset so the next call returns only its own output and earlier lines are not counted
		// twice.
		out.reset();
		return printed;
	}

	private ILotteryPlugin plugin()
	{
		// Only valid while a server runs, since a stop line sets server to null.
		return (ILotteryPlugin) server.plugin;
	}

	private static void writeConfig(String yaml) throws Exception
	{
		folder.mkdirs();
		// Replaces config.yml outright; tests write it before the first run() or before a "lottery
		// reload", the points at which the plugin reads it.
		Files.write(new File(folder, "config.yml").toPath(), yaml.getBytes(StandardCharsets.UTF_8));
	}

	private static String readConfig() throws Exception
	{
		return new String(Files.readAllBytes(new File(folder, "config.yml").toPath()), StandardCharsets.UTF_8);
	}

	private static int count(String output, String line)
	{
		int count = 0;
		// Counts exact whole lines, so a message on bob's screen has to include its "[bob] "
		// prefix and colour code to match, and the console form of the same text is counted
		// separately.
		for(String printed : output.split("\n"))
			count += printed.equals(line) ? 1 : 0;
		return count;
	}

	private static void assertLine(String output, String line)
	{
		assertTrue("missing line: " + line + "\n" + output, count(output, line) > 0);
	}

	@Test
	public void startWritesTheDefaultsAndFindsVault() throws Exception
	{
		// Only message-delay is given; the checks below expect that value to be kept while the
		// missing defaults, such as permissions and the Month block, are written back into the
		// file.
		writeConfig("properties:\n  message-delay: 5\n");
		String output = run();
		assertLine(output, "[INFO] [iLottery] enabled!");
		// The server registers both Economy and Permission before enabling the plugin, so no "not
		// found" line should appear.
		assertFalse(output.contains("not found"));
		String config = readConfig();
		assertTrue(config.contains("message-delay: 5"));
		assertTrue(config.contains("permissions: false"));
		assertTrue(config.contains("  Month:\n    enabled: true\n    draw-time: 1\n    ticket-cost: 100\n"));
	}

	@Test
	public void commandListForPlayerAndConsole() throws Exception
	{
		// The bare "[iLottery] - lottery command list" line comes only from the two console calls,
		// because player lines carry the "[bob] " prefix; the capitalised "Lottery" label and the
		// unknown "foo" argument both still lead to the list.
		String output = run("join bob", "bob /lottery", "bob /Lottery foo", "lottery", "lottery foo");
		assertEquals(2, count(output, "[bob] " + ChatColor.YELLOW + "[iLottery] - lottery command list"));
		assertEquals(2, count(output, "[iLottery] - lottery command list"));
		assertEquals(2, count(output, "6. /lottery buy <username> <day/week/month> <x tickets> - enter a person into a lottery"));
	}

	@Test
	public void listShowsTheDefaultCostsAndPots() throws Exception
	{
		String output = run("join bob", "bob /lottery list", "lottery list");
		// Default costs are 5, 25 and 100 and default pots are 20, 100 and 1000; the player sees
		// the same text after "[bob] " and the yellow code.
		assertLine(output, "[bob] " + ChatColor.YELLOW + "Daily - Ticket Cost: $5.00, Current Pot: $20.00");
		assertLine(output, "Daily - Ticket Cost: $5.00, Current Pot: $20.00");
		assertLine(output, "Weekly - Ticket Cost: $25.00, Current Pot: $100.00");
		assertLine(output, "Monthly - Ticket Cost: $100.00, Current Pot: $1,000.00");
	}

	@Test
	public void listOfALotteryNamesEachPlayerOnce() throws Exception
	{
		// bob buys two day tickets and ann one, yet the day list names each player once (no "3. "
		// line); Week has no entries and "year" names no lottery.
		String output = run("join bob 100", "join ann 100", "bob /lottery buy day 2", "ann /lottery buy day 1",
				"bob /lottery list day", "lottery list week", "lottery list year", "bob /lottery list year");
		assertLine(output, "[bob] " + ChatColor.YELLOW + "1. bob");
		assertLine(output, "[bob] " + ChatColor.YELLOW + "2. ann");
		assertFalse(output.contains("3. "));
		assertLine(output, "List is empty!");
		assertLine(output, "lottery does not exist!");
		assertLine(output, "[bob] " + ChatColor.RED + "lottery does not exist!");
	}

	@Test
	public void playerBuysTickets() throws Exception
	{
		// 3 tickets at $5 take bob from 100 to 85 and raise the pot from 20 to 35, while the
		// announcement quotes $20.00, the pot before these tickets.
		String output = run("join bob 100", "bob /lottery buy day 3", "lottery list");
		assertLine(output, "[bob] " + ChatColor.GREEN + "[iLottery] - bob has bought 3 ticket(s) for the daily drawing of $20.00!");
		assertLine(output, "[economy] bob 100.00 -> 85.00");
		assertLine(output, "Daily - Ticket Cost: $5.00, Current Pot: $35.00");
	}

	@Test
	public void consoleBuysTicketsForAPlayer() throws Exception
	{
		// The console names the player: 2 weekly tickets at $25 leave bob 100 − 50 = 50 and lift
		// the pot from 100 to 150; the announcement reaches bob's screen.
		String output = run("join bob 100", "lottery buy bob week 2", "lottery list");
		assertLine(output, "[bob] " + ChatColor.GREEN + "[iLottery] - bob has bought 2 ticket(s) for the weekly drawing of $100.00!");
		assertEquals(50, server.economy.getBalance("bob"), 0);
		assertLine(output, "Weekly - Ticket Cost: $25.00, Current Pot: $150.00");
	}

	@Test
	public void permissionsAreCheckedWhenEnabled() throws Exception
	{
		writeConfig("properties:\n  permissions: true\n");
		// The words after a balance are grants: ann has none and is refused twice, keeping $100,
		// while bob pays $5, taking the day pot to 25.
		String output = run("join ann 100", "join bob 100 lottery.buy lottery.list",
				"ann /lottery buy day 1", "ann /lottery list", "bob /lottery buy day 1", "bob /lottery list");
		assertEquals(2, count(output, "[ann] " + ChatColor.RED + "[iLottery] - you do not have permission to use that command!"));
		assertEquals(100, server.economy.getBalance("ann"), 0);
		assertEquals(95, server.economy.getBalance("bob"), 0);
		assertLine(output, "[bob] " + ChatColor.YELLOW + "Daily - Ticket Cost: $5.00, Current Pot: $25.00");
	}

	@Test
	public void playerBuyChecks() throws Exception
	{
		writeConfig(LIMITS);
		String red = "[bob] " + ChatColor.RED;
		// carl joins without a balance, so the economy holds no account for him.
		String output = run("join bob 20", "join ann 100", "join carl", "bob /lottery buy year 1", "bob /lottery buy week 1",
				"bob /lottery buy day x", "bob /lottery buy day 0", "carl /lottery buy day 1", "bob /lottery buy day 5",
				"bob /lottery buy day 2", "bob /lottery buy day 2", "ann /lottery buy day 1");
		assertLine(output, red + "[iLottery] - lottery does not exist!");
		assertLine(output, red + "[iLottery] - lottery is currently not enabled!");
		assertLine(output, red + "<x tickets> must be an integer!");
		assertLine(output, red + "[iLottery] - <x tickets> must be a positive integer!");
		assertLine(output, "[carl] " + ChatColor.RED + "[iLottery] - you do not have an account!");
		assertLine(output, red + "[iLottery] - you do not have enough money for this amount of tickets!");
		assertLine(output, red + "[iLottery] - you cannot buy this many tickets!");
		assertLine(output, "[ann] " + ChatColor.RED + "[iLottery] - too many players are in this lottery!");
		// Only one purchase of 2 tickets was charged: 20 − 10 = 10.
		assertEquals(10, server.economy.getBalance("bob"), 0);
		assertEquals(100, server.economy.getBalance("ann"), 0);
	}

	@Test
	public void consoleBuyChecks() throws Exception
	{
		// Same sequence from the console; its messages say "player" rather than "you", have no
		// player prefix, and only the first two are red.
		writeConfig(LIMITS);
		String output = run("join bob 20", "join ann 100", "lottery buy bob year 1", "lottery buy bob week 1",
				"lottery buy bob day x", "lottery buy bob day 0", "lottery buy carl day 1", "lottery buy bob day 5",
				"lottery buy bob day 2", "lottery buy bob day 2", "lottery buy ann day 1");
		assertLine(output, ChatColor.RED + "[iLottery] - lottery does not exist!");
		assertLine(output, ChatColor.RED + "[iLottery] - lottery is currently not enabled!");
		assertLine(output, "<x tickets> must be an integer!");
		assertLine(output, "[iLottery] - <x tickets> must be a positive integer!");
		assertLine(output, "[iLottery] - player does not have an account!");
		assertLine(output, "[iLottery] - player does not have enough money for this amount of tickets!");
		assertLine(output, "[iLottery] - player cannot buy this many tickets!");
		assertLine(output, "[iLottery] - too many players are in this lottery!");
		assertEquals(10, server.economy.getBalance("bob"), 0);
		assertEquals(100, server.economy.getBalance("ann"), 0);
	}

	@Test
	public void drawOutcomes() throws Exception
	{
		// With min-players 2, a draw with a single entrant does not pick a winner.
		writeConfig("lotteries:\n  Day:\n    min-players: 2\n");
		String output = run("join bob 100", "join ann 100", "lottery draw day", "lottery list");
		assertLine(output, "[bob] " + ChatColor.RED + "[iLottery] - nobody entered in the daily drawing of $20.00");
		assertLine(output, "Daily - Ticket Cost: $5.00, Current Pot: $20.00");

		// bob alone holds 2 tickets, below min-players, so his $10 is refunded (balance back to
		// 100), the pot returns to 20 and the entry list is emptied.
		output = run("bob /lottery buy day 2", "lottery draw day", "lottery list", "lottery list day");
		assertLine(output, "[INFO] [iLottery] - there were no enough players for day");
		assertEquals(100, server.economy.getBalance("bob"), 0);
		assertLine(output, "Daily - Ticket Cost: $5.00, Current Pot: $20.00");
		assertLine(output, "List is empty!");

		// bob holds 2 tickets and ann 1, so the pot is 20 + 15 = 35. bob would end at 100 − 10 +
		// 35 = 125 and ann at 100 − 5 + 35 = 130; afterwards the pot is back at 20.
		output = run("bob /lottery buy day 2", "ann /lottery buy day 1", "lottery draw day", "lottery list", "lottery history");
		// The winner is random, so it is read from the output before the exact lines are checked.
		String winner = output.contains("bob has won") ? "bob" : "ann";
		assertLine(output, "[INFO] [iLottery] - " + winner + " has won the daily pot of $35.00!");
		assertEquals(winner.equals("bob") ? 125 : 130, server.economy.getBalance(winner), 0);
		assertLine(output, "1." + winner + " - day: $35.00");
		assertLine(output, "Daily - Ticket Cost: $5.00, Current Pot: $20.00");
	}

	@Test
	public void resetRefundsEveryTicket() throws Exception
	{
		// bob pays 10 for day and 25 for week; reset refunds both, bringing him back to 100, and
		// returns both pots to their starting values.
		String output = run("join bob 100", "bob /lottery buy day 2", "bob /lottery buy week 1", "lottery reset", "lottery list");
		assertLine(output, "[iLottery] - lotteries have been reset and money has been given back to the players!");
		assertEquals(100, server.economy.getBalance("bob"), 0);
		assertLine(output, "Daily - Ticket Cost: $5.00, Current Pot: $20.00");
		assertLine(output, "Weekly - Ticket Cost: $25.00, Current Pot: $100.00");
	}

	@Test
	public void historyListsTheLastFiveWinnersNewestFirst() throws Exception
	{
		// The first run() starts the server and stop writes lottery.store, a serialized HashMap;
		// the test swaps its "winners" entry for five older names before the next run() loads it.
		run("stop");
		File store = new File(folder, "lottery.store");
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(store));
		@SuppressWarnings("unchecked")
		HashMap<String, Object> saved = (HashMap<String, Object>) in.readObject();
		in.close();
		// Oldest first: after one more draw the five newest are bob, w5, w4, w3, w2, so w1 falls
		// out of the history.
		saved.put("winners", new ArrayList<String>(Arrays.asList("w1", "w2", "w3", "w4", "w5")));
		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(store));
		os.writeObject(saved);
		os.close();

		// bob's single $5 ticket wins the $20 pot, which has become 25.
		String output = run("join bob 100", "bob /lottery buy day 1", "lottery draw day", "bob /lottery history", "lottery history");
		assertLine(output, "[bob] " + ChatColor.YELLOW + "1.bob - day: $25.00");
		assertLine(output, "1.bob - day: $25.00");
		assertLine(output, "2.w5");
		assertLine(output, "5.w2");
		assertFalse(output.contains("w1"));
	}

	@Test
	public void reloadReadsTheEditedConfig() throws Exception
	{
		// The server starts on the default config before the file is replaced, so the new values
		// can only arrive through the reload command.
		run("join bob 100");
		writeConfig("lotteries:\n  Day:\n    enabled: false\n    ticket-cost: 7\n");
		String output = run("lottery reload", "bob /lottery buy day 1", "lottery reset", "lottery list");
		assertLine(output, "[bob] " + ChatColor.RED + "[iLottery] - lottery is currently not enabled!");
		assertLine(output, "Daily - Ticket Cost: $7.00, Current Pot: $20.00");
		String config = readConfig();
		// The file keeps the edited values and has gained missing defaults such as starting-pot.
		assertTrue(config.contains("enabled: false\n    ticket-cost: 7\n"));
		assertTrue(config.contains("starting-pot: 20"));
	}

	@Test
	public void restartRestoresTheLotteriesAndThePermissionWinner() throws Exception
	{
		writeConfig("lotteries:\n  Day:\n    permission-reward: lottery.vip\n");
		// bob is the only day entrant and wins 20 + 10 = 30; ann's weekly ticket lifts the week
		// pot to 125 and is still open when the server stops.
		String output = run("join bob 100", "join ann 100", "bob /lottery buy day 2", "ann /lottery buy week 1", "lottery draw day");
		// Kept because run("stop") sets server to null, after which plugin() cannot reach this
		// instance.
		ILotteryPlugin stopped = plugin();
		output += run("stop");
		assertTrue(cancelled(stopped, "drawTimer") && cancelled(stopped, "messengerTimer"));
		assertLine(output, "[permission] bob + lottery.vip in world");
		assertLine(output, "[bob] " + ChatColor.GREEN + "[iLottery] - you have also won a permission reward: lottery.vip");
		assertLine(output, "[INFO] [iLottery] lotteries saved!");

		// The new server restores the week pot, ann's entry and the history. ann rejoins with $50,
		// so reset's $25 refund shows as 50.00 -> 75.00, and the reset also removes bob's
		// lottery.vip.
		output = run("join ann 50", "lottery list", "lottery list week", "lottery history", "lottery reset");
		assertLine(output, "[INFO] [iLottery] - lotteries loaded!");
		assertLine(output, "Weekly - Ticket Cost: $25.00, Current Pot: $125.00");
		assertLine(output, "1. ann");
		assertLine(output, "1.bob - day: $30.00");
		assertLine(output, "[economy] ann 50.00 -> 75.00");
		assertLine(output, "[permission] bob - lottery.vip in world");
	}

	@Test
	public void scheduledDraws() throws Exception
	{
		// draw-time 0 puts the next draw at midnight tomorrow
		Calendar tomorrow = Calendar.getInstance();
		// Week's draw-time is tomorrow's Calendar day of the week (1 is Sunday) and Month's is
		// tomorrow's day of the month, so the first direct run of the draw task is expected to
		// draw all three lotteries and the second only the daily one.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		writeConfig("lotteries:\n  Day:\n    draw-time: 0\n  Week:\n    draw-time: " + tomorrow.get(Calendar.DAY_OF_WEEK)
				+ "\n  Month:\n    draw-time: " + tomorrow.get(Calendar.DAY_OF_MONTH) + "\n");
		run();
		// Runs the task on the test thread instead of waiting for its Timer; an empty run() then
		// collects what it printed.
		plugin().getDrawTask().run();
		String output = run();
		assertLine(output, "[INFO] [iLottery] - nobody entered in the daily drawing of $20.00");
		assertLine(output, "[INFO] [iLottery] - nobody entered in the weekly drawing of $100.00");
		assertLine(output, "[INFO] [iLottery] - nobody entered in the monthly drawing of $1,000.00");

		plugin().getDrawTask().run();
		output = run();
		assertLine(output, "[INFO] [iLottery] - nobody entered in the daily drawing of $20.00");
		assertFalse(output.contains("weekly") || output.contains("monthly") || output.contains("no scheduled"));

		// With Day disabled and the weekly and monthly draws already done, the next run finds
		// nothing due.
		writeConfig("lotteries:\n  Day:\n    enabled: false\n");
		run("lottery reload");
		plugin().getDrawTask().run();
		assertLine(run(), "[INFO] There have been no scheduled drawings for today.");
	}

	@Test
	public void reminderWhilePlayersAreOnline() throws Exception
	{
		writeConfig("properties:\n  message-delay: 5\n");
		run();
		plugin().getMessenger().run();
		// With nobody online, no reminder is sent.
		assertFalse(run().contains("don't forget"));
		run("join bob");
		// Taken just before the reminder runs; with message-delay 5 the next reminder is due 5 ×
		// 60000 ms later, checked with a 2-second tolerance.
		long expected = System.currentTimeMillis() + 5 * 60000;
		plugin().getMessenger().run();
		assertLine(run(), "[bob] " + ChatColor.GREEN + "[iLottery] - don't forget to check out our daily drawings!");
		assertEquals(expected, plugin().getMessengerDate().getTime(), 2000);
	}

	@Test
	public void helpers()
	{
		ILotteryPlugin plugin = new ILotteryPlugin();
		// 90061000 ms = 86400000 + 3600000 + 60000 + 1000, one of each unit; the reversed pair
		// with 82805000 ms (23 h + 5 s) shows that swapping the two dates still gives a positive
		// result.
		assertEquals("1 day(s) 1 hour(s) 1 min(s) 1 second(s)", plugin.getTimeLeft(new Date(90061000), new Date(0)));
		assertEquals("0 day(s) 23 hour(s) 0 min(s) 5 second(s)", plugin.getTimeLeft(new Date(0), new Date(82805000)));
		// In "Day: 5" the colon is at index 3 and 5 is where the value starts, two past it; with
		// no colon, or nothing after the colon, the expected result is 1.
		assertEquals(5, ILotteryPlugin.findColonIndex("Day: 5"));
		assertEquals(1, ILotteryPlugin.findColonIndex("Day"));
		assertEquals(1, ILotteryPlugin.findColonIndex("Day:"));
	}
}
