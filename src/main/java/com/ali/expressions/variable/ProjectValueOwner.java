package com.ali.expressions.variable;

import com.ali.expressions.IValueOwner;

/**
 * Information owner for project defined variables which are available in all processes.
 */
public class ProjectValueOwner implements IValueOwner {
   public static final String KEY = "PROJECT_VARIABLE";
   /**
    * Prefix that isProjectVariable looks for at the start of a name.
    */
   public static final String MAGIC_KEY = "PV-";
   public static final String UNDEFINED = "- None Available -";

   /**
    * Created on first use. getInstance is synchronized, so concurrent first calls still share one
    * instance.
    */
   private static ProjectValueOwner INSTANCE;

   private ProjectValueOwner() {
      // Singleton; use getInstance()
   }

   public static synchronized ProjectValueOwner getInstance() {
      if (INSTANCE == null) {
         INSTANCE = new ProjectValueOwner();
      }
      return INSTANCE;
   }

   @Override
   public String getName() {
      // A fixed display name, which differs from KEY.
      return "ProjectVariable";
   }

   /**
    * Return the value as a string, or UNDEFINED when it is null.
    */
   public static String stripMagicKey(Object value) {
      if (value == null) {
         return UNDEFINED;
      }
      if (value instanceof String) {
         return (String) value;
      }
      // Values that are not strings fall back to their toString().
      return value.toString();
   }

   /**
    * Return the value unchanged.
    */
   public static String addMagicKey(String value) {
      return value;
   }

   /**
    * Are we a project variable.
    */
   public static boolean isProjectVariable(String name) {
      // Case-sensitive prefix test; a null name throws NullPointerException.
      return name.startsWith(MAGIC_KEY);
   }
}
