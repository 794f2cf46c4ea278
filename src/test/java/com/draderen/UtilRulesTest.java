/*
 * Checks VerifyUtil's field rules and EncryptConfig's round trip. The @BeforeClass hook first
 * gives each DraderenString message a distinct text, because VerifyUtil answers with those fields
 * (null when the value passes), so each assert shows which rule fired. Usernames pass at 5 to 30
 * letters or digits, passwords fail on a space or past 32 characters, and EncryptConfig must
 * decrypt the shipped appKey and encrypt it back to the same text.
 */
package com.draderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draderen.utils.DraderenString;
import com.draderen.utils.EncryptConfig;
import com.draderen.utils.VerifyUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/** VerifyUtil's field checks and EncryptConfig (the run config's encrypted values). */
public class UtilRulesTest {

    @BeforeClass
    public static void texts() {
        // filled from the string resources at init; named here to tell the answers apart
        DraderenString.username_blank = "username blank";
        DraderenString.username_format_incorrect = "username format";
        DraderenString.password_blank = "password blank";
        DraderenString.password_format_incorrect = "password format";
        DraderenString.email_blank = "email blank";
        DraderenString.email_format_incorrect = "email format";
    }

    @Test
    public void usernameAndPasswordTakeFiveToThirtyOrThirtyTwoLettersOrDigits() {
        // Whitespace only counts as blank, not as a format error.
        assertEquals("username blank", VerifyUtil.verifyUsername("   "));
        // "abcd" has four characters, one under the minimum of five; "ab_12" fails on the
        // underscore; 31 letters is one over 30.
        assertEquals("username format", VerifyUtil.verifyUsername("abcd"));
        assertEquals("username format", VerifyUtil.verifyUsername("ab_12"));
        assertEquals("username format", VerifyUtil.verifyUsername(repeat('a', 31)));
        // "Abc12" sits exactly at the five-character minimum and mixes case, and still passes.
        assertNull(VerifyUtil.verifyUsername("Abc12"));
        // A null password gives the blank message rather than throwing.
        assertEquals("password blank", VerifyUtil.verifyPassword(null));
        assertEquals("password format", VerifyUtil.verifyPassword("pass word"));
        // 33 characters fails while 32 passes, so 32 is the password maximum.
        assertEquals("password format", VerifyUtil.verifyPassword(repeat('p', 33)));
        assertNull(VerifyUtil.verifyPassword(repeat('p', 32)));
    }

    @Test
    public void emailNeedsANameAndADottedDomain() {
        assertEquals("email blank", VerifyUtil.verifyEmail(""));
        // "localhost" has no dot, so a domain without one is rejected; an empty name before @ is
        // rejected too.
        assertEquals("email format", VerifyUtil.verifyEmail("player@localhost"));
        assertEquals("email format", VerifyUtil.verifyEmail("@draderen.com"));
        // Dots and hyphens in the name and a multi-level domain are accepted.
        assertNull(VerifyUtil.verifyEmail("first.player-1@mail.draderen.co"));
    }

    @Test
    public void encryptAndDecryptMatchTheShippedConfig() {
        // appKey of src/main/assets/DraderenSDK.xml
        String shipped = "ub/Ct1pbHgCImvWWoV6VxAE9s7KqQly46QphV8WVwXI=";
        assertEquals("draderen-demo-appkey", EncryptConfig.decrypt(shipped));
        // encrypt's output is trimmed before comparing, so whitespace around the encoded text does
        // not fail the match.
        assertEquals(shipped, EncryptConfig.encrypt("draderen-demo-appkey").trim());
        // A round trip on other text checks that decrypt undoes encrypt beyond the one shipped
        // value.
        assertEquals("any text", EncryptConfig.decrypt(EncryptConfig.encrypt("any text")));
    }

    private static String repeat(char c, int n) {
        // A new char array is all '\0', so replacing them yields n copies of c; for example,
        // repeat('a', 31) gives 31 letters.
        return new String(new char[n]).replace('\0', c);
    }
}
