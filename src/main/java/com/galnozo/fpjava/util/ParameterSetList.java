package com.galnozo.fpjava.util;

/**
 * The parameter sets a ParameterStore offers to one user for one group, with the user's default
 * set. The default is one of the members (the same object), or null.
 */
public class ParameterSetList
{
	private ParameterSet[] members;
	private ParameterSet defaultMember;

	public ParameterSetList(ParameterSet[] members, ParameterSet defaultMember)
	{
		this.members = members;
		// Not checked against members. Callers rely on it being one of them (the same object) or
		// null.
		this.defaultMember = defaultMember;
	}

	/** The members; callers sort this array in place, so it is not copied. */
	public ParameterSet[] getMembers()
	{
		// Sorting the returned array reorders this list.
		return members;
	}

	public ParameterSet getDefaultMember()
	{
		return defaultMember;
	}
}
