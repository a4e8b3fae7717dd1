package com.galnozo.fpjava.al;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** predicate wiring info
  *  class holding information for automatic
  *  disable/enable (dynamic) menu bars.
  */
class predicateWiringInfo {

	/** control name */
	String controlName;

	/** set of children (dependancies) */
	Set children;

	/** constructor */
	predicateWiringInfo (String cn) {
		controlName = cn;
		children = new HashSet ();
	}

	/** evaluate dependancies
	  *  collects the names of the direct
	  *  dependancies (children).
	  */
	String[] evaluateDependancies () {

		Set dependancies = new HashSet ();
		// visited keeps the order of discovery; the set only guards against duplicates.
		ArrayList visited = new ArrayList ();
		evaluateDependancies (dependancies, visited);

		// result goes into an array
		String[] retval = new String[dependancies.size ()];
		int index = 0;
		// Names are filled from the list, which holds the same members as the set.
		Iterator io = visited.iterator ();
		while (io.hasNext ()) {
			predicateWiringInfo wiring = (predicateWiringInfo) io.next ();
			retval[index] = wiring.controlName;
			index++;
		}

		return (retval);
	}

	/* evaluate dependancies internal method */
	void evaluateDependancies (Set dependancies, List list) {
		// Only direct children are added; grandchildren are not visited.
		Iterator iterator = children.iterator ();
		while (iterator.hasNext ()) {
			predicateWiringInfo child = (predicateWiringInfo) iterator.next ();
			// The children set already prevents duplicates, so this check matters only when the
			// set passed in is reused.
			if (!dependancies.contains (child)) {
				dependancies.add (child);
				list.add (child);
			}
		}
	}

	}
