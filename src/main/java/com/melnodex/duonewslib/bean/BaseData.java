package com.melnodex.duonewslib.bean;

/**
 * Base of the list item data (news items and ads).
 */
public class BaseData {
}
