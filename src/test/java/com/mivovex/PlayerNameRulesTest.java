/*
 * Checks PlayerNameRules by example: names are trimmed and inner runs of spaces collapsed, one
 * letter and twenty-five letters are refused, punctuation and a generic name are rejected, and a
 * taken-name code is spotted anywhere in a server reply.
 */
package com.mivovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerNameRulesTest {
    @Test
    public void kingNameMustBeRealAndOfTwoToTwentyFourLetters() {
        assertTrue(PlayerNameRules.isValid("  صلاح   الدين "));
        assertEquals("صلاح الدين", PlayerNameRules.normalize("  صلاح   الدين "));
        assertFalse(PlayerNameRules.isValid("م"));
        assertFalse(PlayerNameRules.isValid("abcdefghijklmnopqrstuvwxy"));
        assertFalse(PlayerNameRules.isValid("king!"));
        assertEquals("اختر اسم ملك حقيقيًا بدل الاسم العام", PlayerNameRules.error("Ad_Min"));
        // Letters outside the Basic Multilingual Plane are accepted as a valid name.
        assertTrue(PlayerNameRules.isValid("𝓐𝓑"));
    }

    @Test
    public void takenNameIsKnownInAnyServerReply() {
        assertTrue(PlayerNameRules.isTakenError("error: nickname_taken"));
        // A null reply gives false rather than throwing.
        assertFalse(PlayerNameRules.isTakenError(null));
        assertFalse(PlayerNameRules.isTakenError("NETWORK"));
    }
}
