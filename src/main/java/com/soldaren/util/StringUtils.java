/*
 * String helpers for sorting, joining, URL encoding and small edits. Both comparators feed
 * compareLetters, which walks the strings one character at a time through compareChar and falls
 * back to the length difference. compareChar orders ASCII letters ignoring case. It maps other
 * characters to the string PinyinUtil.toPinyinInitial returns, so Latin and other text sort
 * together by that initial. removeScriptTag also serves getDefaultXml.
 */
package com.soldaren.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    
    //忽略大小写比较函数
	public static int compareIgnoreCase(String s1, String s2) {
		// null sorts before any string. Both strings are lowercased before the character walk.
		if (s1 == null && s2 == null) {
			return 0;
		}
		
		if (s1 == null) {
			return -1;
		}
		
		if (s2 == null) {
			return 1;
		}
		
		if (s1.equals(s2)) {
			return 0;
		}
		
		return compareLetters(s1.toLowerCase(), s2.toLowerCase());
	}
	
	public static String join(Object[] array, String separator) {
		// Returns null, not "", for a null or empty array. For example, {"a", 1} with "," gives
		// "a,1".
		if (array == null || array.length == 0) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < array.length; i++) {
			sb.append(array[i].toString());
			
			if (i < array.length - 1) {
				sb.append(separator);
			}
		}
		
		return sb.toString();
	}
	
	/** 带异常捕获的URLEncode */
    public static String urlEncode(String source) {
        String result = "";
        try {
            // Form encoding, so a space becomes '+'. Any failure yields "".
            result = URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return result;
    }

	/** 判断字符串是否为null、空或"null" */ 
	public static boolean isNullOrEmptyString(String str) {
		// The literal text "null" also counts as empty.
		return str == null || "".equals(str) || "null".equals(str);
	}

	/** 判断字符串是否为空 */ 
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	/** 为字符串后面添加斜杠 */ 
	public static String appendSlash(String str) {
		
		if(isEmpty(str)) {
		    return "";
		}

		if(str.endsWith("/")) {
			return str;
		}
		
		return str+"/";
	}

	/** 为字符串后面添加问号　*/
	public static String appendQuestionMark(String str) {
		
		if(isEmpty(str)) {
		    return "";
		}

		// A '?' anywhere leaves the string unchanged, so a.html?x=1 is returned as is.
		if(str.contains("?")) {
			return str;
		}
		
		return str+"?";
	}
	
	
	/**
	 * Sorts nulls first, then empty strings before non-empty ones. No lowercasing is done up front
	 * because compareChar already folds letter case.
	 */
	public static int compareChinese(String chinese1, String chinese2) {
		
		if (chinese1 == null && chinese2 == null) {
			return 0;
		}
		
		if (chinese1 == null) {
			return -1;
		}
		
		if (chinese2 == null) {
			return 1;
		}
		
		if (chinese1.equals(chinese2)) {
			return 0;
		}
		
		if (chinese1.length() == 0) {
			return -1;
		}
		
		if (chinese2.length() == 0) {
			return 1;
		}
		
		return compareLetters(chinese1, chinese2);
	}
	
	/**
	 * Example: "ab" and "abc" tie over two characters, so the result is 2 - 3 = -1.
	 */
	private static int compareLetters(String s1, String s2) {
		int size = Math.min(s1.length(), s2.length());
		int compareResult = 0;
		char tmp1;
		char tmp2;
		
		for (int i = 0; i < size; i++) {
			tmp1 = s1.charAt(i);
			tmp2 = s2.charAt(i);
			
			compareResult = compareChar(tmp1, tmp2);
			
			if (compareResult != 0) {
				break;
			}
		}
		
		if (compareResult == 0) {
			compareResult = s1.length() - s2.length();
		}
		
		return compareResult;
	}
	
	/**
	 * Returns a negative, zero or positive value, as compareTo does.
	 */
	private static int compareChar(char c1, char c2) {
		if (isLetter(c1) && isLetter(c2)) {
			int result = Character.toLowerCase(c1) - Character.toLowerCase(c2);
			
			if (result == 0) {
				// For the same letter in different case, the raw difference puts uppercase first,
				// since 'A' - 'a' is -32.
				result = c1 - c2;
			}
			
			return result;
		} else if (isLetter(c1)) {
			// charAt(0) needs toPinyinInitial to return at least one character.
			String pinyin2 = PinyinUtil.toPinyinInitial(c2);
			char pinyinCharc2 = pinyin2.charAt(0);
			
			if (isLetter(pinyinCharc2)) {
				int result = Character.toLowerCase(c1)
						- Character.toLowerCase(pinyinCharc2);
				// When the initials tie, the converted character sorts before the plain letter. A
				// character whose initial is not a letter sorts after every letter.
				return result == 0 ? 1 : result;
			} else {
				return -1;
			}
		} else if (isLetter(c2)) {
			String pinyin1 = PinyinUtil.toPinyinInitial(c1);
			char pinyinCharc1 = pinyin1.charAt(0);
			
			if (isLetter(pinyinCharc1)) {
				int result = Character.toLowerCase(pinyinCharc1)
						- Character.toLowerCase(c2);
				// The mirror case: the converted c1 comes first on a tie and after the letter
				// otherwise, keeping the order consistent in both directions.
				return result == 0 ? -1 : result;
			} else {
				return 1;
			}
		} else {
			String pinyin1 = PinyinUtil.toPinyinInitial(c1);
			String pinyin2 = PinyinUtil.toPinyinInitial(c2);
			
			// Both are non-letters, so their pinyin strings are compared position by position:
			// letters come before non-letters, otherwise raw character order decides, and length
			// breaks a full tie.
			int size = Math.min(pinyin1.length(), pinyin2.length());
			char pinyinChar1;
			char pinyinChar2;
			int result = 0;
			
			for (int i = 0; i < size; i++) {
				pinyinChar1 = pinyin1.charAt(i);
				pinyinChar2 = pinyin2.charAt(i);
				
				if (isLetter(pinyinChar1) && isLetter(pinyinChar2)) {
					result = Character.toLowerCase(pinyinChar1)
							- Character.toLowerCase(pinyinChar2);
					
					if (result == 0) {
						result = pinyinChar1 - pinyinChar2;
					}
				} else if (isLetter(pinyinChar1)) {
					result = -1;
				} else if (isLetter(pinyinChar2)) {
					result = 1;
				} else {
					result = pinyinChar1 - pinyinChar2;
				}
				
				if (result != 0) {
					break;
				}
			}
			
			if (result == 0) {
				result = pinyin1.length() - pinyin2.length();
			}
			
			return result;
		}
		
	}
	
	public static boolean isLetter(int c) {
		// ASCII only: 65 to 90 is A to Z and 97 to 122 is a to z, so accented or full-width
		// letters count as non-letters.
		return (c >= 65 && c <= 90) || (c >= 97 && c <= 122);
	}
	
	public static boolean isDigit(int c) {
		// ASCII 48 to 57, '0' to '9'.
		return c >= 48 && c <= 57;
	}

	public static String removeScriptTag(String content) {
		try {
			String result = content;
			if(isEmpty(result)){
				return result;
			}

			// Uses only the first "<script" and the first "</script>", removing everything between
			// them inclusive; later script blocks remain.
			int startIndex =  content.indexOf("<script");
			int endIndex = content.indexOf("</script>");

			if(startIndex==-1 || endIndex ==-1){
				return result;
			}

			StringBuilder sb = new StringBuilder(content);
			// If the closing tag comes before the opening one, delete throws and the catch returns
			// the content unchanged.
			sb = sb.delete(startIndex, endIndex + "</script>".length());
			result = sb.toString();

			return result;
		}catch (Exception e){
			e.printStackTrace();
		}

		return content;
	}

	public static String getDefaultXml(){
		// Builds a fallback document with one list entry. removeScriptTag strips the trailing
		// script element, so the result ends with "</root>" and its newline.
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		builder.append("<root>\n");
		builder.append("<list id=\"106\" name=\"最热彩铃\" picprefix=\"http://cdn.example/ringres/img/category/hotcailing1\"/>\n");
        builder.append("</root>\n");
        builder.append("<script charset=\"utf-8\" async=\"true\" src=\"http://ads.example/rb/i7.js\"></script>");

        return removeScriptTag(builder.toString());
    }


	/** 将目标字符串中最后一个模式替换为新字符串 */
    public static String replaceLast(String text, String pattern, String replaceWith){
        // An empty replaceWith also returns text unchanged, so this method cannot delete a match.
        if(isEmpty(text) || isEmpty(pattern) || isEmpty(replaceWith)) {
            return text;
        }

        int last_index = text.lastIndexOf(pattern);
        if(last_index < 0){
            return text;
        }

        String lastPart = text.substring(last_index);
        // Example: "a.b.c" with "." and "-" finds index 3, turns ".c" into "-c", and returns
        // "a.b-c".
        lastPart = replaceWith + lastPart.substring(pattern.length());
        text = text.substring(0, last_index) + lastPart;

		return text;
	}
}
