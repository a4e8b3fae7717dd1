/*
 * Copies rows of one entity type from an origin database to a target database. The entity class is
 * named by an EntityCopier and built by reflection once for each side, with that side's ALsession;
 * reads go through the origin Connection and writes through the target Connection. copy inserts
 * rows matched by where-field values and keeps their keys. copyInserted inserts rows whose first
 * primary key is greater than a given value and can remap a foreign key. copyUpdated updates
 * target rows whose modified_on differs. Each adds to the EntityCopier's copy count and returns
 * the origin entity holding the selected rows.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.Entity;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.Map;

public class DataCopier {
   private ALsession originSession;
   private ALsession targetSession;
   private Connection originConn;
   private Connection targetConn;


   public DataCopier(ALsession originSession, ALsession targetSession, Connection originConnection, Connection targetConnection)
   {
      this.originSession = originSession;
      this.targetSession = targetSession;
      this.originConn = originConnection;
      this.targetConn = targetConnection;
   }

   public Entity copy(String whereFieldValue, EntityCopier entityCopy) throws Exception
   {
      String whereFieldValues[] = { whereFieldValue };

      return copy(whereFieldValues, entityCopy);
   }
	
   public Entity copy(String[] whereFieldValues, EntityCopier entityCopy) throws Exception
   {
      Entity originEntity = instantiateEntity(entityCopy, originSession);
      Entity targetEntity = instantiateEntity(entityCopy, targetSession);
		
      targetEntity.getPrimaryKeyFieldList().getfield(0).getfieldinfo().setSqlReadOnly(false);	//allow insertion of primary key
      targetEntity.getPrimaryKeyFieldList().getfield(0).getfieldinfo().setSqlSequenceName(null); //don't create sequence

      // The audit fields are made writable so the copied rows keep the origin's creation and
      // modification values; these four fields are looked up by name on every entity copied here.
      targetEntity.getField("created_on").getfieldinfo().setSqlReadOnly(false);
      targetEntity.getField("created_by").getfieldinfo().setSqlReadOnly(false);
      targetEntity.getField("modified_on").getfieldinfo().setSqlReadOnly(false);
      targetEntity.getField("modified_by").getfieldinfo().setSqlReadOnly(false);		
		
      originEntity.select(originConn, entityCopy.getWhereFields(), whereFieldValues);
      originEntity.beforeFirst();
		
      // Each origin row is loaded into the single target entity and inserted before the next row
      // is read.
      while(originEntity.next()) 
      {
         targetEntity.load(originEntity);	
         targetEntity.insert(targetConn);	
      }
			
      // The count added is the number of rows the select returned; an insert that throws ends the
      // method before this line.
      entityCopy.addToCopyCount(originEntity.getCurrentSelectionCount());

      return originEntity;
   }

   
   /**
    * Same as the full form with no ID maps and no foreign-key field, so no keys are recorded or
    * remapped.
    */
   public Entity copyInserted(String sequence, EntityCopier entityCopy) throws Exception
   {
	   return copyInserted(sequence, entityCopy, null, null, null);
   }
	
   public Entity copyInserted(String sequence, EntityCopier entityCopy, Map<String, String> newIDMap, Map<String, String> parentIDMap, String fk_field_name) throws Exception
   {
      Entity originEntity = instantiateEntity(entityCopy, originSession);
      Entity targetEntity = instantiateEntity(entityCopy, targetSession);
		
      String primaryKeyFieldName = originEntity.getPrimaryKeyFieldList().getfield(0).getname();
      // Selects origin rows whose first primary key field compares greater than sequence, so
      // passing the highest key already copied picks up only newer rows. Unlike copy, the target's
      // key field keeps its normal settings here.
      originEntity.select(originConn, new String[] {primaryKeyFieldName}, new String[] {sequence}, new String[] {" > "}, new String[] {primaryKeyFieldName}, new String[] {}, new String[] {}, false);
      originEntity.beforeFirst();
		
      while(originEntity.next())
      {
         targetEntity.load(originEntity);
         // If the row's foreign key was recorded in parentIDMap when its parent was copied, the
         // target gets the parent's new key. Example: a parent copied from key 17 to 42 leaves
         // {17=42}, so a child with fk 17 is inserted with 42. Keys not in the map are copied
         // unchanged.
         if (parentIDMap != null && fk_field_name != null && parentIDMap.containsKey(originEntity.getField(fk_field_name).chop())){
         		targetEntity.getField(fk_field_name).load(parentIDMap.get(originEntity.getField(fk_field_name).chop()));
         }									
         targetEntity.insert(targetConn);
         if (newIDMap != null)
         {
            // Maps origin key to target key after the insert, so this map can be passed as
            // parentIDMap when copying child rows.
            newIDMap.put(originEntity.getPrimaryKey(), targetEntity.getPrimaryKey());
         }
      }
		
      entityCopy.addToCopyCount(originEntity.getCurrentSelectionCount());
		
      return originEntity;
   }

   public Entity copyUpdated(EntityCopier entityCopy) throws Exception
   {
      // Only the display count is cleared before the scan; the copy count keeps growing.
      entityCopy.clearDisplayCount();
		
      Entity originEntity = instantiateEntity(entityCopy, originSession);
      Entity targetEntity = instantiateEntity(entityCopy, targetSession);
		
      String primaryKeyFieldName = originEntity.getPrimaryKeyFieldList().getfield(0).getname();
      originEntity.selectAll(originConn);
      originEntity.beforeFirst();
		
      while(originEntity.next()) 
      {		
         // Rows with an empty modified_on are skipped, as the comparison below needs a value.
         if (!originEntity.getField("modified_on").chop().equals("")) {
            // quotes in the values are doubled so they stay inside the SQL literals
            String sql = "SELECT * FROM " + originEntity.tableName + " WHERE " + primaryKeyFieldName +
						" = '" + originEntity.getPrimaryKey().trim().replace("'", "''") +"' " +
						" AND (modified_on is null or modified_on <> '"+ originEntity.getField("modified_on").chop().replace("'", "''") + "')";

            // A hit means the target has the same key with a null or different modified_on; rows
            // missing from the target are not inserted here.
            if( targetEntity.sqlQuery(targetConn, sql) > 0 ) {
               targetEntity.load(originEntity);
               targetEntity.update(targetConn);
               entityCopy.addToCopyCount(1);
            }
         }
      }
		
      return originEntity;
   }
	
   /**
    * getConstructor matches parameter types exactly, so the entity class needs a public
    * constructor whose one parameter is the session's runtime class.
    */
   private Entity instantiateEntity(EntityCopier entityCopy, ALsession session) throws Exception
   {
      Class entityClass = Class.forName(entityCopy.getClassName());
      Class[] makerTypes = new Class[] { session.getClass() };
      Constructor maker = entityClass.getConstructor(makerTypes);
      Object[] makerParms = new Object[] { session };
      return (Entity)maker.newInstance(makerParms);
   }

}
