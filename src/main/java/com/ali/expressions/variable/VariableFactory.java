/*
 * Builds Variable subclasses: one method per concrete kind, createTypedVariable choosing among
 * them by Expression.Type, cloneVariable calling the copy constructor that matches a variable's
 * own type, and changeType building a fresh variable of another type under the same name. Both
 * type switches return null for any type they do not list, so callers must check the result.
 * Copy-constructor failures are logged and rethrown unchecked. main runs a small demonstration
 * that changes a string variable to a map variable.
 */
package com.ali.expressions.variable;

import com.ali.expressions.Expression;

import org.apache.log4j.Logger;

/**
 * Class for creating variables.
 */
public class VariableFactory {

  /**
   * Logs clone failures at error level and changeType steps at debug level.
   */
  private static Logger _logger = Logger.getLogger(VariableFactory.class);
  
  public static Variable createStringVariable(String name) {
    return new StringVariable(name);
  }

  public static Variable createRealVariable(String name) {
    return new RealVariable(name);
  }

  public static Variable createIntegerVariable(String name) {
    return new IntegerVariable(name);
  }

  public static Variable createBooleanVariable(String name) {
    return new BooleanVariable(name);
  }

  public static Variable createDateVariable(String name) {
    return new DateVariable(name);
  }

  public static Variable createTimeVariable(String name) {
    return new TimeVariable(name);
  }

  public static Variable createMapVariable(String name) {
    return new MapVariable(name);
  }

  /**
   * elementType is passed straight to the ArrayVariable constructor.
   */
  public static Variable createArrayVariable(String name, Expression.Type elementType) {
    return new ArrayVariable(name, elementType);
  }

  /**
   * This form records a class name; the one-argument form below does not.
   */
  public static Variable createObjectVariable(String name, String className) {
    return new ObjectVariable(name, className);
  }

  public static Variable createObjectVariable(String name) {
    return new ObjectVariable(name);
  }

  public static Variable cloneVariable(Variable variable) {
    try {
      // The variable's own type picks the copy constructor, and the cast to the matching subclass
      // follows from that type; all six array types share the ArrayVariable copy constructor.
      switch (variable.getType()) {
        case TYPE_STRING:
          return new StringVariable((StringVariable)variable);
        case TYPE_REAL:
          return new RealVariable((RealVariable)variable);
        case TYPE_INTEGER:
          return new IntegerVariable((IntegerVariable)variable);
        case TYPE_BOOLEAN:
          return new BooleanVariable((BooleanVariable)variable);
        case TYPE_DATE:
          return new DateVariable((DateVariable)variable);
        case TYPE_TIME:
          return new TimeVariable((TimeVariable)variable);
        case TYPE_MAP:
          return new MapVariable((MapVariable)variable);
        case TYPE_ARRAY_INTEGER:
          return new ArrayVariable((ArrayVariable)variable);
        case TYPE_ARRAY_REAL:
          return new ArrayVariable((ArrayVariable)variable);
        case TYPE_ARRAY_STRING:
          return new ArrayVariable((ArrayVariable)variable);
        case TYPE_ARRAY_DATE:
          return new ArrayVariable((ArrayVariable)variable);
        case TYPE_ARRAY_BOOLEAN:
          return new ArrayVariable((ArrayVariable)variable);
        case TYPE_ARRAY_TIME:
          return new ArrayVariable((ArrayVariable)variable);
        case TYPE_OBJECT:
          return new ObjectVariable((ObjectVariable)variable);
        default:
          // Any type not listed here yields null instead of a copy.
          return null;
      }
    }
    catch (InstantiationException e) {
      // Logged with the stack trace, then rethrown as a RuntimeException naming the variable and
      // carrying only the message.
      _logger.error("Error while cloning variable.", e);
      throw new RuntimeException("Error while cloning variable '" + variable.getName() + "': " + e.getMessage());
    }
  }

  public static Variable createTypedVariable(String name, Expression.Type type) {
    switch (type) {
      case TYPE_STRING:
        return createStringVariable(name);
      case TYPE_REAL:
        return createRealVariable(name);
      case TYPE_INTEGER:
        return createIntegerVariable(name);
      case TYPE_BOOLEAN:
        return createBooleanVariable(name);
      case TYPE_DATE:
        return createDateVariable(name);
      case TYPE_TIME:
        return createTimeVariable(name);
      case TYPE_MAP:
        return createMapVariable(name);
      case TYPE_ARRAY_INTEGER:
        return createArrayVariable(name, Expression.Type.TYPE_ARRAY_INTEGER);
      case TYPE_ARRAY_REAL:
        return createArrayVariable(name, Expression.Type.TYPE_ARRAY_REAL);
      case TYPE_ARRAY_STRING:
        return createArrayVariable(name, Expression.Type.TYPE_ARRAY_STRING);
      case TYPE_ARRAY_DATE:
        return createArrayVariable(name, Expression.Type.TYPE_ARRAY_DATE);
      case TYPE_ARRAY_BOOLEAN:
        return createArrayVariable(name, Expression.Type.TYPE_ARRAY_BOOLEAN);
      case TYPE_ARRAY_TIME:
        return createArrayVariable(name, Expression.Type.TYPE_ARRAY_TIME);
      case TYPE_OBJECT:
        return createObjectVariable(name);
      default:
        // Any type not listed here yields null.
        return null;
    }
  }

  public static Variable changeType(Variable var, Expression.Type type) throws Exception {
    _logger.debug("changing type of " + var.getName() + " from " +
                  var.getType() + " to " + type);


    // Only the name carries over; description, format, enumeration name and value of the old
    // variable are not copied, and the caller's reference still points at the old variable, so the
    // returned one must be used.
    var = createTypedVariable(var.getName(), type);

    _logger.debug("created new var: " + var.getName());
    _logger.debug("Type changed. " + var.getName() + " type is now " +
                  var.getType());

    return var;
  }

  /**
   * Prints TYPE_STRING, then the type after conversion to a map variable.
   */
  public static void main(String[] args) {
    try {
      Variable var = VariableFactory.createTypedVariable("foo",
        Expression.Type.TYPE_STRING);

      System.out.println("type: " + var.getType());

      var = VariableFactory.changeType(var, Expression.Type.TYPE_MAP);

      System.out.println("type: " + var.getType());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
