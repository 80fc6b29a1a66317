/*
 * Turns text into glyph frame indices of a sprite font, measures strings in pixels and word-wraps
 * them to a maximum width. The constructor gets the FrameSet from ResourceLoader, stores the
 * layout flags, and sets startOffset from the fallback glyph's height. charIndex maps a character
 * to a frame slot or -1. charWidth resolves -1, and frames that are missing, to the fallback
 * glyph. measure and wrap both add up charWidth results, so a change to the index table changes
 * both.
 */
import java.util.Vector;

public final class FontLayout {

	/**
	 * Frame set whose frames array is indexed by the slot numbers charIndex returns; each frame
	 * supplies width and height.
	 */
	public FrameSet font = null;
	/**
	 * Height of the fallback glyph plus the offset passed to the constructor.
	 */
	private int startOffset ;
	/**
	 * Pixels added after every glyph when spacing is applied; measure removes the last one.
	 */
	private int spacing; 
	public char fallbackChar;
	private  boolean altLayout;
	private boolean baseLayout;
    
	/**
	 * Uses fallback '4' (slot 285), zero offset and spacing, and case-as-is mapping.
	 */
	public FontLayout(String name, String title) {
		init(name, title, '4', 0, 0, false, false);
			 }

	public FontLayout(String name, String title, char fallbackChar, int startOffset, int spacing, boolean altLayout, boolean baseLayout)  {
		init(name, title, fallbackChar, startOffset, spacing, altLayout, baseLayout);
	}
	
	/**
	 * The flags must be assigned before startOffset is computed, because charIndex reads altLayout
	 * and baseLayout to pick the fallback's slot.
	 */
	private final void init(String name, String title, char fallbackChar, int startOffset, int spacing, boolean altLayout, boolean baseLayout) {
		// font must be non-null and hold a frame at the fallback slot, since the last step reads
		// its height.
		font = ResourceLoader.getOrLoadSprite(name, title);			
		ResourceLoader.acquireSprite(font);

		this.fallbackChar = fallbackChar;
		this.spacing = spacing;
		this.altLayout = altLayout;
		this.baseLayout = baseLayout;		
		// fallbackChar must map to a non-negative slot; a -1 here makes the array access throw.
		this.startOffset = font.frames[(charIndex(fallbackChar, this))].height + startOffset;

	}
	                    
	public final int getStartOffset() {
		return startOffset;
	}        

	public final int getSpacing() {
		return spacing;
	}


	// altLayout maps letters to the lowercase glyphs, baseLayout to the uppercase glyphs
	public static final int charIndex(char ch, FontLayout fontLayout) {
		// Stays -1 for anything unmapped, including space, tab and newline, which callers then
		// draw at the fallback glyph's width.
		int index = -1;


			// 'Ё' (U+0401) sorts below 'Ж', so it is tested before the range split; it takes idx+6
			// and Ж..Я shift up one, e.g. with idx 1: А→1, Е→6, Ё→7, Ж→8, Я→33.
			if (ch >= 'А' && ch <= 'Я' || ch == 'Ё') {
				int idx = fontLayout.altLayout ? 41 : 1;
				if (ch == 'Ё') index = idx + ('Е' - 'А' + 1);
				else if (ch < 'Ж') index = idx + ch - 'А';
				else index = idx + ch - 'А' + 1;
			}
		    else if (ch >= 'а' && ch <= 'я' || ch == 'ё') {
			// 'ё' (U+0451) lies above both 'я' and 'ж', so only the explicit test catches it; with
			// idx 41: а→41, е→46, ё→47, ж→48, я→73.
			int idx = fontLayout.baseLayout? 1 : 41;
			if (ch < 'ж') index = idx + ch - 'а';
			else if (ch == 'ё') index = idx + ('е' - 'а' + 1);
			else index = idx + ch - 'а' + 1;
		} else if (ch >= '0' && ch <= '9') {
			// '0'→281 through '9'→290.
			index = ch - '0' + 281;
		} 

		else if (ch >= 'A' && ch <= 'Z') {
			// 'A'→81 and 'Z'→106 normally; under altLayout 'A'→111 and 'Z'→136, the block
			// lowercase uses by default.
			int idx = fontLayout.altLayout ? 111 : 81;
			index = idx+ch-'A';
		}
		else if (ch >= 'a' && ch <= 'z') {
			int idx = fontLayout.baseLayout ? 81 :111;
			index = idx+ch-'a';
		}
			
			else if (ch == '=') { // 'равно'
				index = 241;
			}
			else if (ch == '~') { // 'тильда'
				index = 242;
			}
			else if (ch == '№') { // 'номер'
				index = 243;
			}
			else if (ch == '$') { // 'знак доллара'
				index = 244;
			}
			else if (ch == '^') {
				index = 245;
			}
			else if (ch == '&') { // 'амперсанд', 'энд', 'и'
				index = 246;
			}
			else if (ch == '{') {
				index = 247;
			}
			else if (ch == '}') {
				index = 248;
			}
			else if (ch == '<' || ch == '(') {
				// Opening angle bracket and parenthesis share one glyph, as do their closing forms
				// below.
				index = 249;

			}
			else if (ch == '>' || ch == ')') {
				index = 250;
			}
			else if (ch == '|') {
				index = 251;
			}
			else if (ch == '_') {
				index = 252;
			}
			
			else if (ch == '¢') { // 'цент'
				index = 253;
			}

			else if (ch == '£') { // 'фунт стерлингов'
				index = 254;
			}
			else if (ch == '¤') { // 'валюта'
				index = 255;
			}
			else if (ch == '©') { // 'копирайт'
				index = 256;
			}
			else if (ch == '®') { // 'зарегистрированная торговая марка'
				index = 257;
			}
			else if (ch == ':') { // 'двоеточие'
				index = 258;
			}
			else if (ch == ';') { // 'точка с запятой'
				index = 259;
			}
			else if (ch == ',') { // 'запятая'
				index = 260;
			}
			else if (ch == '+') { // 'плюс'
				index = 261;
			}
			else if (ch == '\'' || ch == '\"' || ch == '′' || ch == '″' || ch == '«' || ch == '»') { //апостроф/ кавычка/ минуты/ секунды/ открывающие кавычки/ закрывающие кавычки
				// Straight, prime and guillemet quote marks all share one glyph, as the dash
				// variants below do.
				index = 262;
			}
			else if (ch == '.') { // 'точка'
				index = 263;
			}
			else if (ch == '-' || ch == '–' || ch == '—' || ch == '―' || ch == '−') {
				index = 264; // 'тире'
			}
			else if (ch == '!') {
				index = 265;
			}
			else if (ch == '*') {
				index = 266;
			}
			else if (ch == '#') {
				index = 267;
			}
			else if (ch == '%') {
				index = 268;
			}
			else if (ch == '?') { // 'вопрос'
				index = 269;
			}
			else if (ch == '/' || ch == '\\') { // 'слеш'
				index = 270;
			}
			else if (ch == '@') { // 'эт'
				index = 271;
			}
			else if (ch == '¡') {
				index = 272;
			}
			else if (ch == '¿') {
				index = 273;
			}


			else if (fontLayout.altLayout) { //только строчные

				// altLayout is tested before baseLayout, so with both flags set, accented letters
				// of either case use the 191–234 block.
				if (ch == 'à' || ch == 'À') {
					index = 191;
				}
				else if (ch == 'â' || ch == 'Â') {
					index = 192;
				}
				else if (ch == 'æ' || ch == 'Æ') {
					index = 193;
				}
				else if (ch == 'ä' || ch == 'Ä') {
					index = 194;
				}
				else if (ch == 'ą' || ch == 'Ą') {
					index = 195;
				}

				else if (ch == 'á' || ch == 'Á') {
					index = 196;
				}
				else if (ch == 'ç' || ch == 'Ç') {
					index = 197;
				}
				else if (ch == 'ć' || ch == 'Ć') {
					index = 198;
				}
				else if (ch == 'č' || ch == 'Č') {
					index = 199;
				}
				else if (ch == 'ď' || ch == 'Ď') {
					index = 200;
				}
				
				else if (ch == 'œ' || ch == 'Œ') {
					index = 201;
				}

				else if (ch == 'ē' || ch == 'Ē') {
					index = 202;
				}
				else if (ch == 'è' || ch == 'È') {
					index = 203;
				}
				else if (ch == 'ê' || ch == 'Ê') {
					index = 204;
				}
				else if (ch == 'ę' || ch == 'Ę') {
					index = 205;
				}
				else if (ch == 'é' || ch == 'É') {
					index = 206;
				}
				else if (ch == 'ě' || ch == 'Ě') {
					index = 207;
				}
				else if (ch == 'î' || ch == 'Î') {
					index = 208;
				}
				else if (ch == 'ï' || ch == 'Ï') {
					index = 209;
				}
				else if (ch == 'ì' || ch == 'Ì') {
					index = 210;
				}
				else if (ch == 'í' || ch == 'Í') {
					index = 211;
				}
				
				else if (ch == 'ł' || ch == 'Ł') {
					index = 212;
				}
				else if (ch == 'ń' || ch == 'Ń') {
					index = 213;
				}
				else if (ch == 'ň' || ch == 'Ň') {
					index = 214;
				}
				else if (ch == 'ñ' || ch == 'Ñ') {
					index = 215;
				}
				else if (ch == 'ò' || ch == 'Ò') {
					index = 216;
				}
				else if (ch == 'ô' || ch == 'Ô') {
					index = 217;
				}
				else if (ch == 'ö' || ch == 'Ö') {
					index = 218;
				}
				else if (ch == 'ó' || ch == 'Ó') {
					index = 219;
				}
				else if (ch == 'ř' || ch == 'Ř') {
					index = 220;
				}
				else if (ch == 'ś' || ch == 'Ś') {
					index = 221;
				}
				else if (ch == 'š' || ch == 'Š') {
					index = 222;
				}

				else if (ch == 'ť' || ch == 'Ť') {
					index = 223;
				}
				else if (ch == 'ù' || ch == 'Ù') {
					index = 224;
				}
				else if (ch == 'û' || ch == 'Û') {
					index = 225;
				}
				else if (ch == 'ū' || ch == 'Ū') {
					index = 226;
				}
				else if (ch == 'ú' || ch == 'Ú') {
					index = 227;
				}

				else if (ch == 'ü' || ch == 'Ü') {
					index = 228;
				}
				else if (ch == 'ů' || ch == 'Ů') {
					index = 229;
				}
				else if (ch == 'ý' || ch == 'Ý') {
					index = 230;
				}
				else if (ch == 'ż' || ch == 'Ż') {
					index = 231;
				}
				else if (ch == 'ž' || ch == 'Ž') {
					index = 232;
				}

				else if (ch == 'ź' || ch == 'Ź') {
					index = 233;
				}
				else if (ch == 'ß') {
					index = 234;
				}


			}
			
	else if (fontLayout.baseLayout) { //только заглавные

		// Both cases of each accented letter go to the 141–184 block.
		if (ch == 'à' || ch == 'À') {
			index = 141;
		}
		else if (ch == 'â' || ch == 'Â') {
			index = 142;
		}
		else if (ch == 'æ' || ch == 'Æ') {
			index = 143;
		}
		else if (ch == 'ä' || ch == 'Ä') {
			index = 144;
		}
		else if (ch == 'ą' || ch == 'Ą') {
			index = 145;
		}

		else if (ch == 'á' || ch == 'Á') {
			index = 146;
		}
		else if (ch == 'ç' || ch == 'Ç') {
			index = 147;
		}
		else if (ch == 'ć' || ch == 'Ć') {
			index = 148;
		}
		else if (ch == 'č' || ch == 'Č') {
			index = 149;
		}
		else if (ch == 'ď' || ch == 'Ď') {
			index = 150;
		}

		else if (ch == 'œ' || ch == 'Œ') {
			index = 151;
		}

		else if (ch == 'ē' || ch == 'Ē') {
			index = 152;
		}
		else if (ch == 'è' || ch == 'È') {
			index = 153;
		}
		else if (ch == 'ê' || ch == 'Ê') {
			index = 154;
		}
		else if (ch == 'ę' || ch == 'Ę') {
			index = 155;
		}
		else if (ch == 'é' || ch == 'É') {
			index = 156;
		}
		else if (ch == 'ě' || ch == 'Ě') {
			index = 157;
		}
		else if (ch == 'î' || ch == 'Î') {
			index = 158;
		}
		else if (ch == 'ï' || ch == 'Ï') {
			index = 159;
		}
		else if (ch == 'ì' || ch == 'Ì') {
			index = 160;
		}
		else if (ch == 'í' || ch == 'Í') {
			index = 161;
		}

		else if (ch == 'ł' || ch == 'Ł') {
			index = 162;
		}
		else if (ch == 'ń' || ch == 'Ń') {
			index = 163;
		}
		else if (ch == 'ň' || ch == 'Ň') {
			index = 164;
		}
		else if (ch == 'ñ' || ch == 'Ñ') {
			index = 165;
		}
		else if (ch == 'ò' || ch == 'Ò') {
			index = 166;
		}
		else if (ch == 'ô' || ch == 'Ô') {
			index = 167;
		}
		else if (ch == 'ö' || ch == 'Ö') {
			index = 168;
		}
		else if (ch == 'ó' || ch == 'Ó') {
			index = 169;
		}
		else if (ch == 'ř' || ch == 'Ř') {
			index = 170;
		}
		else if (ch == 'ś' || ch == 'Ś') {
			index = 171;
		}
		else if (ch == 'š' || ch == 'Š') {
			index = 172;
		}

		else if (ch == 'ť' || ch == 'Ť') {
			index = 173;
		}
		else if (ch == 'ù' || ch == 'Ù') {
			index = 174;
		}
		else if (ch == 'û' || ch == 'Û') {
			index = 175;
		}
		else if (ch == 'ū' || ch == 'Ū') {
			index = 176;
		}
		else if (ch == 'ú' || ch == 'Ú') {
			index = 177;
		}

		else if (ch == 'ü' || ch == 'Ü') {
			index = 178;
		}
		else if (ch == 'ů' || ch == 'Ů') {
			index = 179;
		}
		else if (ch == 'ý' || ch == 'Ý') {
			index = 180;
		}
		else if (ch == 'ż' || ch == 'Ż') {
			index = 181;
		}
		else if (ch == 'ž' || ch == 'Ž') {
			index = 182;
		}

		else if (ch == 'ź' || ch == 'Ź') {
			index = 183;
		}
		else if (ch == 'ß') {
			index = 184;
		}


	}

	else { //регистр как есть

		// Case decides the block: uppercase accented letters 141–183, ß 184, lowercase 191–234.
		if (ch == 'À') index = 141;
		else if (ch == 'Â') index = 142;
		else if (ch == 'Æ') index = 143;
		else if (ch == 'Ä') index = 144;
		else if (ch == 'Ą') index = 145;
		else if (ch == 'Á') index = 146;
		else if (ch == 'Ç') index = 147;
		else if (ch == 'Ć') index = 148;
		else if (ch == 'Č') index = 149;
		else if (ch == 'Ď') index = 150;
		else if (ch == 'Œ') index = 151;
		else if (ch == 'Ē') index = 152;
		else if (ch == 'È') index = 153;
		else if (ch == 'Ê') index = 154;
		else if (ch == 'Ę') index = 155;
		else if (ch == 'É') index = 156;
		else if (ch == 'Ě') index = 157;
		else if (ch == 'Î') index = 158;
		else if (ch == 'Ï') index = 159;
		else if (ch == 'Ì') index = 160;
		else if (ch == 'Í') index = 161;
		else if (ch == 'Ł') index = 162;
		else if (ch == 'Ń') index = 163;
		else if (ch == 'Ň') index = 164;
		else if (ch == 'Ñ') index = 165;
		else if (ch == 'Ò') index = 166;
		else if (ch == 'Ô') index = 167;
		else if (ch == 'Ö') index = 168;
		else if (ch == 'Ó') index = 169;
		else if (ch == 'Ř') index = 170;
		else if (ch == 'Ś') index = 171;
		else if (ch == 'Š') index = 172;
		else if (ch == 'Ť') index = 173;
		else if (ch == 'Ù') index = 174;
		else if (ch == 'Û') index = 175;
		else if (ch == 'Ū') index = 176;
		else if (ch == 'Ú') index = 177;
		else if (ch == 'Ü') index = 178;
		else if (ch == 'Ů') index = 179;
		else if (ch == 'Ý') index = 180;
		else if (ch == 'Ż') index = 181;
		else if (ch == 'Ž') index = 182;
		else if (ch == 'Ź') index = 183;
		else if (ch == 'ß') index = 184;
		else if (ch == 'à') index = 191;
		else if (ch == 'â') index = 192;
		else if (ch == 'æ') index = 193;
		else if (ch == 'ä') index = 194;
		else if (ch == 'ą') index = 195;
		else if (ch == 'á') index = 196;
		else if (ch == 'ç') index = 197;
		else if (ch == 'ć') index = 198;
		else if (ch == 'č') index = 199;
		else if (ch == 'ď') index = 200;
		else if (ch == 'œ') index = 201;
		else if (ch == 'ē') index = 202;
		else if (ch == 'è') index = 203;
		else if (ch == 'ê') index = 204;
		else if (ch == 'ę') index = 205;
		else if (ch == 'é') index = 206;
		else if (ch == 'ě') index = 207;
		else if (ch == 'î') index = 208;
		else if (ch == 'ï') index = 209;
		else if (ch == 'ì') index = 210;
		else if (ch == 'í') index = 211;
		else if (ch == 'ł') index = 212;
		else if (ch == 'ń') index = 213;
		else if (ch == 'ň') index = 214;
		else if (ch == 'ñ') index = 215;
		else if (ch == 'ò') index = 216;
		else if (ch == 'ô') index = 217;
		else if (ch == 'ö') index = 218;
		else if (ch == 'ó') index = 219;
		else if (ch == 'ř') index = 220;
		else if (ch == 'ś') index = 221;
		else if (ch == 'š') index = 222;
		else if (ch == 'ť') index = 223;
		else if (ch == 'ù') index = 224;
		else if (ch == 'û') index = 225;
		else if (ch == 'ū') index = 226;
		else if (ch == 'ú') index = 227;
		else if (ch == 'ü') index = 228;
		else if (ch == 'ů') index = 229;
		else if (ch == 'ý') index = 230;
		else if (ch == 'ż') index = 231;
		else if (ch == 'ž') index = 232;
		else if (ch == 'ź') index = 233;
		else if (ch == 'ß') index = 234;

	}

		return index;

	}
             
	/**
	 * Width of one character: an unmapped character uses the fallback's slot, and a slot with no
	 * frame is retried with the fallback's slot. The retry's result is returned as is, so it is -1
	 * if the fallback frame is null too.
	 */
	private static int charWidth(char ch, FontLayout fontLayout, boolean applySpacing) {
		int index;
		if ((index = FontLayout.charIndex(ch, fontLayout)) < 0)
			index = FontLayout.charIndex(fontLayout.fallbackChar, fontLayout);
        
		int width = glyphWidth(index, fontLayout, applySpacing);
        if (width == -1) {
        	new StringBuffer().append("Char '").append(ch).append("' does not contain in the font").toString();
            return FontLayout.glyphWidth( FontLayout.charIndex(fontLayout.fallbackChar, fontLayout), fontLayout, applySpacing );
        }
        return width;
	}
	
	/**
	 * Returns -1 for a null frame so charWidth can detect it; a slot past the end of frames throws
	 * instead.
	 */
	private static int glyphWidth(int glyphIndex, FontLayout fontLayout, boolean applySpacing) {
		if( fontLayout.font.frames[ glyphIndex ] != null ) {
			int width = fontLayout.font.frames[ glyphIndex ].width; 
			return ( applySpacing ) ? width + fontLayout.spacing : width;
		} else return -1;
	}

	private FontLayout() {}

	/**
	 * Example with glyph widths 5 and 6 and spacing 1: "AB" gives (5+1)+(6+1)=13, minus one
	 * trailing spacing = 12. An empty string gives 0.
	 */
	public final int measure(String s) {
	    int width = 0;
	    for (int i = 0; i < s.length(); i++) {
	        width += charWidth(s.charAt(i), this, true);
	    }
	    // The zero test keeps an empty string at 0 rather than minus the spacing.
	    return ( width != 0 ) ? width - spacing : width ;
	}

	/**
	 * Splits s into lines no wider than maxWidth, breaking at spaces, newlines, or just after '.',
	 * '-', '\' or '/'; a line holds at least one character even if that glyph alone is too wide.
	 */
	public final String[] wrap(String s, int maxWidth) {
	    // Null input returns null instead of an array.
	    if (s == null) return null;   
	    // Returned as is when no line is produced, so "" yields {""}.
	    String[] inVector = new String[1];
	    inVector[0] = s; 
	    Vector outVector = new Vector(); 
	    char[] text = s.toCharArray();
	    int outLines = 0, endIndex = 0, maxLineWidth = 0;
	         // Each pass emits one line starting at endIndex and leaves endIndex at the next
	         // line's first character.
	         while( endIndex < text.length ) {
	         	int startIndex = endIndex;
	         	int width = 0, lineWidth = 0, spaceIndex = -1, hyphenIndex = -1;
	         	// Adds glyphs until the total exceeds maxWidth; endIndex then points just past the
	         	// glyph that overflowed.
	         	while ( width <= maxWidth ) {
	         		lineWidth = width;
	         		// Only the final character of the whole text, not of each line, is measured
	         		// without trailing spacing.
	         		if ( endIndex != text.length - 1 ) {
	         			width += charWidth(text[endIndex], this, true);
	         		} else {
	         			width += charWidth(text[endIndex], this, false); 
	         		}
	             	// The last space seen is kept; a space wins over a later break character when
	             	// the line ends.
	             	if (text[endIndex] == ' ') {
	             		spaceIndex = endIndex;
	                 } else {
	                     // A break character stays on the current line, as the cut is made after
	                     // it.
	                     if ( ".-\\/".indexOf( text[endIndex] ) >= 0 )
	                     	hyphenIndex = endIndex;
	                     else if (text[endIndex] == '\n') {
	                    	 // A newline ends the line at once, even if width is left; it is
	                    	 // excluded and then skipped like a space.
	                    	 spaceIndex = endIndex;
	                    	 break;
	                     }
	                 }
	                 endIndex++;
	            	 // Reaching the end is treated as a space at text.length, so the rest becomes
	            	 // the last line; the skip after it pushes endIndex past the end and stops the
	            	 // outer loop.
	            	 if( endIndex >= text.length ) {
	                	 spaceIndex = endIndex;
	                	 lineWidth = width;
	                	 break;
	                 }
	         	}
	         	// Cut choice: at the last space, else after the last break character, else before
	         	// the glyph that overflowed, but never at startIndex. Example with every glyph 4
	         	// wide, spacing 1, maxWidth 14, "ab cd": a,b,space reach 15 > 14, so the cut falls
	         	// at the space, giving "ab" and then "cd".
	         	int lineEnd = ( spaceIndex >= 0 ) ? spaceIndex : ( hyphenIndex >= 0 ) ? hyphenIndex + 1 : Math.max( endIndex - 1, startIndex + 1 );
	            int lineLength = lineEnd - startIndex;
	            // Zero length occurs for consecutive newlines, e.g. "a\n\nb" gives "a", "", "b".
	            String lineStr = ( lineLength != 0 ) ? String.valueOf( text, startIndex, lineLength ) : "";
	            outVector.addElement( lineStr );
	            maxLineWidth = Math.max( maxLineWidth, lineWidth );
	            endIndex = startIndex + lineLength;
	            outLines++;
	            // Skips the space or newline the line was cut at, so it starts no line; a trailing
	            // newline therefore adds no empty last line.
	            if ( spaceIndex >= 0 ) endIndex++;
	        }                                                                          
	    // Copies the collected lines into an array in order.
	    if ( outLines > 0 ) {
	    	inVector = new String[outLines];   
	      	for ( int num = 0; num < outLines; num++ ) {
	      		inVector[ num ] = (String) ( outVector.elementAt( num ) );   
	      	}
	    }
	    return inVector;
    
	}//wrap

}
