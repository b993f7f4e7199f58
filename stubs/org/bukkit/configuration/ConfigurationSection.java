package org.bukkit.configuration;

import java.util.Map;

/**
 * Stand-in for Bukkit's ConfigurationSection: values read from YAML, found by keys or dotted
 * paths such as "lotteries.Day", with the defaults standing behind whatever is missing.
 */
public class ConfigurationSection
{
	protected final Map<String, Object> values;
	protected final ConfigurationSection defaults;

	public ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults)
	{
		this.values = values;
		this.defaults = defaults;
	}

	public Object get(String path)
	{
		Object value = values;
		for(String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		if(value == null && defaults != null)
			return defaults.get(path);
		return value;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path)
	{
		Object value = get(path);
		if(!(value instanceof Map))
			return null;
		return new ConfigurationSection((Map<String, Object>) value, defaults == null ? null : defaults.getConfigurationSection(path));
	}

	/**
	 * A value that is present but of the wrong type gives false, 0 or 0.0 here, where Bukkit's
	 * MemorySection falls back to the default's value.
	 */
	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/**
	 * Puts each default that the values lack into them.
	 */
	protected void addMissingDefaults()
	{
		if(defaults != null)
			addMissing(values, defaults.values);
	}

	@SuppressWarnings("unchecked")
	private static void addMissing(Map<String, Object> values, Map<String, Object> defaults)
	{
		for(Map.Entry<String, Object> entry : defaults.entrySet())
		{
			Object value = values.get(entry.getKey());
			if(value == null)
				values.put(entry.getKey(), entry.getValue());
			else if(value instanceof Map && entry.getValue() instanceof Map)
				addMissing((Map<String, Object>) value, (Map<String, Object>) entry.getValue());
		}
	}
}
