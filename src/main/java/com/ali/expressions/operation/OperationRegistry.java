package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.VariableStack;
import com.ali.expressions.value.Value;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * In order to create a new operation(/operator, filter) type, add an entry
 * in operations.xml a few details of which are:
 * <br><br>
 *
 * a) value of "classPath" must be the fully qualified classpath of the operation
 * class.
 * <br><br>
 *
 * b) The class (or one of its superclasses) must define:<pre>
 * static Expression.Type[][][] getValidationKey();
 * public static String getOperatorString();
 * </pre>
 * <br><br>
 *
 */
public abstract class OperationRegistry {

    private static transient Logger logger = Logger.getLogger(OperationRegistry.class);

    /**
     * Used to determine the allowable configurations of a specific operation.
     */
    private static HashMap<Class<?>, StaticOperationDetails> operationTypeMap = new HashMap<Class<?>, StaticOperationDetails>();
    /**
     * Filled in operations.xml order from descriptors flagged as joining. macroOperations below is
     * filled the same way from descriptors flagged as macro.
     */
    private static ArrayList<Class<?>> booleanJoiningOperations = new ArrayList<Class<?>>();
    private static ArrayList<Class<?>> macroOperations = new ArrayList<Class<?>>();

    /**
     * initialize all the static datastructures
     */
    static {
	// registerOperationsFromXml clears operationTypeMap, so IfOperation has to be put in
	// afterwards. Any later call to registerOperationsFromXml drops the IfOperation entry again,
	// because only this block adds it.
	registerOperationsFromXml();

	/*
	 * IfOperation is protected from registration through the xml file,
	 * so it is registered here directly, as not returnable.
	 */
	operationTypeMap.put(IfOperation.class, new StaticOperationDetails(
		IfOperation.getValidationKey(), IfOperation.getOperatorString(), false));
    }
    
    /**
     * Registers all the operations defined in the operations.xml
     */
    public static void registerOperationsFromXml ()
    {
	// All three structures are cleared so that a reload replaces the registrations rather than
	// merging with them.
	operationTypeMap.clear ();
	booleanJoiningOperations.clear ();
	macroOperations.clear ();
        try {
            // A ClassPathResource given a class resolves the name relative to that class's
            // package, so operations.xml must sit next to Operation on the classpath.
            BeanFactory factory = new XmlBeanFactory(new ClassPathResource ("operations.xml", Operation.class));
            @SuppressWarnings("unchecked")
            List<OperationDescriptor> ops = (List<OperationDescriptor>) factory.getBean("operationList");
            for (int index =0; index < ops.size(); index++)
                registerComponent(ops.get (index));
        }
        catch (BeansException e) {
            // When this runs from the static initializer, the rethrown exception fails class
            // initialization with ExceptionInInitializerError.
            throw new RuntimeException (e);
        }
    }

    /**
     * Any failure for one descriptor is logged and that entry is skipped, so one bad entry never
     * stops the others from registering.
     */
    private static void registerComponent (OperationDescriptor descriptor)
    {
	try {
	    Class<?> clz = Class.forName (descriptor.getClassPath ());
	    // These classes are rejected even when listed in operations.xml. IfOperation is still
	    // registered, but by the static block.
	    if (clz.equals (IfOperation.class) ||
		clz.equals (CompositeOperation.class) ||
		    clz.equals (FunctionOperation.class) ||
		    clz.equals (BinaryOperation.class) ||
		    clz.equals (MacroOperation.class) ||
		    clz.equals (ForEachOperation.class) ||
		    clz.equals (VariableListMapOperation.class))
	    {
		logger.warn("The operation '"+clz.getName ()+"' is protected and cannot be registered.");
		return;
	    }
	    
            // the static methods may be declared in a superclass
            Method getTypesMethod = findMethod (clz, "getValidationKey");
            Method getDisplayStringMethod = findMethod (clz, "getOperatorString");

            // The target is null, so both methods must be static. An instance method throws here
            // and the entry is skipped by the catch below.
            Expression.Type[][][] types = (Expression.Type[][][]) getTypesMethod.invoke(null, new Object[0]);
            String display = (String) getDisplayStringMethod.invoke(null, new Object[0]);
            boolean returnable = true;
	    if (descriptor.isJoining () || descriptor.isMacro ()) // boolean joining and
		  //  macro operations are shown separately
		returnable = false;
	    // A descriptor flagged both joining and macro ends up in both lists.
	    if (descriptor.isJoining ()) // boolean joining
                booleanJoiningOperations.add(clz);
	    if (descriptor.isMacro ()) // macro operations
		macroOperations.add(clz);
            StaticOperationDetails details = new StaticOperationDetails(types, display, returnable);
            // A class listed twice replaces its map entry but is appended to the joining or macro
            // list again.
            operationTypeMap.put(clz, details);
        } 
        catch (Exception e) {
            // Covers ClassNotFoundException, a missing method, and a wrong return type from either
            // static method.
            logger.error (e,e);
        }
    }

    /**
     * Puts all atomic types as keys to a map.
     * @param map Map to which we will add the types.
     */
    private static void putAllAtomicTypes(Map<Expression.Type, Object> map) {
	// Values are always null; the map is only used as a set of types.
	for (Expression.Type t : Expression.Type.getAtomicTypes()) {
	    map.put(t, null);
	}
    }

    /**
     * Returns the classes of all registered boolean joining operations.
     *
     * @return array of operation classes
     */
    public static final Class<?>[] getAllBooleanJoiningOperations() {
	// Returns a new array, so callers cannot change the registered list.
	return booleanJoiningOperations.toArray (new Class[booleanJoiningOperations.size ()]);
    }

    /**
     * Returns the classes of all registered macro operations.
     *
     * @return array of operation classes
     */
    public static final Class<?>[] getAllMacroOperations() {
	return macroOperations.toArray (new Class[macroOperations.size ()]);
    }

    /**
     * Returns all of the valid types for operands to the query operation
     * on the specified query operand, ignoring the other operands.
     * @param operation The operation that we are querying on.
     * @param queryOperand The index of the querying operand.
     * @return array of types
     */
    public static Expression.Type[] getUnrestrictedValidOperandTypes (Operation operation, int queryOperand)
    {
        // Lookup uses the exact runtime class; a subclass of a registered operation gets no
        // details and so every type.
        StaticOperationDetails details = OperationRegistry.operationTypeMap.get(operation.getClass());
        Expression.Type[][][] validationKey = null;
        
        if ((details != null) && (details.getValidationKey () != null)) {
            validationKey = details.getValidationKey ();

	    List<Expression.Type> types = new ArrayList<Expression.Type>();
	    // Each block must have a slot at queryOperand. For OR the blocks have three slots (0, 1,
	    // return), so queryOperand 0 yields {TYPE_BOOLEAN} and queryOperand 2 yields the return
	    // types.
	    for (int i=0; i<validationKey.length; i++)
		for (int k = 0; k < validationKey[i][queryOperand].length; k++)
		    if (!types.contains(validationKey[i][queryOperand][k]))
			types.add(validationKey[i][queryOperand][k]);

	    Expression.Type[] typeArr = new Expression.Type[types.size()];
	    return types.toArray(typeArr);
        }
        else
	    // no validation key available: every type is allowed
	    return Expression.Type.values();
    }

    /**
     * Creates an array of the numeric Array types
     * (integer and real arrays).
     */
    public static Expression.Type[] getNumericArrayTypes() {
	List<Expression.Type> types = new ArrayList<Expression.Type>();
	types.add(Expression.Type.TYPE_ARRAY_INTEGER);
	types.add(Expression.Type.TYPE_ARRAY_REAL);

	Expression.Type[] typeArr = new Expression.Type[types.size()];
	return types.toArray(typeArr);
    }

    /**
     * Returns a list of java.lang.Types objects that each valid value of
     * the query operand (operandValues[queryOperand]) can evaluate to...
     *
     * @param stack
     * @param operation
     * @param operandValues
     * @param queryOperandIndex
     * @param validReturnType - The return type of the operation.
     * If this is equal to TYPE_DOES_NOT_EXIST, then disregard this
     * parameter.
     * @return
     */
    public static Expression.Type[] getValidOperandTypes(VariableStack stack, Operation operation, Value[] operandValues, int queryOperandIndex, Expression.Type validReturnType) {
	// Used as a set; the returned array follows HashMap iteration order, not validation key order.
	HashMap<Expression.Type, Object> validMap = new HashMap<Expression.Type, Object>();
	Expression.Type[][][] validationKey;
	StaticOperationDetails details = OperationRegistry.operationTypeMap.get(operation.getClass());
	if ((details != null) && (details.getValidationKey() != null)) {
	    // the operation has a validation key, so use it for validation.
	    validationKey = details.getValidationKey();

	    if (logger.isTraceEnabled()) {
		Expression.traceTypeArrayStructure(logger, "OperationRegistry.getValidOperandTypes", validationKey);
	    }

	    // we have 3 levels of precedence: 1 - operation matches return type, 2 - specified operands match i-th validation block, 3 - query operand matches i-th validation block
	    // earlier criteria override the later ones
	    for (int i = 0; i < validationKey.length; i++) {
		// see if all specified operands match the current validation block
		boolean isMatchingValidationBlock = true;
		// Ends up as the type of the last specified operand that matched in this block.
		Expression.Type matchingType = Expression.Type.TYPE_DOES_NOT_EXIST;
		// The slot at index operandValues.length is read as the return type, so callers must pass
		// exactly one entry per operand slot, using null for unspecified ones. OR takes two
		// values, and key[i][2] is its return slot.
		for (int j = 0; j < operandValues.length; j++) {
		    // skip this operand if it is either null or is the queryOperand
		    if ((queryOperandIndex == j) || (operandValues[j] == null)) {
			continue;
		    }

		    boolean isInTypeSet = false;
		    // see if the operand is a type in the current validationkey block
		    for (int k = 0; k < validationKey[i][j].length; k++) {
			// ATOMIC_MATCHING and ATOMIC_ANY accept any operand here; that matching operands share
			// a type is not checked in this pass.
			if (validationKey[i][j][k] == Expression.Type.TYPE_VALIDATION_ATOMIC_MATCHING || validationKey[i][j][k] == Expression.Type.TYPE_VALIDATION_ATOMIC_ANY || operandValues[j].canBeType(validationKey[i][j][k])) {
			    matchingType = operandValues[j].getType(stack);
			    isInTypeSet = true;
			    break;
			}
		    }
		    // we didn't find a match for the operand, so break to the next validationKey block
		    if (!isInTypeSet) {
			isMatchingValidationBlock = false;
			break;
		    }
		}

		// see if the final return type matches the validation block.
		boolean returnIsValid = false;
		for (int k = 0; k < validationKey[i][operandValues.length].length; k++) {
		    // TYPE_DOES_NOT_EXIST means no constraint on the return type.
		    if (validReturnType == Expression.Type.TYPE_DOES_NOT_EXIST || validationKey[i][operandValues.length][k] == validReturnType) {
			returnIsValid = true;
		    }
		}
		if (!returnIsValid) {
		    isMatchingValidationBlock = false;
		}

		if (isMatchingValidationBlock) {
		    // want to find the types the query operand can be so that the other specified operands and the final return type match.
		    for (int k = 0; k < validationKey[i][queryOperandIndex].length; k++) {
			if (validationKey[i][queryOperandIndex][k] == Expression.Type.TYPE_VALIDATION_ATOMIC_MATCHING) {

			    // After adding every atomic type this still falls through, so the result also
			    // holds matchingType itself (TYPE_DOES_NOT_EXIST or TYPE_NULL).
			    if (matchingType == Expression.Type.TYPE_DOES_NOT_EXIST || matchingType == Expression.Type.TYPE_NULL) {
				// no concrete type to match against, so return all atomic types.
				putAllAtomicTypes(validMap);
			    }
			    validMap.put(matchingType, null);
			    // Null is always offered alongside the matched type.
			    validMap.put(Expression.Type.TYPE_NULL, null);
			} else if (validationKey[i][queryOperandIndex][k] == Expression.Type.TYPE_VALIDATION_ATOMIC_ANY) {
			    putAllAtomicTypes(validMap);
			} else {
			    validMap.put(validationKey[i][queryOperandIndex][k], null);
			}
		    }
		}
	    }
	} else {
	    // no validation key for the operation: collect the types from all operations valid for the operands and return type.
	    Class<?>[] operationClasses = getValidOperationClasses(stack, operandValues, validReturnType);
	    // getValidOperationClasses only returns operations valid for the operand values AND the return type.
	    for (int i = 0; i < operationClasses.length; i++) {
		// Classes come from the map's own keys, so details is non-null. Each class's blocks must
		// have a slot at queryOperandIndex.
		details = OperationRegistry.operationTypeMap.get(operationClasses[i]);
		validationKey = details.getValidationKey();
		// validation key has three levels -> validation block, operand slot, allowable types
		for (int j = 0; j < validationKey.length; j++) {
		    for (int k = 0; k < validationKey[j][queryOperandIndex].length; k++) {
			if (validationKey[j][queryOperandIndex][k] == Expression.Type.TYPE_VALIDATION_ATOMIC_ANY) {
			    putAllAtomicTypes(validMap);
			} else if (validationKey[j][queryOperandIndex][k] == Expression.Type.TYPE_VALIDATION_ATOMIC_MATCHING) {

			    boolean addedMatchingType = false;
			    // query the other operands to find the matching type
			    for (int val = 0; val < operandValues.length; val++) {
				// skip the query operand
				if (val == queryOperandIndex) {
				    continue;
				}
				// validate the current operand
				if (operandValues[val] != null && validationKey[j][val][0] == Expression.Type.TYPE_VALIDATION_ATOMIC_MATCHING) {
				    addedMatchingType = true;
				    validMap.put(operandValues[val].getType(stack), null);
				    validMap.put(Expression.Type.TYPE_NULL, null);
				    break;
				}
			    }

			    if (!addedMatchingType) {
				// no other operand gives the matching type, so put all atomic types.
				putAllAtomicTypes(validMap);
			    }

			} else {
			    validMap.put(validationKey[j][queryOperandIndex][k], null);
			}
		    }
		}
	    }
	}

	// The array is sized from the map, so every slot gets filled.
	Expression.Type[] returnArr = new Expression.Type[validMap.size()];
	Iterator<Expression.Type> typeIter = validMap.keySet().iterator();
	int ndx = 0;
	while (typeIter.hasNext()) {
	    returnArr[ndx++] = typeIter.next();
	}

	return returnArr;
    }

    /**
     * Returns the returnable operations with at least one block that accepts the non-null operands
     * and the return type. TYPE_DOES_NOT_EXIST means any return type; null is not allowed, since
     * equals is called on it.
     */
    public static Class<?>[] getValidOperationClasses(VariableStack stack, Value[] operandValues, Expression.Type returnType) {
	List<Class<?>> returnClasses = new ArrayList<Class<?>>();
	Iterator<Class<?>> it = OperationRegistry.operationTypeMap.keySet().iterator();
	// go through all the classes stored in the operation registry
	while (it.hasNext()) {
	    Class<?> classKey = it.next();
	    StaticOperationDetails details = OperationRegistry.operationTypeMap.get(classKey);

	    // joining, macro and if operations are not returnable, so skip them
	    if (details.getIsReturnable() == false) {
		continue;
	    }

	    boolean isValidOperation = false;
	    Expression.Type[][][] validationKey = details.getValidationKey();
	    // there are 3 levels in the validation key - validationblock, operand slot, type.
	    // In order for an operation to be valid, one of the validation blocks must be valid. 
	    for (int validationRow = 0; validationRow < validationKey.length; validationRow++) {
		// Read from the first type of the row's last slot.
		Expression.Type rowReturnType = getRowReturnType(details, validationRow);

		// when a boolean is required, only conditional operations are allowed
		if (returnType.equals(Expression.Type.TYPE_BOOLEAN) && !isConditonalOperation(details)) {
		    isValidOperation = false;
		    // since returnType is boolean, we can now exit
		    break;
		}
		// Special exception to allow 'power' operator with 'Real' return type even though its overloaded to return any numeric type
		else if (returnType.equals(Expression.Type.TYPE_REAL) && details.getDisplayString().equals("^")) {
		    isValidOperation = true;
		    break;
		}
		// if the return type matches the required
		else if (returnType == Expression.Type.TYPE_DOES_NOT_EXIST || rowReturnType == returnType) {
		    // validate each operand in the specified query operation - if an operand is null, then it is automatically valid
		    // all operands must be valid otherwise the row is not considered a valid row.
		    boolean isValidRow = true;
		    Expression.Type matchingType = Expression.Type.TYPE_DOES_NOT_EXIST;
		    // Operand values beyond the row's slots are ignored. If operandValues is as long as
		    // the row, the last value is checked against the return slot; for OR, three values put
		    // the third against {TYPE_BOOLEAN}.
		    for (int operand = 0; operand < Math.min(validationKey[validationRow].length, operandValues.length); operand++) {
			// A null operand is unspecified and always accepted.
			if (operandValues[operand] != null) {
			    boolean isValidOperand = false;
			    // if it isn't an array, then go through all the types and see if the operand value can be of that type.
			    // if so, then the operand is valid, otherwise it is invalid
			    if (!operandValues[operand].canBeArray()) {
				for (int type = 0; type < validationKey[validationRow][operand].length; type++) {
				    // matchingType spans all operands in the row: the first non-null atomic value
				    // sets it, and later values must equal it or be null.
				    if (validationKey[validationRow][operand][type] == Expression.Type.TYPE_VALIDATION_ATOMIC_MATCHING && operandValues[operand].isAtomicValue()) {
					// if we haven't initialized the matching type, and we are not a null.
					if (matchingType == Expression.Type.TYPE_DOES_NOT_EXIST && operandValues[operand].getType(stack) != Expression.Type.TYPE_NULL) {
					    isValidOperand = true;
					    matchingType = operandValues[operand].getType(stack);
					    break;
					} else if (matchingType != operandValues[operand].getType(stack) && operandValues[operand].getType(stack) != Expression.Type.TYPE_NULL) {
					    // we already matched a type, so make sure that this type matches (or is null).
					    break;
					} else {
					    isValidOperand = true;
					    break;
					}
				    } else if (validationKey[validationRow][operand][type] == Expression.Type.TYPE_VALIDATION_ATOMIC_ANY) {
					// if we reach ATOMIC ANY, all other matching don't matter... so this must be true
					isValidOperand = true;
					break;
				    } else if (operandValues[operand].canBeType(validationKey[validationRow][operand][type])) {
					isValidOperand = true;
					break;
				    } else if (validationKey[validationRow][operand][type] == Expression.Type.TYPE_ARRAY_INTEGER
					    || validationKey[validationRow][operand][type] == Expression.Type.TYPE_ARRAY_REAL
					    || validationKey[validationRow][operand][type] == Expression.Type.TYPE_ARRAY_STRING
					    || validationKey[validationRow][operand][type] == Expression.Type.TYPE_ARRAY_DATE
					    || validationKey[validationRow][operand][type] == Expression.Type.TYPE_ARRAY_BOOLEAN) {
					// Any array slot accepts a non-array value. There is no break here, but the
					// result stays true.
					isValidOperand = true;
				    }
				}
			    } else {
				isValidOperand = true;
			    }
			    if (!isValidOperand) {
				isValidRow = false;
				break;
			    }
			}
		    }

		    // a valid row means that the operation for the validation block is valid
		    if (isValidRow) {
			isValidOperation = true;
			break;
		    }
		}
	    }

	    if (isValidOperation) {
		returnClasses.add(classKey);
	    }
	}
	
	Class<?>[] retArr = new Class<?>[returnClasses.size()];
	returnClasses.toArray(retArr);

	return retArr;
    }

    /**
     * For OR this returns TYPE_BOOLEAN, from the slot at index 2.
     */
    private static Expression.Type getRowReturnType(StaticOperationDetails details, int validationRow) {
	Expression.Type[][][] validationKey = details.getValidationKey();
	// the return type is the last slot of the validation row
	int index = validationKey[validationRow].length - 1;
								// the return type is stored in the format [RowIndex][ParamLength][TypeArray]
	return validationKey[validationRow][index][0];
    }
    
    /**
     * A class that loads but was never registered gives null details, and the overload below then
     * throws NullPointerException.
     */
    public static boolean isConditonalOperation (String className) throws ClassNotFoundException {
	StaticOperationDetails details = operationTypeMap.get(Class.forName(className));
	return isConditonalOperation(details);
    }

    /**
     * Returns true only when every row of the validation key has a boolean return type.
     * @param details
     * @return
     */
    public static boolean isConditonalOperation(StaticOperationDetails details) {
	// A key with no rows returns false, as does any row whose return type is not boolean.
	Expression.Type[][][] validationKey = details.getValidationKey();
	Expression.Type rowReturnType = null;
	boolean allBooleanReturnTypes = false;
	for (int validationRow = 0; validationRow < validationKey.length; validationRow++) {
	    rowReturnType = getRowReturnType(details, validationRow);
	    if (!rowReturnType.equals(Expression.Type.TYPE_BOOLEAN)) {
		allBooleanReturnTypes = false;
		// short circuit since we have seen a non boolean.
		break;
	    } else {
		allBooleanReturnTypes = true;
	    }
	}

	return allBooleanReturnTypes;
    }

    /**
     * Returns the classes of all registered operators. Operators are
     * those operations that are returnable, i.e. not boolean joins,
     * macros or the if operation.
     *
     * @return list of operator classes
     */
    public static List<Class<?>> getAllOperators() {
	List<Class<?>> classes = new ArrayList<Class<?>>();
	// Order follows the HashMap, not operations.xml.
	for (Iterator<Class<?>> it = operationTypeMap.keySet().iterator(); it.hasNext();) {
	    Class<?> currClass = it.next();
	    // skip the operations that are not returnable
	    if (operationTypeMap.get(currClass).getIsReturnable()) {
		classes.add(currClass);
	    }
	}
	return classes;
    }

    /**
     * Returns the first class in map order with this display string, so display strings should be
     * unique. Null or empty input gives null.
     */
    public static Class<?> getOperationByName(String name) {
	if (name == null || name.length() == 0) {
	    return null;
	}

	for (Iterator<Class<?>> it = operationTypeMap.keySet().iterator(); it.hasNext();) {
	    Class<?> cls = it.next();
	    if(operationTypeMap.get(cls).getDisplayString().equals(name)) {
		return cls;
	    }
	}
	return null;
    }

    public static String getOperatorDisplayString(Class<?> operatorClass) {
	StaticOperationDetails details = operationTypeMap.get(operatorClass);
	if (details == null) {
	    // Unregistered classes give an empty string, never null.
	    return "";
	} else {
	    return details.getDisplayString();
	}
    }

    /**
     * A null operatorStr never equals a display string, so it yields null.
     */
    protected static Class<?> getClassFromOperatorString(String operatorStr) {
	Iterator<Map.Entry<Class<?>,StaticOperationDetails>> itr = operationTypeMap.entrySet().iterator();
	while(itr.hasNext()) {
            Map.Entry<Class<?>,StaticOperationDetails> e = itr.next();
            StaticOperationDetails d = e.getValue();
            if(d.getDisplayString().equals(operatorStr)) {
                return e.getKey();
            }
        }
        return null;
    }

    public static Operation createOperationFromOperator(String operatorStr) {
	Class<?> c = getClassFromOperatorString(operatorStr);
	if (c == null) {
	    return null;
	}
	try {
	    // Needs an accessible no-arg constructor; any failure to instantiate returns null.
	    return (Operation) c.newInstance();
	}
	catch(Exception ex) {
            return null;
	}
    }

    /**
     * Returns the validation key of the given operator class, or null
     * if the class is not registered.
     * @param operatorClass
     * @return
     */
    static Expression.Type[][][] getOperatorValidationKey(Class<?> operatorClass) {
	StaticOperationDetails details = OperationRegistry.operationTypeMap.get(operatorClass);
	if (details == null) {
	    return null;
	} else {
	    return details.getValidationKey();
	}
    }

    /**
     * Returns true if the specified operation (defined by operatorClass)
     * has a valid signature which has a return type of 'Array'
     * @param operatorClass The operation we are considering
     * @return boolean (True iff one of its signatures returns an array)
     */
    public static boolean isArrayFunction(Class<?> operatorClass) {
	// Null for classes that are not registered; checked below after tracing.
	Expression.Type[][][] validationKey = getOperatorValidationKey(operatorClass);

	if (logger.isTraceEnabled())
	{
	    Expression.traceTypeArrayStructure(logger, "OperationRegistry.isArrayFunction", validationKey);
	}

	if (validationKey == null) {
	    return false;
	}

	// if any of the signatures returns an array type, immediately return true, otherwise false.
	for (int i=0; i<validationKey.length; i++) {
	    // Only the first type of each row's return slot is tested.
	    if (validationKey[i][validationKey[i].length -1][0].isArray()) {
		return true;
	    }
	}

	return false;
    }
    
    
    /**
     * Walks up the superclasses until Object's parent is reached, then rethrows the
     * NoSuchMethodException.
     */
    private static Method findMethod(Class<?> clazz, String methodName, Class<?> ...parameterTypes) throws Exception {
        try {
            return clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (SecurityException e) {
            throw e;
        } catch (NoSuchMethodException e) {
            Class<?> superClass=clazz.getSuperclass();
            if(superClass==null)
                throw e;//if we reached top of class hierarchy
            else
                return findMethod(superClass, methodName, parameterTypes);
        }
    }

}
