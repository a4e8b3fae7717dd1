package com.galnozo.fpjava.util;

/**
 * One named set of form parameters (names with their values) of a parameter group, owned by a
 * user and optionally public. The identifier is given by the ParameterStore that keeps it.
 * Sets sort by description.
 */
public class ParameterSet implements Comparable
{
	private String uniqueIdentifier;
	private String group;
	private String description;
	private String configurationOwner;
	private boolean publicConfiguration;
	private String[] parameterNames;
	private String[][] parameterValues;

	public ParameterSet(String group, String description, String owner, boolean publicConfiguration,
			String[] names, String[][] values)
	{
		this.group = group;
		this.description = description;
		this.configurationOwner = owner;
		this.publicConfiguration = publicConfiguration;
		// The arrays are kept as passed, not copied, so later changes by the caller show through
		// the getters.
		this.parameterNames = names;
		this.parameterValues = values;
	}

	/** Identifier given by the store; null until the set is stored. */
	public String getUniqueIdentifier()
	{
		return uniqueIdentifier;
	}

	/**
	 * Set by the store when the set is saved.
	 */
	public void setUniqueIdentifier(String uniqueIdentifier)
	{
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String getGroup()
	{
		return group;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getConfigurationOwner()
	{
		return configurationOwner;
	}

	public boolean isPublicConfiguration()
	{
		return publicConfiguration;
	}

	public void setPublicConfiguration(boolean publicConfiguration)
	{
		this.publicConfiguration = publicConfiguration;
	}

	public String[] getParameterNames()
	{
		return parameterNames;
	}

	public String[][] getParameterValues()
	{
		return parameterValues;
	}

	public void setParameters(String[] names, String[][] values)
	{
		// Names and values are replaced together so they stay paired.
		this.parameterNames = names;
		this.parameterValues = values;
	}

	/**
	 * Sorts by description alone, ignoring case, so "Daily" and "daily" tie. A null description on
	 * either side throws NullPointerException.
	 */
	public int compareTo(Object other)
	{
		return description.compareToIgnoreCase(((ParameterSet) other).description);
	}
}
