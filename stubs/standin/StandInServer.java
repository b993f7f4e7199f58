package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Minecraft server, doing only the host's part that this plugin needs: one world,
 * an in-memory Vault Economy and Permission, the plugin named by plugin.yml loaded and enabled as
 * a server does, and the lines a person types (see README.md) carried out.
 */
public class StandInServer extends Server
{
	public final Economy economy = new Economy();
	public final Permission permission = new Permission();
	public final JavaPlugin plugin;
	private final World world = new World("world");
	private final Map<String, Object> description;

	public StandInServer() throws Exception
	{
		Logger root = Logger.getLogger("");
		for(Handler handler : root.getHandlers())
			root.removeHandler(handler);
		root.addHandler(new Handler()
		{
			public void publish(LogRecord record) { System.out.println("[" + record.getLevel() + "] " + record.getMessage()); }
			public void flush() {}
			public void close() {}
		});
		
		worlds.add(world);
		servicesManager.register(Economy.class, economy);
		servicesManager.register(Permission.class, permission);
		Bukkit.setServer(this);
		
		description = FileConfiguration.read(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(this, new File("plugins", (String) description.get("name")));
		plugin.onEnable();
	}

	/**
	 * Carries out one typed line; false once the server has stopped.
	 */
	public boolean handle(String line)
	{
		String[] words = line.trim().split("\\s+");
		if(words[0].equals("stop"))
		{
			plugin.onDisable();
			return false;
		}
		// join only records the player, the account and the grants; no join event reaches the
		// plugin as it would on a real server.
		if(words[0].equals("join") && words.length > 1)
		{
			players.put(words[1], new Player(words[1], world, permission));
			if(words.length > 2)
				economy.createPlayerAccount(words[1], Double.parseDouble(words[2]));
			for(int i = 3; i < words.length; i++)
				permission.playerAdd(world, words[1], words[i]);
			return true;
		}
		
		CommandSender sender = new CommandSender();
		int first = 0;
		if(words.length > 1 && words[1].startsWith("/"))
		{
			sender = players.get(words[0]);
			first = 1;
			if(sender == null)
			{
				System.out.println(words[0] + " is not online");
				return true;
			}
		}
		String label = words[first].replaceFirst("^/", "");
		if(label.isEmpty())
			return true;
		// onCommand's result is ignored and aliases are not looked up, whereas Bukkit sends the
		// command's plugin.yml usage text when onCommand returns false.
		if(((Map<?, ?>) description.get("commands")).containsKey(label.toLowerCase()))
			plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, first + 1, words.length));
		else
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return true;
	}

	public static void main(String[] args) throws Exception
	{
		StandInServer server = new StandInServer();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null; line = in.readLine())
		{
			try
			{
				if(!server.handle(line))
					System.exit(0);
			}
			catch(RuntimeException ex)
			{
				ex.printStackTrace();
			}
		}
		server.handle("stop");
		System.exit(0);
	}
}
