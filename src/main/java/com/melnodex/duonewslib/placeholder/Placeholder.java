package com.melnodex.duonewslib.placeholder;

/**
 * Has no fields or methods; the type itself holds nothing.
 */
public class Placeholder {
}
