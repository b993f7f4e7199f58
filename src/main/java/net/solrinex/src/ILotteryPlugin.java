/*
 * Runs a Bukkit plugin with three lotteries (day, week, month) that are paid through Vault's
 * economy service. On enable it reads config.yml into static fields and Lottery settings, and
 * restores the pots and a winner history from a serialized map. It then starts two Timers: a
 * reminder that reschedules itself every MESSAGE_TIME minutes, and a daily draw whose time is kept
 * in the shared calendar field. Each daily firing draws the day lottery and, on a matching weekday
 * or day of month, the week and month ones, paying the winner and granting an optional permission
 * reward. Players and the console buy tickets, list pots and entrants, and read the history; the
 * console can also force draws, resets and reloads. onDisable stops both timers and writes the
 * state back to the store file.
 */
package net.solrinex.src;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class ILotteryPlugin extends JavaPlugin
{
	private static Logger logger = Logger.getLogger("Minecraft");
	/**
	 * The store file is path+file, which holds one Java-serialized HashMap written by saveFile and
	 * read by loadFile.
	 */
	private static final String path = "plugins/ILottery";
	private static final String file = "/lottery.store";
	/**
	 * Set by setupPermissions; drawLottery uses it to grant permission rewards in every world.
	 */
	public static Permission perm;
	
	/**
	 * These defaults hold until loadConfig replaces them. WEEK_DRAW_TIME is compared with
	 * DAY_OF_WEEK, where Sunday is 1, so 4 is Wednesday. MONTH_DRAW_TIME is compared with
	 * DAY_OF_MONTH. MESSAGE_TIME is in minutes.
	 */
	private static int WEEK_DRAW_TIME = 4, MONTH_DRAW_TIME = 1, MESSAGE_TIME = 30;
	private static boolean PERMISSIONS_ENABLED = false;
	
	/**
	 * Holds the next draw time. setCalendarToDrawTime sets it, scheduleNextDraw moves it forward
	 * one day, and scheduleNextDraw also reads it for the weekday and month-day checks.
	 */
	private Calendar calendar;
	private Random random = new Random();
	/**
	 * Each Timer is cancelled and replaced by a new one whenever its task is rescheduled, so these
	 * fields always point at the live Timer.
	 */
	private Timer drawTimer, messengerTimer;
	/**
	 * Display lines for past winners, oldest first. drawLottery trims the list to five entries,
	 * and the history commands print it in reverse.
	 */
	private List<String> winners;
	/**
	 * Stays null when no Vault economy provider is registered.
	 */
	private Economy econ;
	
	@Override
	public void onEnable()
	{
		if(!setupEconomy())
			logger.warning("[iLottery] - warning economy system not found!");
		
		if(!setupPermissions())
			logger.warning("[iLottery] - warning permissions system not found!");

		// loadConfig must run before the draw timer is scheduled. It sets calendar on both its
		// success and failure paths, and calendar.getTime() below is the first draw time.
		loadConfig();
		loadFile();
		logger.info("[iLottery] enabled!");
		
		messengerTimer = new Timer();
		drawTimer = new Timer();
		// The messenger fires once, MESSAGE_TIME minutes from now, and reschedules itself from
		// inside its run().
		messengerTimer.schedule(getMessenger(), getMessengerDate());
		drawTimer.schedule(getDrawTask(), calendar.getTime());
	}

	private boolean setupEconomy()
	{
		// Asks Bukkit's services manager for the Vault Economy provider. It returns false when
		// none is registered, and onEnable then only logs a warning.
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if(economyProvider != null)
			econ = economyProvider.getProvider();
		return econ != null;
	}
	
	private boolean setupPermissions()
	{
		// Same lookup as setupEconomy, for the Vault Permission provider.
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
		    perm = permissionProvider.getProvider();
		}
		return (perm != null);
	}
	
	/**
	 * Formats the absolute gap between the two dates, so argument order does not matter. Minutes
	 * and seconds are the remainders after whole hours and whole minutes, and the loop then moves
	 * whole days out of hours. Example: a gap of 90,061,000 ms gives 25 h, 1,501 - 1,500 = 1 min
	 * and 90,061 - 90,060 = 1 s, printed as 1 day(s) 1 hour(s) 1 min(s) 1 second(s).
	 */
	public String getTimeLeft(Date date1, Date date2)
	{
		long timeDiff = Math.abs(date1.getTime() - date2.getTime());
		
		long hours = TimeUnit.MILLISECONDS.toHours(timeDiff);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff)
				- TimeUnit.HOURS.toMinutes(
						TimeUnit.MILLISECONDS.toHours(timeDiff));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff)
				- TimeUnit.MINUTES.toSeconds(
						TimeUnit.MILLISECONDS.toMinutes(timeDiff));
		long days = 0;
		
		while(hours >= 24)
		{
			days++;
			hours -= 24;
		}
		
		return String.format("%d day(s) %d hour(s) %d min(s) %d second(s)",days,hours,minutes,seconds);
	}
	
	/**
	 * Points calendar at the next whole hour `hours` (0-23) in the default time zone: today if
	 * that hour is still ahead, otherwise tomorrow. Example: at 15:30 with hours 15, clHour 15 >=
	 * 15, so the draw is tomorrow at 15:00:00. Only minutes and seconds are cleared; milliseconds
	 * keep their current value.
	 */
	public void setCalendarToDrawTime(int hours)
	{
		calendar = new GregorianCalendar(TimeZone.getDefault());
		int clHour = calendar.get(Calendar.HOUR_OF_DAY);
		
		if(clHour >= hours)
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
	}
	
	/**
	 * Replaces the messenger Timer with a fresh one holding a new reminder task. This is called
	 * from the running reminder. A Timer cancelled from inside its own task finishes that task and
	 * runs nothing after it, so only the new Timer stays active.
	 */
	public void schedule()
	{
		messengerTimer.cancel();
		messengerTimer = new Timer();
		messengerTimer.schedule(getMessenger(), getMessengerDate());
	}
	
	public TimerTask getDrawTask()
	{
		return new TimerTask()
		{
			public void run()
			{
				scheduleNextDraw();
			}
		};
	}
	
	/**
	 * Each reminder broadcasts only when someone is online, but it always reschedules, so the
	 * chain keeps going on an empty server.
	 */
	public TimerTask getMessenger()
	{
		return new TimerTask()
		{
			public void run()
			{
				if(getServer().getOnlinePlayers().length != 0)
				{
					broadcastMessage("[iLottery] - don't forget to check out our daily drawings!", ChatColor.GREEN);
					broadcastMessage("[iLottery] - type in '/lottery' for details.", ChatColor.GREEN);
				}
				schedule();
			}
		};
	}
	
	public Date getMessengerDate()
	{
		// Current time plus MESSAGE_TIME minutes, in the default time zone.
		Calendar c = new GregorianCalendar(TimeZone.getDefault());
		c.add(Calendar.MINUTE, MESSAGE_TIME);
		return c.getTime();
	}
	
	/**
	 * Expects "day", "week" or "month" as the name. When nobody entered, it only announces and
	 * leaves the pot as it is. When too few players entered, it refunds one ticket cost for each
	 * entry in getList() and then resets the lottery, so the same tickets are not refunded again.
	 */
	public synchronized void drawLottery(String lotteryName)
	{
		// getLottery maps the name to a Lottery constant. scheduleNextDraw passes fixed names, and
		// the console draw command checks the name with isLotteryName first.
		Lottery lottery = Lottery.getLottery(lotteryName);
		ArrayList<String> list = lottery.getList();
		
		if(list.isEmpty())
		{
			broadcastMessage(String.format("[iLottery] - nobody entered in the " + lottery.getLotteryName() + " drawing of $%,.2f", lottery.getPot()), ChatColor.RED);
			return;
		}
		
		if(!lottery.hasEnoughPlayers())
		{
			broadcastMessage(String.format("[iLottery] - there were no enough players for " + lottery.getName()), ChatColor.RED);
			for(String player : lottery.getList())
				econ.depositPlayer(player, lottery.getTicketCost());
			lottery.reset();
			return;
		}
		
		// The pot is paid out and copied into both the broadcast and the history line before
		// lottery.reset() runs.
		String winner = lottery.getRandomWinner();
		econ.depositPlayer(winner, lottery.getPot());
		String mess = "[iLottery] - " + winner + " has won the " + lottery.getLotteryName() + " pot of " + String.format("$%,.2f!",lottery.getPot());
		winners.add(winner + " - " + lottery.getName() + ": " + String.format("$%,.2f",lottery.getPot()));
		// Looked up by name. It is null when the winner is offline, and then the private reward
		// message at the end is skipped.
		Player pWinner = getServer().getPlayer(winner);
		
		while(winners.size() > 5) winners.remove(0);
		
		broadcastMessage(mess, ChatColor.YELLOW);
		lottery.reset();
		// Read from lotteries.<config name>.permission-reward. When the key is absent no
		// permission is granted.
		String permReward = getConfig().getConfigurationSection("lotteries." + lottery.getConfigName()).getString("permission-reward");
		
		if(permReward != null)
		{
			// The permission is added in every world the server has loaded, and setPermWinner
			// records it on the lottery.
			for(World world : getServer().getWorlds())
			{
				perm.playerAdd(world, winner, permReward);
			}
			lottery.setPermWinner(winner, permReward);
		}
		
		if(pWinner != null && permReward != null)
			pWinner.sendMessage(ChatColor.GREEN + "[iLottery] - you have also won a permission reward: " + permReward);
	}
	
	/**
	 * Runs on the draw Timer thread. The 3 s sleeps block only that thread and space out the
	 * announcements; drawLottery, like onCommand and onDisable, holds the plugin's lock, so a draw
	 * never runs alongside a command. The day checks read calendar, which still holds the draw
	 * time that just fired.
	 */
	public void scheduleNextDraw()
	{
		// The draw Timer is cancelled from within its own task, so this run still finishes. The
		// replacement Timer created next carries the following draw.
		drawTimer.cancel();
		drawTimer = new Timer();
		
		int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int dayMonth = calendar.get(Calendar.DAY_OF_MONTH);
		
		broadcastMessage("[iLottery] - commencing the lottery drawings for today...", ChatColor.YELLOW);
		
		boolean drawn = false;
		
		// An interrupt only ends the pause early; the drawing goes on.
		try{ Thread.sleep(3000); } catch (InterruptedException ex) {}
		
		if(Lottery.DAY.enabled()) { drawLottery("day"); drawn = true; }
		
		// With the defaults, the week lottery is drawn when the firing day is a Wednesday, and the
		// month lottery on the 1st.
		if(dayWeek == WEEK_DRAW_TIME && Lottery.WEEK.enabled())
		{
			try{ Thread.sleep(3000); } catch (InterruptedException ex) {}
			drawLottery("week");
			drawn = true;
		}
		if(dayMonth == MONTH_DRAW_TIME && Lottery.MONTH.enabled())
		{
			try{ Thread.sleep(3000); } catch (InterruptedException ex) {}
			drawLottery("month");
			drawn = true;
		}
		
		if(!drawn)
			broadcastMessage("There have been no scheduled drawings for today.",ChatColor.RED);
		
		// Adding one to DAY_OF_YEAR keeps the same hour. The lenient calendar rolls 31 December
		// into 1 January of the next year.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)+1);
		drawTimer.schedule(getDrawTask(), calendar.getTime());
	}
	
	/**
	 * Returns the index two past the first ':', so the result skips the colon and one following
	 * space. It returns 1 when no colon is found. The loop stops one short of the end, so a colon
	 * in the last position is not found. Example: "day: 5" has its colon at 3 and returns 5, where
	 * "5" starts.
	 */
	public static int findColonIndex(String text)
	{
		for(int index = 0; index < text.length()-1; index++)
			if(text.substring(index, index+1).equals(":"))
				return index+2;
		return 1;
	}
	
	public void broadcastMessage(String mess)
	{
		broadcastMessage(mess, ChatColor.WHITE);
	}
	
	/**
	 * Sends the message to every online player with the colour prefix, and logs the plain text
	 * once to the server log.
	 */
	public void broadcastMessage(String mess, ChatColor color)
	{
		for(Player p : getServer().getOnlinePlayers())
			p.sendMessage(color + mess);
		logger.info(mess);
	}
	
	@SuppressWarnings("unchecked")
	public void loadFile()
	{
		FileInputStream in = null;
		try
		{
			(new File(path)).mkdirs();
			Lottery[] lotteries = Lottery.values();
			// The in variable is kept so the catch block can close the stream when reading or
			// casting fails.
			ObjectInputStream ois = new ObjectInputStream(in = new FileInputStream(path+file));
			HashMap<String,Object> saveMap = (HashMap<String,Object>)ois.readObject();
			
			Lottery.DAY.load(saveMap);
			Lottery.WEEK.load(saveMap);
			Lottery.MONTH.load(saveMap);
			
			// A map without the "winners" key gives null, which becomes an empty list.
			winners = (List<String>) saveMap.get("winners");
			if(winners == null) winners = new ArrayList<String>();

			ois.close();
			logger.info("[iLottery] - lotteries loaded!");
		}
		catch(Exception ex)
		{
			logger.info("[iLottery] failed to load lotteries!");
			try { if(in != null) in.close(); } catch(Exception e) {}
			winners = new ArrayList<String>();
			for(Lottery lottery : Lottery.values())
				lottery.reset();
		}
	}
	
	/**
	 * Writes the three lotteries and the winner list as one serialized HashMap to path+file,
	 * replacing the previous store. A failure is only logged.
	 */
	public void saveFile()
	{
		try
		{
			(new File(path)).mkdirs();
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path+file));
			HashMap<String,Object> saveMap = new HashMap<String,Object>();
			Lottery.DAY.save(saveMap);
			Lottery.WEEK.save(saveMap);
			Lottery.MONTH.save(saveMap);
			saveMap.put("winners", winners);
			
			oos.writeObject(saveMap);
			
			oos.flush();
			oos.close();
			logger.info("[iLottery] lotteries saved!");
		}
		catch(Exception ex)
		{
			logger.info("[iLottery] failed to save!");
		}
	}
	
	public void loadConfig()
	{
		try
		{
			// Reads config.yml afresh, then writes any missing default entries back to it before
			// they are read.
			reloadConfig();
			getConfig().options().copyDefaults(true);
			saveConfig();
			
			ConfigurationSection section = getConfig().getConfigurationSection("properties");
			// PERMISSIONS_ENABLED decides whether the lottery.buy and lottery.list permission checks
			// apply at all. When it is false, every player may use them.
			PERMISSIONS_ENABLED = section.getBoolean("permissions");
			MESSAGE_TIME = section.getInt("message-delay");
			
			ConfigurationSection lotteries = getConfig().getConfigurationSection("lotteries");
			// Section and key names are case-sensitive, so Day, Week and Month must match
			// config.yml exactly.
			ConfigurationSection daily = lotteries.getConfigurationSection("Day");
			
			setCalendarToDrawTime(daily.getInt("draw-time"));
			Lottery.DAY.setDefaultTicketCost(daily.getDouble("ticket-cost"));
			Lottery.DAY.setDefaultPot(daily.getDouble("starting-pot"));
			Lottery.DAY.setDefaultMaxTickets(daily.getInt("max-tickets"));
			Lottery.DAY.setMinPlayers(daily.getInt("min-players"));
			Lottery.DAY.setMaxPlayers(daily.getInt("max-players"));
			Lottery.DAY.setEnabled(daily.getBoolean("enabled"));
						
			ConfigurationSection weekly = lotteries.getConfigurationSection("Week");
	
			// Unlike the day lottery, draw-time here selects a day, not an hour: a weekday number
			// matched against DAY_OF_WEEK, and below a date matched against DAY_OF_MONTH.
			WEEK_DRAW_TIME = weekly.getInt("draw-time");
			Lottery.WEEK.setDefaultTicketCost(weekly.getDouble("ticket-cost"));
			Lottery.WEEK.setDefaultPot(weekly.getDouble("starting-pot"));
			Lottery.WEEK.setDefaultMaxTickets(weekly.getInt("max-tickets"));
			Lottery.WEEK.setMinPlayers(weekly.getInt("min-players"));
			Lottery.WEEK.setMaxPlayers(weekly.getInt("max-players"));
			Lottery.WEEK.setEnabled(weekly.getBoolean("enabled"));
			
			ConfigurationSection monthly = lotteries.getConfigurationSection("Month");
			
			MONTH_DRAW_TIME = monthly.getInt("draw-time");
			Lottery.MONTH.setDefaultTicketCost(monthly.getDouble("ticket-cost"));
			Lottery.MONTH.setDefaultPot(monthly.getDouble("starting-pot"));
			Lottery.MONTH.setDefaultMaxTickets(monthly.getInt("max-tickets"));
			Lottery.MONTH.setMinPlayers(monthly.getInt("min-players"));
			Lottery.MONTH.setMaxPlayers(monthly.getInt("max-players"));
			Lottery.MONTH.setEnabled(monthly.getBoolean("enabled"));
			
			logger.info("[iLottery] config loaded!");
		}
		catch(Exception ex)
		{
			// A missing section makes getConfigurationSection return null, and the next call then
			// throws, which lands here. These fallbacks match the field defaults, with the daily
			// draw at 15:00.
			ex.printStackTrace();
			Lottery.DAY.setDefaultPot(20);
			Lottery.DAY.setDefaultTicketCost(5);
			Lottery.DAY.setDefaultMaxTickets(10);
			
			Lottery.WEEK.setDefaultPot(100);
			Lottery.WEEK.setDefaultTicketCost(25);
			Lottery.WEEK.setDefaultMaxTickets(10);
			
			Lottery.MONTH.setDefaultPot(1000);
			Lottery.MONTH.setDefaultTicketCost(100);
			Lottery.MONTH.setDefaultMaxTickets(10);
			
			// Every lottery is reset here, so a config failure also clears its current entries.
			for(Lottery lottery : Lottery.values())
				lottery.reset();
			
			ILotteryPlugin.WEEK_DRAW_TIME = 4;
			ILotteryPlugin.MONTH_DRAW_TIME = 1;
			
			ILotteryPlugin.MESSAGE_TIME = 30;
			
			ILotteryPlugin.PERMISSIONS_ENABLED = false;
	
			Lottery.DAY.setEnabled(true);
			Lottery.WEEK.setEnabled(true);
			Lottery.MONTH.setEnabled(true);
	
			setCalendarToDrawTime(15);
			
			logger.info("[iLottery] config.txt corrupt or does not exist!");
			logger.info("attempting to write default config.txt...");
		}
	}
	
	/**
	 * Synchronized, so a drawLottery or command already running finishes before the timers stop
	 * and the state is saved.
	 */
	@Override
	public synchronized void onDisable()
	{
		messengerTimer.cancel();
		drawTimer.cancel();
		saveFile();
		logger.info("[iLottery] disabled!");
	}
	
	public boolean isPlayer(CommandSender sender)
	{
		return (sender instanceof Player);
	}
	
	/**
	 * Checks, in order, a positive ticket count, an economy account, funds for the total price,
	 * and the lottery's per-player limit. Each failure sends its own message; only when all pass
	 * does it charge the player and enter them. Example: a ticket cost of 5 and 3 tickets need a
	 * balance of 15, and the payment is a deposit of -15. The broadcast reads the pot before
	 * lottery.addPlayer records the tickets.
	 */
	public void addPlayer(Player player, Lottery lottery, int tickets)
	{
		String name = player.getName();
		if(lottery != null)
		{
			if(tickets < 1)
				player.sendMessage(ChatColor.RED + "[iLottery] - <x tickets> must be a positive integer!");
			else if(econ.hasAccount(name))
			{
				if(econ.has(name, lottery.getTicketCost()*tickets))
				{
					if(lottery.canPlayerBuyThisManyTickets(name, tickets))
					{
						broadcastMessage("[iLottery] - " + name + " has bought " + tickets + " ticket(s) for the " + lottery.getLotteryName() + " drawing of " + String.format("$%,.2f", lottery.getPot()) + "!", ChatColor.GREEN);
						econ.depositPlayer(name, -(lottery.getTicketCost()*tickets));
						lottery.addPlayer(player.getName(), tickets);
					}
					else
						player.sendMessage(ChatColor.RED + "[iLottery] - you cannot buy this many tickets!");
				}
				else
					player.sendMessage(ChatColor.RED + "[iLottery] - you do not have enough money for this amount of tickets!");
			}
			else
				player.sendMessage(ChatColor.RED + "[iLottery] - you do not have an account!");
		}
		else player.sendMessage(ChatColor.RED + "[iLottery] - /lottery buy <day/week/month> <x tickets>");
	}
	
	/**
	 * Console counterpart of the method above. The buyer is given by name, messages go to the
	 * sender, and a null lottery sends nothing.
	 */
	public void addPlayer(CommandSender sender, String player, Lottery lottery, int tickets)
	{
		if(lottery != null)
		{
			if(tickets < 1)
				sender.sendMessage("[iLottery] - <x tickets> must be a positive integer!");
			else if(econ.hasAccount(player))
			{
				if(econ.has(player, lottery.getTicketCost()*tickets))
				{
					if(lottery.canPlayerBuyThisManyTickets(player, tickets))
					{
						broadcastMessage("[iLottery] - " + player + " has bought " + tickets + " ticket(s) for the " + lottery.getLotteryName() + " drawing of " + String.format("$%,.2f", lottery.getPot()) + "!", ChatColor.GREEN);
						econ.depositPlayer(player, -(lottery.getTicketCost()*tickets));
						lottery.addPlayer(player, tickets);
					}
					else
						sender.sendMessage("[iLottery] - player cannot buy this many tickets!");
				}
				else
					sender.sendMessage("[iLottery] - player does not have enough money for this amount of tickets!");
			}
			else
				sender.sendMessage("[iLottery] - player does not have an account!");
		}
	}
	
	/**
	 * Only the lottery label is handled, compared in lower case. Returning false for anything else
	 * lets Bukkit show the command's usage text.
	 */
	@Override
	public synchronized boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		String command = label.toLowerCase();
		
		if(command.equals("lottery"))
		{
			if(isPlayer(sender))
			{
				handlePlayerCommand((Player)sender, args);
			}
			else
			{
				handleConsoleCommand(sender, args);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Each branch tests args[0] in order. The first list branch takes list with any argument count
	 * except two, so "list <name>" falls through to the later branch that prints entrants.
	 */
	public void handleConsoleCommand(CommandSender sender, String[] args)
	{
		if(args.length == 0)
		{
			sender.sendMessage("");
			sender.sendMessage("[iLottery] - lottery command list");
			sender.sendMessage("");
			sender.sendMessage("1. /lottery list - lists lottery drawings");
			sender.sendMessage("2. /lottery reload - reloads config");
			sender.sendMessage("3. /lottery reset - force reset on all lotteries");
			sender.sendMessage("4. /lottery history - set past lottery winners");
			sender.sendMessage("5. /lottery draw <day/week/month> - force draw a lottery");
			sender.sendMessage("6. /lottery buy <username> <day/week/month> <x tickets> - enter a person into a lottery");
			sender.sendMessage("7. /lottery list <username> - list players participating");
			sender.sendMessage("");
		}
		else if("list".equals(args[0]) && args.length != 2)
		{
			sender.sendMessage("");
			sender.sendMessage("[iLottery] - list");
			sender.sendMessage("");
			
			sender.sendMessage(String.format("Daily - Ticket Cost: $%,.2f, Current Pot: $%,.2f", Lottery.DAY.getTicketCost(), Lottery.DAY.getPot()));
			sender.sendMessage(String.format("Weekly - Ticket Cost: $%,.2f, Current Pot: $%,.2f", Lottery.WEEK.getTicketCost(), Lottery.WEEK.getPot()));
			sender.sendMessage(String.format("Monthly - Ticket Cost: $%,.2f, Current Pot: $%,.2f", Lottery.MONTH.getTicketCost(), Lottery.MONTH.getPot()));
		}
		else if("reload".equals(args[0]))
		{
			loadConfig();
		}
		else if("reset".equals(args[0]))
		{
			// Refunds one ticket cost per entry in getList(), then resets that lottery.
			for(Lottery lottery : Lottery.values())
			{
				ArrayList<String> playerList = lottery.getList();
				for(String player : playerList)
					econ.depositPlayer(player, lottery.getTicketCost());
				lottery.reset();
			}
			
			sender.sendMessage("[iLottery] - lotteries have been reset and money has been given back to the players!");
		}
		else if("history".equals(args[0]))
		{
			sender.sendMessage("");
			sender.sendMessage("[iLottery] - past lottery winners");
			sender.sendMessage("");
			int count = 1;
			// Walks the history backwards, so the newest winner is numbered 1.
			for(int cntr = winners.size() - 1; cntr > -1; cntr--)
				sender.sendMessage((count++) + "." + winners.get(cntr));
			if(winners.isEmpty())
				sender.sendMessage("There are currently no lottery winners");
			sender.sendMessage("");
		}
		else if("draw".equals(args[0]))
		{
			if(args.length > 1)
			{
				if(Lottery.isLotteryName(args[1]))
				{
					broadcastMessage("[iLottery] - CONSOLE force drawing the " + Lottery.getLottery(args[1]).getLotteryName() + " lottery....");
					// This pause runs on the thread that called onCommand, while the plugin lock
					// is held.
					try { Thread.sleep(3000); } catch (Exception ex) {};
					drawLottery(args[1]);
				}
				else
					sender.sendMessage("Lottery does not exist!");
			}
			else
				sender.sendMessage("/lottery buy <username> <day/week/month> <x tickets>");
		}
		else if("buy".equals(args[0]))
		{
			// The arguments are buy <username> <lottery> <tickets>, so the lottery name is
			// args[2], not args[1] as in the player form.
			if(args.length > 2)
			{
				Lottery lottery = Lottery.getLottery(args[2]);
				String player = args[1];
				if(lottery == null)
				{
					sender.sendMessage(ChatColor.RED + "[iLottery] - lottery does not exist!");
					return;
				}
				if(!lottery.enabled())
				{
					sender.sendMessage(ChatColor.RED + "[iLottery] - lottery is currently not enabled!");
					return;
				}
				
				// canPlayerEnter is asked about the name as typed, before the ticket count is
				// parsed.
				if(!lottery.canPlayerEnter(player))
				{
					sender.sendMessage("[iLottery] - too many players are in this lottery!");
					return;
				}
				
				if(args.length > 3)
				{
					int tickets = 0;
					try { tickets = Integer.parseInt(args[3]); } catch(Exception ex) { sender.sendMessage("<x tickets> must be an integer!"); return; }
					addPlayer(sender, player, lottery, tickets);
				}
				else
					sender.sendMessage("[iLottery] - /lottery buy <username> <day/week/month> <x tickets>");
			}
		}
		else if(args[0].equals("list"))
		{
			if(args.length == 2)
			{
				Lottery lottery = Lottery.getLottery(args[1]);
				if(lottery != null)
				{
					sender.sendMessage("------------------------------------------------");
					sender.sendMessage("[iLottery] - players for " + lottery.getName());
					sender.sendMessage("");
					List<String> players = lottery.listPlayers();
					int count = 1;
					for(String p : players)
						sender.sendMessage((count++) + ". " + p);
					if(players.isEmpty()) sender.sendMessage("List is empty!");
					sender.sendMessage("------------------------------------------------");
				}
				else
				{
					sender.sendMessage("lottery does not exist!");
				}
			}
			else
			{
				sender.sendMessage("[iLottery] - /lottery list <day/week/month>");
			}
		}
		else
		{
			sender.sendMessage("");
			sender.sendMessage("[iLottery] - lottery command list");
			sender.sendMessage("");
			sender.sendMessage("1. /lottery list - lists lottery drawings");
			sender.sendMessage("2. /lottery reload - reloads config");
			sender.sendMessage("3. /lottery reset - force reset on all lotteries");
			sender.sendMessage("4. /lottery history - set past lottery winners");
			sender.sendMessage("5. /lottery draw <day/week/month> - force draw a lottery");
			sender.sendMessage("6. /lottery buy <username> <day/week/month> <x tickets> - enter a person into a lottery");
			sender.sendMessage("7. /lottery list <username> - list players participating");
			sender.sendMessage("");
		}
	}
	
	public void handlePlayerCommand(Player player, String[] args)
	{
		// The lower-cased name is used only for the canPlayerEnter check; addPlayer records
		// player.getName() as it is.
		String name = player.getName().toLowerCase();
		if(args.length == 0)
		{
			player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
			player.sendMessage(ChatColor.YELLOW + "[iLottery] - lottery command list");
			player.sendMessage("");
			player.sendMessage(ChatColor.YELLOW + "1. /lottery buy <day/week/month> <x tickets> - buy tickets for a lottery");
			player.sendMessage(ChatColor.YELLOW + "2. /lottery list - lists lottery drawings");
			player.sendMessage(ChatColor.YELLOW + "3. /lottery history - see past lottery winners");
			player.sendMessage(ChatColor.YELLOW + "4. /lottery list - list players participating");
			player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
		}
		else if("buy".equals(args[0]))
		{
			if(args.length > 1)
			{
				Lottery lottery = Lottery.getLottery(args[1]);
				// Permission is checked only when PERMISSIONS_ENABLED is true.
				if(!player.hasPermission("lottery.buy") && PERMISSIONS_ENABLED)
				{
					player.sendMessage(ChatColor.RED + "[iLottery] - you do not have permission to use that command!");
					return;
				}
				if(lottery == null)
				{
					player.sendMessage(ChatColor.RED + "[iLottery] - lottery does not exist!");
					return;
				}
				if(!lottery.enabled())
				{
					player.sendMessage(ChatColor.RED + "[iLottery] - lottery is currently not enabled!");
					return;
				}
				
				if(!lottery.canPlayerEnter(name))
				{
					player.sendMessage(ChatColor.RED + "[iLottery] - too many players are in this lottery!");
					return;
				}
				
				// A parse failure stops the command with a message. Zero or negative counts are
				// rejected later, in addPlayer.
				if(args.length > 2)
				{
					int tickets = 0;
					try { tickets = Integer.parseInt(args[2]); } catch(Exception ex) { player.sendMessage(ChatColor.RED + "<x tickets> must be an integer!"); return; }
					addPlayer(player, lottery, tickets);
				}
				else
					player.sendMessage(ChatColor.GREEN + "[iLottery] - /lottery buy <day/week/month> <x tickets>");
			}
		}
		else if("list".equals(args[0]) && args.length != 2)
		{
			if(!player.hasPermission("lottery.list") && PERMISSIONS_ENABLED)
			{
				player.sendMessage(ChatColor.RED + "[iLottery] - you do not have permission to use that command!");
				return;
			}
			
			player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
			player.sendMessage(ChatColor.YELLOW + "[iLottery] - list");
			player.sendMessage("");
			player.sendMessage(ChatColor.YELLOW + String.format("Daily - Ticket Cost: $%,.2f, Current Pot: $%,.2f", Lottery.DAY.getTicketCost(), Lottery.DAY.getPot()));
			player.sendMessage(ChatColor.YELLOW + String.format("Weekly - Ticket Cost: $%,.2f, Current Pot: $%,.2f", Lottery.WEEK.getTicketCost(), Lottery.WEEK.getPot()));
			player.sendMessage(ChatColor.YELLOW + String.format("Monthly - Ticket Cost: $%,.2f, Current Pot: $%,.2f", Lottery.MONTH.getTicketCost(), Lottery.MONTH.getPot()));
			player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
		}
		else if("history".equals(args[0]))
		{
			player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
			player.sendMessage(ChatColor.YELLOW + "[iLottery] - past lottery winners");
			player.sendMessage("");
			int count = 1;
			// Printed newest first, numbered from 1, as in the console history.
			for(int cntr = winners.size() - 1; cntr > -1; cntr--)
				player.sendMessage(ChatColor.YELLOW + "" + (count++) + "." + winners.get(cntr));
			if(winners.isEmpty())
				player.sendMessage(ChatColor.RED + "There are currently no lottery winners");
			player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
		}
		else if(args[0].equals("list"))
		{
			if(args.length == 2)
			{
				Lottery lottery = Lottery.getLottery(args[1]);
				if(lottery != null)
				{
					player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
					player.sendMessage(ChatColor.YELLOW + "[iLottery] - players for " + lottery.getName());
					player.sendMessage("");
					// listPlayers supplies the display lines, numbered from 1; an empty list
					// prints a notice instead.
					List<String> players = lottery.listPlayers();
					int count = 1;
					for(String p : players)
						player.sendMessage(ChatColor.YELLOW + "" + (count++) + ". " + p);
					if(players.isEmpty()) player.sendMessage(ChatColor.RED + "List is empty!");
					player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
				}
				else
				{
					player.sendMessage(ChatColor.RED + "lottery does not exist!");
				}
			}
			else
			{
				player.sendMessage(ChatColor.GREEN + "[iLottery] - /lottery list <day/week/month>");
			}
		}
		else
		{
			player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
			player.sendMessage(ChatColor.YELLOW + "[iLottery] - lottery command list");
			player.sendMessage("");
			player.sendMessage(ChatColor.YELLOW + "1. /lottery buy <day/week/month> <x tickets> - buy tickets for a lottery");
			player.sendMessage(ChatColor.YELLOW + "2. /lottery list - lists lottery drawings");
			player.sendMessage(ChatColor.YELLOW + "3. /lottery history - see past lottery winners");
			player.sendMessage(ChatColor.YELLOW + "4. /lottery list <day/week/month> - list players participating");
			player.sendMessage(ChatColor.GREEN + "------------------------------------------------");
		}
	}
}
