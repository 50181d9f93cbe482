// Stand-in for the Bukkit server API (see README): a configuration read from and written to YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** A configuration loaded from YAML with SnakeYAML (map keys always become strings) and saved as block-style UTF-8 YAML. */
public class YamlConfiguration extends Configuration {

    public YamlConfiguration() {
    }

    /** Loads a file; a missing file gives an empty configuration, a bad one also (with one warning). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) {
            return config;
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            config.load(new InputStreamReader(in, StandardCharsets.UTF_8), file.getPath());
        } catch (IOException e) {
            System.err.println("[WARN] Cannot read " + file.getPath() + ": " + e);
        }
        return config;
    }

    /** Loads from a reader; unreadable or invalid YAML gives an empty configuration (with one warning). */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.load(reader, "reader");
        return config;
    }

    private void load(Reader reader, String source) {
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (RuntimeException e) {
            System.err.println("[WARN] Invalid YAML in " + source + ": " + String.valueOf(e.getMessage()).replace('\n', ' '));
            return;
        }
        if (root instanceof Map<?, ?> map) {
            map.forEach((k, v) -> data.put(String.valueOf(k), copy(v)));
        } else if (root != null) {
            System.err.println("[WARN] Invalid YAML in " + source + ": the top level is not a map");
        }
    }

    /** Writes {@link #saveToString()} to a file in UTF-8, creating its parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            out.write(saveToString());
        }
    }

    /** The own tree as block-style YAML; with copyDefaults, missing defaults are first merged into it. */
    public String saveToString() {
        if (options().copyDefaults()) {
            mergeDefaults();
        }
        if (data.isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        options.setIndent(2);
        options.setSplitLines(false);
        return new Yaml(options).dump(data);
    }
}
