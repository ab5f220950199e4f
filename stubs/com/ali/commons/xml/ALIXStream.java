// Stand-in for the maker's commons library (com.ali.commons), which no registry serves.
package com.ali.commons.xml;

import com.thoughtworks.xstream.XStream;

/**
 * An XStream that writes and reads back the expression trees: besides XStream's own
 * default types, it allows the types of the com.ali packages.
 */
public class ALIXStream extends XStream
{
	public ALIXStream()
	{
		super();
		allowTypesByWildcard(new String[] { "com.ali.**" });
	}
}
