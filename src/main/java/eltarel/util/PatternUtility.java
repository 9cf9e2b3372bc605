package eltarel.util;

import java.util.regex.Pattern;

public class PatternUtility {
	
	public static final Pattern PATTERN_IDREF_1 = Pattern.compile( "idref\\s*=\\s*\\\".*?\\\"" );
	public static final Pattern PATTERN_IDREF_2 = Pattern.compile( "idref\\s*=\\s*\\\"" );
	public static final Pattern PATTERN_IDREF_3 = Pattern.compile( "idref\\s*=\\s*\\\"\\\"" );
	public static final Pattern PATTERN_TAG = Pattern.compile( "\\<.*?\\>" );
	public static final Pattern PATTERN_RT_ELEMENT = Pattern.compile( "\\<rt.*?\\>.*?\\</rt\\>" );
	
}
