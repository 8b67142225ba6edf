/*
 * Stand-in for the game server's API: a configuration whose dotted paths ("Badmin.StaffMember.1")
 * are nested sections, read from and written to YAML files by SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();

	private boolean copyDefaults;

	private String header;

	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}

		public Options header(String value) {
			header = value;
			return this;
		}
	}

	public Options options() {
		return new Options();
	}

	/** The value set under the path, else the default added under it, else null. */
	public Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value != null ? value : defaults.get(path);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		section.put(keys[keys.length - 1], value);
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	/** Adds what the file holds to what is already set; keys are strings, as in `1: Steve`. */
	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader reader = new FileReader(file)) {
			Map<?, ?> loaded = new Yaml().load(reader);
			if (loaded != null) {
				add(loaded, "");
			}
		} catch (YAMLException | ClassCastException e) {
			throw new InvalidConfigurationException(e);
		}
	}

	private void add(Map<?, ?> section, String prefix) {
		for (Map.Entry<?, ?> entry : section.entrySet()) {
			String path = prefix + entry.getKey();
			if (entry.getValue() instanceof Map) {
				add((Map<?, ?>) entry.getValue(), path + ".");
			} else {
				set(path, entry.getValue());
			}
		}
	}

	public void save(File file) throws IOException {
		if (copyDefaults) {
			// get gives the value set under the path where there is one, else the default.
			defaults.forEach((path, value) -> set(path, get(path)));
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String comment = header == null ? "" : "# " + header.replace("\n", "\n# ") + "\n";
		Files.writeString(file.toPath(), comment + new Yaml(style).dump(values));
	}
}
