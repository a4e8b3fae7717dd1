package com.galnozo.fpjava.util;

import com.galnozo.fpjava.fpException;

/**
 * Persistent store of named parameter sets (saved form values), kept per parameter group and
 * per user. The session makes the default store reflectively with a constructor taking the
 * ALsession (see ALsession.getDefaultParameterStore).
 */
public interface ParameterStore
{
	/** The sets of the group the user may load: the user's own and the public ones, with the user's default. */
	public ParameterSetList getAvailible(String group, String user) throws fpException;

	/** The set with this identifier, or null when there is none the user may see. */
	public ParameterSet getById(String id, String user) throws fpException;

	/** Stores a new set for its owner, making it the owner's default for its group when makeDefault is true. */
	public ParameterSetStorageResult create(ParameterSet pSet, boolean makeDefault) throws fpException;

	/** Replaces the stored description, public flag and parameters of an existing set. */
	public ParameterSetStorageResult update(ParameterSet pSet) throws fpException;

	/** Removes the set with this identifier if it belongs to the user. */
	public ParameterSetStorageResult delete(String id, String user) throws fpException;

	/** Makes the set the user's default for its group. */
	public void markAsDefault(ParameterSet pSet, String user) throws fpException;
}
