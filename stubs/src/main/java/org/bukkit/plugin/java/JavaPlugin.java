/*
 * Stand-in for the game server's API: the base of a plug-in, with its config at
 * plugins/<name>/config.yml and a logger under its name.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {
	public static Server server;

	/** Named by the server before it constructs a plug-in, which may read its config in a field initialiser. */
	public static String loading;

	private final String name = loading;

	private final File configFile = new File("plugins/" + name + "/config.yml");

	private FileConfiguration config;

	public FileConfiguration getConfig() {
		if (config == null) {
			config = new YamlConfiguration();
			if (configFile.exists()) {
				try {
					config.load(configFile);
				} catch (IOException | InvalidConfigurationException e) {
					e.printStackTrace();
				}
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	public Server getServer() {
		return server;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
