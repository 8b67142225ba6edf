/* Stand-in for the game server's API: the YAML work is all in FileConfiguration. */
package org.bukkit.configuration.file;

public class YamlConfiguration extends FileConfiguration {
}
