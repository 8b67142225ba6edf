/*
 * Appends one suspicious chat line or command to a per-player YAML file under
 * plugins/Badmin/reports, named after the player, and then sets Main.newReport. The "bword" flag
 * stores the text under "n-Said:" and any other flag stores it under "n-Did:", where n is the
 * first free index.
 */
package me.pelriNex.Badmin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Reporter {
	public static void report(String flag, Player subject, String said) {
		String name = subject.getName();
		File reportfile = new File("plugins/Badmin/reports/" + name + ".yml");
		YamlConfiguration report = new YamlConfiguration();
		if (!reportfile.exists()) {
			try {
				// Creates the reports folder the first time any player is reported.
				reportfile.getParentFile().mkdirs();
				reportfile.createNewFile();
				report.set("Name:", name);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			report.load(reportfile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InvalidConfigurationException e1) {
			e1.printStackTrace();
		}
		int empty = 1;
		if (flag == "bword") {
			// Counts up from 1 to the first missing key; with entries 1 and 2 present, empty ends
			// at 3, so new entries go after existing ones and are never overwritten.
			for (int i = 1; report.get(Integer.toString(i) + "-Said:") != null; i++) {
				empty = i + 1;
			}
			report.set(Integer.toString(empty) + "-Said:", said);
			Main.newReport = true;
		} else {
			for (int i = 1; report.get(Integer.toString(i) + "-Did:") != null; i++) {
				empty = i + 1;
			}
			report.set(Integer.toString(empty) + "-Did:", said);
			Main.newReport = true;
		}
		try {
			report.save(reportfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
