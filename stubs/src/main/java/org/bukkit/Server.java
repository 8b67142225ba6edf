/*
 * Stand-in for the game server, which no registry serves here. Started in a server folder, it
 * loads and enables each plugins/*.jar through its plugin.yml, plays players from console lines
 * (join, chat, cmd, quit, op, perm) and runs lines starting with / as the console's commands,
 * until `stop` or the end of the input, then disables them.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PluginManager pluginManager = new PluginManager();

	/** Each enabled plug-in with the names of the commands in its plugin.yml. */
	private final Map<JavaPlugin, Set<String>> plugins = new LinkedHashMap<JavaPlugin, Set<String>>();

	private final Map<String, OnlinePlayer> players = new HashMap<String, OnlinePlayer>();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		Server server = new Server();
		JavaPlugin.server = server;
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.enable(jar);
		}
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null && !line.equals("stop");) {
			server.play(line);
		}
		for (JavaPlugin plugin : server.plugins.keySet()) {
			plugin.onDisable();
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@SuppressWarnings("unchecked")
	private void enable(File jar) throws Exception {
		Map<String, Object> description;
		try (JarFile file = new JarFile(jar)) {
			description = new Yaml().load(file.getInputStream(file.getEntry("plugin.yml")));
		}
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader());
		JavaPlugin.loading = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugins.put(plugin, ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet());
		plugin.onEnable();
	}

	private void play(String line) throws Exception {
		String[] words = line.split(" ", 3);
		String text = words.length > 2 ? words[2] : "";
		OnlinePlayer player = words.length > 1 ? players.get(words[1]) : null;
		if (line.startsWith("/")) {
			dispatch(message -> System.out.println("[to console] " + message), line);
		} else if (words[0].equals("join") && words.length > 1) {
			player = new OnlinePlayer(words[1]);
			players.put(player.name, player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (player == null) {
			System.out.println("No such player online, or no name: " + line);
		} else if (words[0].equals("chat")) {
			pluginManager.callEvent(new PlayerChatEvent(player, text));
		} else if (words[0].equals("cmd") && text.startsWith("/")) {
			pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, text));
			dispatch(player, text);
		} else if (words[0].equals("quit")) {
			players.remove(player.name);
			pluginManager.callEvent(new PlayerQuitEvent(player));
		} else if (words[0].equals("op")) {
			player.op = true;
		} else if (words[0].equals("perm")) {
			player.permissions.add(text);
		} else {
			System.out.println("Unknown console line: " + line);
		}
	}

	/** Runs "/LABEL ARGS…" for a player or the console through the plug-in that declares LABEL. */
	private void dispatch(CommandSender sender, String text) {
		String[] parts = text.substring(1).split(" ");
		for (Map.Entry<JavaPlugin, Set<String>> plugin : plugins.entrySet()) {
			for (String name : plugin.getValue()) {
				if (name.equalsIgnoreCase(parts[0])) {
					plugin.getKey().onCommand(sender, new Command(name), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
				}
			}
		}
	}

	/** One object from join to quit, as the plug-in compares players by identity. */
	private static class OnlinePlayer implements Player {
		private final String name;

		private boolean op;

		private final Set<String> permissions = new HashSet<String>();

		OnlinePlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean isOp() {
			return op;
		}

		public boolean hasPermission(String node) {
			return op || permissions.contains(node);
		}

		public void sendMessage(String message) {
			System.out.println("[to " + name + "] " + message);
		}
	}
}
