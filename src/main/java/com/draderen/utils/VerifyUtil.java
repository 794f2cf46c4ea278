/*
 * Validates user-entered fields; each verifier returns null when the value is acceptable, or
 * otherwise a DraderenString message naming the problem. Each first checks for null or
 * whitespace-only input, and most then match the value against a pattern below, compiled anew on
 * every call.
 */
package com.draderen.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyUtil {
	/**
	 * Used with matches(), so the whole value must be 5 to 30 ASCII letters or digits: "abc12"
	 * passes, while "ab_c1" fails on the underscore.
	 */
	protected static final String usernamePattern = "[0-9a-zA-Z]{5,30}";
	protected static final String passwordPattern = "[0-9a-zA-Z]{5,32}";
	protected static final String emailPattern = "^([\\w\\-])+(\\.[\\w\\-]+)*@([\\w\\-])+((\\.[\\w\\-]+)+)$";

	/**
	 * 验证用户名
	 * 
	 * @param username
	 * @return 当合法时返回null, 当不合法时返回原因.
	 */
	public static String verifyUsername(String username) {
		if (username == null || username.trim().equals("")) {
			return DraderenString.username_blank;
		}
		// The trim only serves the blank test, so "abc12 " is not blank but fails the pattern on
		// its trailing space.
		Pattern pattern = Pattern.compile(usernamePattern);
		Matcher matcher = pattern.matcher(username);
		if (matcher.matches()) {
			return null;
		}
		return DraderenString.username_format_incorrect;
	}

	/**
	 * 验证密码
	 * 
	 * @param password
	 * @return 当合法时返回null, 当不合法时返回原因.
	 */
	public static String verifyPassword(String password) {
		if (password == null || password.trim().equals("")) {
			return DraderenString.password_blank;
		}
		Pattern pattern = Pattern.compile(passwordPattern);
		Matcher matcher = pattern.matcher(password);
		if (matcher.matches()) {
			return null;
		}
		return DraderenString.password_format_incorrect;
	}

	/**
	 * 验证昵称
	 * 
	 * @param displayname
	 * @return 当合法时返回null, 当不合法时返回原因.
	 */
	public static String verifyDisplayName(String displayname) {
		// Any non-blank nickname is accepted, with no length or character rule.
		if (displayname == null || displayname.trim().equals("")) {
			return DraderenString.displayname_blank;
		}
		return null;
	}

	/**
	 * 验证邮箱
	 * 
	 * @param email
	 * @return 当合法时返回null, 当不合法时返回原因.
	 */
	public static String verifyEmail(String email) {
		if (email == null || email.trim().equals("")) {
			return DraderenString.email_blank;
		}
		Pattern pattern = Pattern.compile(emailPattern);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			return null;
		}
		return DraderenString.email_format_incorrect;
	}
	/**
	 * 验证login的用户名和邮箱
	 * @param login
	 * @return 当合法时返回null, 当不合法时返回原因.
	 */
	public static String verifyUsernameOrEmail(String login){
		if (login == null || login.trim().equals("")) {
			return null;
		}
		// The username rule is tried first, then the email rule; if neither fits, the username
		// format message comes back even for email-like input.
		Pattern pattern = Pattern.compile(usernamePattern);
		Matcher matcher = pattern.matcher(login);
		if(matcher.matches()){
			return null;
		}
		pattern = Pattern.compile(emailPattern);
		matcher = pattern.matcher(login);
		if(matcher.matches()){
			return null;
		}
		return DraderenString.username_format_incorrect;
	}
	
	/**
	 * 验证某字符串是否为空
	 * @param text
	 */
	public static boolean notEmpty(String text){
		// Whitespace-only text counts as empty, so " " gives false.
		if (text == null || text.trim().equals("")) {
			return false;
		}
		return true;
	}
	
	/**
	 * XML验证
	 */
	public static String xmlVerify(){
		return EncryptUtil.encryptVertify("YOUR_VERIFY_KEY");
	}
}
