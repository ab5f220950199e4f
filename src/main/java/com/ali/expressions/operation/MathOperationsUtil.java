package com.ali.expressions.operation;

import com.ali.expressions.Expression.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A utility class to generate a validation key from a set of templates.
 * 
 */
public class MathOperationsUtil 
{
	/**
	 * Generates a validation key from a set of templates.
	 */
	public static Type[][][] generateValidationKey( final Type[][][] key )
	{
		/* The templates may contain wildcards (TYPE_DOES_NOT_EXIST). Every template is expanded into rows
		 * in which the wildcards are replaced by real and integer types, until no wildcard remains.
		 */
		final List<Type[][]> rows = new ArrayList<Type[][]>();
		// LIFO processing expands rows depth-first. The output order therefore differs from the
		// template order.
		final Stack<Type[][]> stack = new Stack<Type[][]>();
		//prime the stack
		for ( int i = 0; i < key.length; i++ )
		{
			stack.push( key[i] );
		}

		while ( ! stack.isEmpty() )
		{
			Type[][] row = stack.pop();
			boolean isFinal = true;
			
			// Each pass expands only the last wildcard position. The resulting rows are popped and
			// scanned again until no wildcard remains.
			for ( int j = row.length - 1; j >= 0 && isFinal; j-- ) //step from last to first operand
			{
				Type[] bunch = row[j];
				if ( hasWildCard( bunch ) )
				{ //expand the wildcard into a real and an integer variant
					stack.push( makeRealReplacementRow( row, j ) );
					stack.push( makeIntegerReplacementRow( row, j ) );
					isFinal = false;
				}
			}
			if ( isFinal )
				rows.add( row );
		}
		// Only rows without any wildcard reach this list.
		return rows.toArray( new Type[rows.size()][][] );
	}
	
	/**
	 * Returns true if the given bunch of operand contains the "wildcard"
	 * @param bunch the {@link Type} bunch. 
	 * @return true if the bunch contains a wildcard.
	 */
	private static boolean hasWildCard( final Type[] bunch )
	{
		for ( int k = 0; k < bunch.length; k++ ){
			if ( bunch[k] == Type.TYPE_DOES_NOT_EXIST )
				return true;
		}
		return false;
	}

	/**
	 * Replaces the wildcards at the given position with the real type.
	 * @param row the {@link Type} row.
	 * @param pos the position of the replacement.
	 * @return a copy of the row with the wildcards at that position replaced.
	 */
	private static Type[][] makeRealReplacementRow( final Type[][] row, int pos )
	{
		final Type[][] replacement = new Type[row.length][];
		for ( int i = 0; i < row.length; i++ )
			replacement[i] = (i == pos) ? makeMutation( row[i], Type.TYPE_REAL ) : cloneBunch( row[i] );
		return replacement;
	}

	/**
	 * Clones a {@link Type} bunch.
	 */
	private static Type[] cloneBunch( final Type[] donor )
	{
		final Type[] clone = new Type[donor.length];
		System.arraycopy( donor, 0, clone, 0, donor.length );
		return clone;
	}

	/**
	 * Replaces a wildcard with a new type.
	 * @param bunch the original {@link Type} bunch.
	 * @param t the {@link Type} to replace with.
	 * @return type bunch with all wildcards replaced with that type.
	 */
	private static Type[] makeMutation( final Type[] bunch, Type t )
	{
		final Type[] aBunch = new Type[bunch.length];
		for ( int i = 0; i < bunch.length; i++ )
			aBunch[i] = (bunch[i] == Type.TYPE_DOES_NOT_EXIST) ? t : bunch[i];
		return aBunch;
	}

	/**
	 * Replaces wildcards of a row with the integer type. If the position is the last operand, all wildcards
	 * of the row are replaced, otherwise only those at the given position.
	 * @param row the {@link Type} array to replace.
	 * @param pos the position of the replacement.
	 * @return the row with the replaced types.
	 */
	private static Type[][] makeIntegerReplacementRow( final Type[][] row, int pos )
	{
		// An integer choice at the last position (the result) turns every wildcard in the row into
		// INTEGER. So an integer result appears only with all-integer wildcard operands.
		return (row.length - 1 == pos) ? makeFullIntegerReplacementRow( row ) : makePartialIntegerReplacementRow( row, pos );
	}

	private static Type[][] makeFullIntegerReplacementRow( final Type[][] row )
	{
		final Type[][] replacement = new Type[row.length][];
		for ( int i = 0; i < row.length; i++ )
			replacement[i] = hasWildCard( row[i] ) ? makeMutation( row[i], Type.TYPE_INTEGER ) : cloneBunch( row[i] );
		return replacement;
	}

	private static Type[][] makePartialIntegerReplacementRow( final Type[][] row, int pos )
	{
		final Type[][] replacement = new Type[row.length][];
		for ( int i = 0; i < row.length; i++ )
			replacement[i] = (i == pos) ? makeMutation( row[i], Type.TYPE_INTEGER ) : cloneBunch( row[i] );
		return replacement;
	}

	public static void printKey( final Type[][][] allRows )
	{
		System.out.print( "[" );
		for ( int i = 0; i < allRows.length; i++ )
		{
			printRow( allRows[i] );
			if ( i < allRows.length - 1 ) // no space after the last row
				System.out.print( " " );
		}
		System.out.println( "]" );
	}

	private static void printRow( final Type[][] row )
	{
		System.out.print( "[" );
		for ( int i = 0; i < row.length; i++ )
			printBunch( row[i] );
		
		System.out.println( "]" );
	}

	private static void printBunch( final Type[] bunch )
	{
		System.out.print( "[" );
		for ( int i = 0; i < bunch.length; i++ )
		{
			System.out.print( bunch[i] );
			if ( i < bunch.length - 1 ) // no separator after the last element
				System.out.print( "," );
		}
		System.out.print( "]" );
	}
}
