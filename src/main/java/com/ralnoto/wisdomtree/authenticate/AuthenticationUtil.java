package com.ralnoto.wisdomtree.authenticate;

/**
 * Checks of the name typed in for authentication: a name holds only Chinese or English letters,
 * spaces and the middle dot of transcribed names; digits and other symbols are not allowed.
 */
public class AuthenticationUtil {

	private static final String NOT_ALLOWED = "[^\\p{L}\\s·]";

	/**
	 * 是否含有数字或特殊符号
	 */
	public static boolean HasDigit(String content) {
		return content != null && content.matches(".*" + NOT_ALLOWED + ".*");
	}

	/**
	 * 去掉数字和特殊符号
	 */
	public static String clearString(String content) {
		return content == null ? "" : content.replaceAll(NOT_ALLOWED, "");
	}
}
