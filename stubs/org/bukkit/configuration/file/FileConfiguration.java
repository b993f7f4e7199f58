package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML file configuration. With copyDefaults(true), save writes each
 * default that the values lack into the file too.
 */
public class FileConfiguration extends ConfigurationSection
{
	private boolean copyDefaults;

	public FileConfiguration(Map<String, Object> values, ConfigurationSection defaults)
	{
		super(values, defaults);
	}

	public FileConfiguration options()
	{
		return this;
	}

	public FileConfiguration copyDefaults(boolean copyDefaults)
	{
		this.copyDefaults = copyDefaults;
		return this;
	}

	public void save(File file) throws IOException
	{
		if(copyDefaults)
			addMissingDefaults();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try { new Yaml(options).dump(values, writer); } finally { writer.close(); }
	}

	/**
	 * The YAML map in the stream, or an empty one for no stream or an empty file.
	 */
	public static Map<String, Object> read(InputStream in) throws IOException
	{
		if(in == null)
			return new LinkedHashMap<String, Object>();
		Reader reader = new InputStreamReader(in, "UTF-8");
		try
		{
			Map<String, Object> values = new Yaml().load(reader);
			return values == null ? new LinkedHashMap<String, Object>() : values;
		}
		finally { reader.close(); }
	}
}
