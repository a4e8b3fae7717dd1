package com.galnozo.fpjava.util;

/**
 * Describes one entity to copy with DataCopier: the Entity class (built with a constructor taking
 * the session) and the fields of its select, and counts the rows copied for display.
 */
public class EntityCopier
{
   private String className;
   private String[] whereFields;
   /**
    * Grows with each addToCopyCount call until clearDisplayCount sets it back to 0.
    */
   private int copyCount = 0;

   public EntityCopier(String className, String[] whereFields)
   {
      this.className = className;
      // The array is kept as passed, so later changes by the caller show through getWhereFields.
      this.whereFields = whereFields;
   }

   public String getClassName()
   {
      return className;
   }

   public String[] getWhereFields()
   {
      return whereFields;
   }

   public void addToCopyCount(int count)
   {
      copyCount += count;
   }

   /**
    * Resets the count of copied rows.
    */
   public void clearDisplayCount()
   {
      copyCount = 0;
   }
}
