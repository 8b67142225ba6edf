/*
 * Watches a server for suspicious chat and commands and records them through Reporter. On enable
 * it fills config.yml with an owner slot and 20 staff slots, and creates the word and command YAML
 * lists if they are missing. It then loads each list into a 1-based index map whose highest key
 * bounds the matching loops. After that the event handlers track online staff and the owner, and
 * check chat from online staff and commands from any player. The static newReport flag is set by
 * Reporter, read on the owner's join and by CheckReports, and cleared when the owner quits.
 */
package me.pelriNex.Badmin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Relative to the server's working directory; the entries sit under keys "1", "2", ... and
	 * each value is one word.
	 */
	public static File bannedwords = new File("plugins/Badmin/SuspiciousWords.yml");
	
	public static YamlConfiguration words;
	
	public static File bannedcmds = new File("plugins/Badmin/SuspiciousCommands.yml");
	
	public static YamlConfiguration cmds;
	
	/**
	 * Maps every name read from the staff slots to true; it is filled once by staffHandler during
	 * onEnable, so later config edits take effect only on the next enable.
	 */
	public HashMap<String, Boolean> staffid = new HashMap<String, Boolean>();
	
	/**
	 * Online staff: a player is added on join when their name is in staffid and removed on quit,
	 * and chat is scanned only for players in this map.
	 */
	public HashMap<Player, Boolean> staffmember = new HashMap<Player, Boolean>();
	
	/**
	 * Maps each 1-based index to a lowercased word; convert stops at the first missing key, so
	 * with keys 1, 2 and 4 only 1 and 2 are loaded and maxWord is 2.
	 */
	public HashMap<Integer, String> wordlist = new HashMap<Integer, String>();
	
	public HashMap<Integer, String> cmdlist = new HashMap<Integer, String>();
	
	public Player Owner;
	
	public int maxWord;
	
	/**
	 * Static so Reporter can set it; it is not saved anywhere, and onEnable resets it to false.
	 */
	public static boolean newReport;
	
	public int maxCmd;
	
	public String ownername;
	
	String emp = "Empty";
	
	FileConfiguration config = this.getConfig();
	
	public void onEnable() {
		newReport = false;
		getLogger().info("Badmin enabled.");
		getServer().getPluginManager().registerEvents(this, this);
		// addDefault together with copyDefaults(true) and saveConfig writes only the keys missing
		// from config.yml and keeps values already set there; "Empty" marks an unused slot.
		config.addDefault("Badmin.Owner(You)", emp);
		config.addDefault("Badmin.NotifyForNewReports", true);
		config.addDefault("Badmin.StaffMember.1", emp);
		config.addDefault("Badmin.StaffMember.2", emp);
		config.addDefault("Badmin.StaffMember.3", emp);
		config.addDefault("Badmin.StaffMember.4", emp);
		config.addDefault("Badmin.StaffMember.5", emp);
		config.addDefault("Badmin.StaffMember.6", emp);
		config.addDefault("Badmin.StaffMember.7", emp);
		config.addDefault("Badmin.StaffMember.8", emp);
		config.addDefault("Badmin.StaffMember.9", emp);
		config.addDefault("Badmin.StaffMember.10", emp);
		config.addDefault("Badmin.StaffMember.11", emp);
		config.addDefault("Badmin.StaffMember.12", emp);
		config.addDefault("Badmin.StaffMember.13", emp);
		config.addDefault("Badmin.StaffMember.14", emp);
		config.addDefault("Badmin.StaffMember.15", emp);
		config.addDefault("Badmin.StaffMember.16", emp);
		config.addDefault("Badmin.StaffMember.17", emp);
		config.addDefault("Badmin.StaffMember.18", emp);
		config.addDefault("Badmin.StaffMember.19", emp);
		config.addDefault("Badmin.StaffMember.20", emp);
		config.options().copyDefaults(true);
		saveConfig();
		// Runs after the defaults are copied, so every slot read there holds either a name or
		// "Empty".
		staffHandler(config);
		words = new YamlConfiguration();
		// Default entries are written only when the file does not exist; an existing file is
		// loaded as it is, even if it is empty.
		if (!bannedwords.exists()) {
			try {
				bannedwords.createNewFile();
				words.options().header("These are not case sensitive.");
				words.set("1", "ban");
				words.set("2", "raid");
				words.set("3", "grief");
				words.set("4", "hack");
				words.set("5", "destroy");
				words.set("6", "cheat");
				save(words, bannedwords);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			words.load(bannedwords);
			// Inside the try, so the list is built only when the load succeeds; a failed load
			// leaves wordlist empty and maxWord at 0.
			convert("word");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
		cmds = new YamlConfiguration();
		if (!bannedcmds.exists()) {
			try {
				bannedcmds.createNewFile();
				cmds.options().header("These are not case sensitive.");
				cmds.set("1", "/Jail");
				cmds.set("2", "/Ban");
				cmds.set("3", "/Kick");
				cmds.set("4", "/Kill");
				cmds.set("5", "/Op");
				cmds.set("6", "/Deop");
				cmds.set("7", "/Mute");
				save(cmds, bannedcmds);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			cmds.load(bannedcmds);
			convert("cmd");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}

	public void save(YamlConfiguration yml, File f) {
		try {
			yml.save(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void onDisable() {
		getLogger().info("Badmin disabled.");
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		String playername = player.getName();
		// Staff are checked first, so a name listed both as staff and as owner never becomes Owner
		// and never gets the notice.
		if (Boolean.TRUE.equals(staffid.get(playername))) {
			staffmember.put(player, true);
		} else if (playername.equals(ownername)) {
			Owner = player;
			if (config.getBoolean("Badmin.NotifyForNewReports")) {
				notifyOwner(player);
			}
		}
	}

	private void notifyOwner(Player owner) {
		if (newReport) {
			owner.sendMessage(ChatColor.GREEN + "[Badmin] There are new reports availible!");
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		if (Boolean.TRUE.equals(staffmember.get(player))) {
			staffmember.remove(player);
		}
		if (player == Owner) {
			// Clearing on the owner's exit means the next join notice appears only if a report
			// arrives after that.
			newReport = false;
		}
	}

	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {
		Player player = event.getPlayer();
		// The null check must come first, because unboxing a missing entry for a non-staff player
		// would throw.
		if ((staffmember.get(player) != null) && (staffmember.get(player))) {
			if (staffmember.get(player)) {
				// Lowercasing matches the lowercased list entries, so "BAN" and "Ban" both hit
				// "ban", while the report keeps the message as typed.
				String msg = event.getMessage().toLowerCase();
				if (needsReport("word", msg)) {
					Reporter.report("bword", player, event.getMessage());
				}
			}
		}
	}

	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		String command = e.getMessage();
		// Every player's command line is checked, slash included; for example "/Ban Bob" becomes
		// "/ban bob", which contains "/ban", and "/bank" would match as well.
		if (needsReport("cmd", command.toLowerCase())) {
			Reporter.report("cmd", p, command);
		}
	}

	/**
	 * Returns true at the first list entry contained anywhere in msg, which callers pass in
	 * lowercase; a type other than "word" or "cmd" returns false.
	 */
	public boolean needsReport(String type, String msg) {
		if (type.equals("word")) {
			for (int i = 1; i <= maxWord; i++) {
				if (msg.contains(wordlist.get(i))) {
					return true;
				}
			}
		}
		if (type.equals("cmd")) {
			for (int i = 1; i <= maxCmd; i++) {
				if (msg.contains(cmdlist.get(i))) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public boolean hasPermissions(Player player, String node) {
		return player.hasPermission(node);
	}

	/**
	 * Returns false for any command other than CheckReports, and true once that command has been
	 * answered.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Null for the console or a command block, which are answered like an op.
		Player player = sender instanceof Player ? (Player) sender : null;
		if (cmd.getName().equalsIgnoreCase("CheckReports")) {
			// Allowed for the console, ops, or a player holding either permission node.
			if (player == null || player.isOp() || hasPermissions(player, "HeroTroll.heromoon") || hasPermissions(player, "HeroTroll.*")) {
				if (newReport == true) {
					sender.sendMessage(ChatColor.GREEN + "There are new reports!");
					return true;
				} else if (newReport == false) {
					sender.sendMessage(ChatColor.GREEN + "There are no new reports!");
					return true;
				}
			}
			sender.sendMessage(ChatColor.RED + "You don't have access to that command!");
			return true;
		}
		return false;
	}

	/**
	 * Every non-null slot value goes into staffid, so each unused "Empty" slot adds the same key;
	 * the single removal at the end drops that placeholder.
	 */
	public void staffHandler(FileConfiguration c) {
		// Unfilled slots still hold "Empty", which names no owner or staff member.
		if (c.get("Badmin.Owner(You)") != null && !emp.equals(c.get("Badmin.Owner(You)"))) {
			ownername = (String) c.get("Badmin.Owner(You)");
		}
		if (c.get("Badmin.StaffMember.1") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.1"), true);
		}
		if (c.get("Badmin.StaffMember.2") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.2"), true);
		}
		if (c.get("Badmin.StaffMember.3") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.3"), true);
		}
		if (c.get("Badmin.StaffMember.4") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.4"), true);
		}
		if (c.get("Badmin.StaffMember.5") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.5"), true);
		}
		if (c.get("Badmin.StaffMember.6") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.6"), true);
		}
		if (c.get("Badmin.StaffMember.7") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.7"), true);
		}
		if (c.get("Badmin.StaffMember.8") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.8"), true);
		}
		if (c.get("Badmin.StaffMember.9") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.9"), true);
		}
		if (c.get("Badmin.StaffMember.10") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.10"), true);
		}
		if (c.get("Badmin.StaffMember.11") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.11"), true);
		}
		if (c.get("Badmin.StaffMember.12") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.12"), true);
		}
		if (c.get("Badmin.StaffMember.13") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.13"), true);
		}
		if (c.get("Badmin.StaffMember.14") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.14"), true);
		}
		if (c.get("Badmin.StaffMember.15") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.15"), true);
		}
		if (c.get("Badmin.StaffMember.16") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.16"), true);
		}
		if (c.get("Badmin.StaffMember.17") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.17"), true);
		}
		if (c.get("Badmin.StaffMember.18") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.18"), true);
		}
		if (c.get("Badmin.StaffMember.19") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.19"), true);
		}
		if (c.get("Badmin.StaffMember.20") != null) {
			staffid.put((String) c.get("Badmin.StaffMember.20"), true);
		}
		staffid.remove(emp);
	}

	/**
	 * Reads keys "1", "2", ... until the first one that is missing; the default word file gives
	 * maxWord 6 and the default command file gives maxCmd 7.
	 */
	public void convert(String type) {
		if (type.equals("word")) {
			for (int i = 1; (words.get(Integer.toString(i)) != null); i++) {
				String word = (String) words.get(Integer.toString(i));
				wordlist.put(i, word.toLowerCase());
				maxWord = i;
			}
		}
		if (type.equals("cmd")) {
			for (int i = 1; (cmds.get(Integer.toString(i)) != null); i++) {
				String command = (String) cmds.get(Integer.toString(i));
				cmdlist.put(i, command.toLowerCase());
				maxCmd = i;
			}
		}
	}
	
}
