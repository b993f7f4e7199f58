/*
 * Three fixed lottery kinds each carry their own mutable round: ticket cost, pot, a per-player
 * ticket cap, a list holding one name entry per ticket bought, and an optional permission reward.
 * The static map turns short names into constants. A purchase is meant to pass canPlayerEnter and
 * canPlayerBuyThisManyTickets before addPlayer grows the list and pot. getRandomWinner picks one
 * list entry, so each ticket is one equal chance, and reset revokes the reward and restores the
 * defaults. save and load use the same keys in a shared map, so load expects a map that save
 * filled.
 */
package net.solrinex.src;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;

public enum Lottery {
    /**
     * Arguments are ticket cost, starting pot, tickets per player, short name, adjective name and
     * config name; for example WEEK starts at cost 25, pot 100 and 10 tickets each.
     */
    DAY(5, 20, 10, "day", "daily", "Day"), WEEK(25, 100, 10, "week", "weekly","Week"), MONTH(100, 1000, 10, "month", "monthly", "Month");

    /**
     * Keys are the short names "day", "week" and "month", and lookups are case-sensitive, so "Day"
     * finds nothing.
     */
    private static final HashMap<String, Lottery> map;

    static {
        map = new HashMap<String, Lottery>();
        for(Lottery lottery : values()) {
            map.put(lottery.getName(), lottery);
        }
    }

    /**
     * Current values start equal to the defaults, while maxPlayers and minPlayers start at 0 and
     * enabled starts false until their setters are called.
     */
    private Lottery(double dtc, double dp, int mt, String n, String ln, String cn) {
        this.DefaultTicketCost = dtc;
        this.ticketCost = DefaultTicketCost;

        this.DefaultPot = dp;
        this.pot = DefaultPot;

        this.DefaultMaxTickets = mt;
        this.maxTickets = DefaultMaxTickets;

        this.name = n;
        this.lotteryName = ln;
        this.configName = cn;

        playerList = new ArrayList<String>();
        random = new Random();
    }

    /**
     * Each key is the short name plus a suffix, such as "day pot"; the ticket list goes in by
     * reference, and permWinner may be null.
     */
    public void save(Map<String, Object> saveMap) {
        saveMap.put(getName() + " ticket cost", ticketCost);
        saveMap.put(getName() + " pot", pot);
        saveMap.put(getName() + " max tickets", maxTickets);
        saveMap.put(getName() + " player list", playerList);
        saveMap.put(getName() + " perm winner", permWinner);
    }

    public void load(Map<String, Object> saveMap) {
        // A missing key yields null, and unboxing it into the primitive fields throws
        // NullPointerException.
        ticketCost = (Double)saveMap.get(getName() + " ticket cost");
        pot = (Double)saveMap.get(getName() + " pot");
        maxTickets = (Integer)saveMap.get(getName() + " max tickets");
        playerList = (ArrayList<String>)saveMap.get(getName() + " player list");
        permWinner = (PermissionStore)saveMap.get(getName() + " perm winner");
    }

    public void setPermWinner(String winner, String perm) {
        permWinner = new PermissionStore(winner, perm);
    }

    /**
     * Removes duplicates in order of first appearance, using case-sensitive matching; for example
     * ["a","b","a"] becomes ["a","b"].
     */
    public List<String> listPlayers() {
        List<String> players = new ArrayList<String>();

        for(String player : playerList) {
            if(players.contains(player) == false) {
                players.add(player);
            }
        }

        return players;
    }

    /**
     * The reward is removed in every loaded world before the holder is told, and that message is
     * sent only if the player is online.
     */
    public void reset() {
        if(permWinner != null) {
            for (World world : Bukkit.getWorlds()) {
                ILotteryPlugin.perm.playerRemove(world, permWinner.player, permWinner.perm);
            }

            Player player = Bukkit.getPlayer(permWinner.player);

            if(player != null) {
                player.sendMessage(ChatColor.YELLOW + "[iLottery] - your permission reward '" + permWinner.perm + "' has expired.");
            }
        }
        
        ticketCost = DefaultTicketCost;
        pot = DefaultPot;
        maxTickets = DefaultMaxTickets;
        playerList.clear();
        permWinner = null;
    }
    
    /**
     * Like the other default setters, this does not change the current value, which picks up the
     * new default only at the next reset.
     */
    public void setDefaultMaxTickets(int m) {
    	DefaultMaxTickets = m;
    }
    
    public void setDefaultTicketCost(double t) {
    	DefaultTicketCost = t;
    }

    public void setDefaultPot(double p) {
        DefaultPot = p;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public String getRandomWinner() {
        // the bound passed to nextInt must be positive
        int stop = random.nextInt(random.nextInt(50) + 1) + 10;

        for(int cntr = 0; cntr < stop; cntr++) {
            // An empty ticket list makes nextInt(0) throw IllegalArgumentException, so at least
            // one ticket must exist first.
            switchPlayers(random.nextInt(playerList.size()), random.nextInt(playerList.size()));
        }

        return playerList.get(random.nextInt(playerList.size()));
    }
    
    private void switchPlayers(int index1, int index2) {
        String name1 = playerList.get(index1);
        String name2 = playerList.get(index2);
        
        playerList.set(index1, name2);
        playerList.set(index2, name1);
    }
    
    public int getMinPlayers() {
    	return minPlayers;
    }
    
    public int getMaxTickets() {
        return maxTickets;
    }

    public double getTicketCost() {
        return ticketCost;
    }

    public double getPot() {
        return pot;
    }

    public String getName() {
        return name;
    }

    public String getLotteryName() {
        return lotteryName;
    }

    public String getConfigName() {
        return configName;
    }
    
    public boolean canPlayerEnter(String player) {
        // A value of -1 means no player limit. Otherwise a name that already holds a ticket
        // (ignoring case) is always allowed, and a new name needs the distinct count below the
        // limit; a limit of 5 with 5 names turns away a sixth.
        if(maxPlayers == -1) {
            return true;
        }
        
        for(String name : playerList) {
            if(name.equalsIgnoreCase(player)) {
                return true;
            }
        }
    	return (listPlayers().size() < maxPlayers);
    }
    
    public boolean hasEnoughPlayers() {
    	return listPlayers().size() >= minPlayers;
    }
    
    public boolean canPlayerBuyThisManyTickets(String player, int tickets) {
        // A value of -1 disables the cap. With 3 tickets held and a cap of 10, any request of up
        // to 7 passes.
        if(maxTickets == -1) {
            return true;
        } 
        
        int num = 0;
        for(String name : playerList) {
            num += player.equalsIgnoreCase(name) ? 1 : 0;
        }
        
        return (num + tickets <= maxTickets);
    }
    
    public int getTicketsBought(String player) {
        int num = 0;
        for(String name : playerList) {
            num += player.equalsIgnoreCase(name) ? 1 : 0;
        }
        return num;
    }

    public boolean enabled() {
        return enabled;
    }
    
    public static Lottery getLottery(String name) {
        return map.get(name);
    }

    public static boolean isLotteryName(String name) {
        return map.get(name) != null;
    }

    /**
     * Returns the live list, so changes made through it alter this lottery's entries and odds.
     */
    public ArrayList<String> getList() {
        return playerList;
    }

    public void setList(ArrayList<String> l) {
        playerList = l;
    }

    public void setMaxPlayers(int max) {
        maxPlayers = max;
    }

    public void setMinPlayers(int min) {
        minPlayers = min;
    }

    /**
     * Does no limit checks. Each ticket adds one entry and one ticketCost to the pot, so 3 tickets
     * at 5 raise the pot by 15.
     */
    public void addPlayer(String p, int tickets) {
        for(int i = 0; i < tickets; i++) {
            playerList.add(p);
            pot += ticketCost;
        }        
    }

    /**
     * Leaves the pot and any reward untouched.
     */
    public void clearList() {
        playerList.clear();
    }

    private double ticketCost;
    private double pot;
    private int maxTickets;

    private double DefaultTicketCost, DefaultPot;
    private int DefaultMaxTickets;
    private boolean enabled;
    private int maxPlayers;
    private int minPlayers;
    private String configName, lotteryName, name;
    private Random random;
    private ArrayList<String> playerList;
    private PermissionStore permWinner;
}
