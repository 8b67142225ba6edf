/* Stand-in for the game server's API: an online player, made by the stand-in server. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	boolean isOp();

	boolean hasPermission(String node);
}
