/*
 * Holds precompiled patterns for an idref attribute, the opening of its value, an empty idref, any
 * tag, and an rt element with its content. Lazy quantifiers make each match stop at the nearest
 * closing quote or bracket.
 */
package eltarel.util;

import java.util.regex.Pattern;

public class PatternUtility {
	
	public static final Pattern PATTERN_IDREF_ATTRIBUTE = Pattern.compile( "idref\\s*=\\s*\\\".*?\\\"" );
	public static final Pattern PATTERN_IDREF_VALUE_START = Pattern.compile( "idref\\s*=\\s*\\\"" );
	public static final Pattern PATTERN_IDREF_EMPTY = Pattern.compile( "idref\\s*=\\s*\\\"\\\"" );
	public static final Pattern PATTERN_TAG = Pattern.compile( "\\<.*?\\>" );
	public static final Pattern PATTERN_RT_ELEMENT = Pattern.compile( "\\<rt.*?\\>.*?\\</rt\\>" );
	
}
