/*
 * Declares an entity of six fields over table tool_copy. The ten-digit number copy_id is the whole
 * primary key. The other five fields are fixed-width strings for the group and the created and
 * modified on/by columns.
 */
package com.galnozo.fpjava.tools;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.Entity;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fnumber;
import com.galnozo.fpjava.al.fstring;

/** The entity DataCopierTest copies: table tool_copy with the audit fields DataCopier sets. */
public class ToolCopyEntity extends Entity {

	public ToolCopyEntity(ALsession sess) {
		super(sess, "tool_copy");
		field id = new fnumber(10, 0, "copy_id", "Copy Id");
		setFields(new field[] { id, new fstring(10, "copy_group", "Group"), new fstring(20, "created_on", "Created On"),
				new fstring(10, "created_by", "Created By"), new fstring(20, "modified_on", "Modified On"),
				new fstring(10, "modified_by", "Modified By") });
		// The same id object is in both the field list and the key array.
		setPrimaryKey(new field[] { id });
	}
}
