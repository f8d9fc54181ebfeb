/*
 * Plain unit tests, with no Android runtime, that pin the inputs the email, new-password, sign-in
 * password and name validators accept and reject.
 */
package com.meldabex.insights.account.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the account forms check while the user types. */
public class ValidatorsTest {

    @Test
    public void anEmailNeedsANameADomainAndATopLevelDomain() {
        EmailValidator email = new EmailValidator();
        assertTrue(email.isValid("reader@example.com"));
        // Leading and trailing spaces, a plus sign, a dot in the name and a multi-part domain are
        // all accepted.
        assertTrue(email.isValid(" first.last+news@mail.example.co "));
        assertFalse(email.isValid("reader@example"));
        assertFalse(email.isValid("reader.example.com"));
        assertFalse(email.isValid("rea der@example.com"));
        // A one-letter top-level domain is rejected.
        assertFalse(email.isValid("reader@example.c"));
        assertFalse(email.isValid(""));
        // A null input returns false instead of throwing.
        assertFalse(email.isValid(null));
    }

    @Test
    public void aNewPasswordNeeds8To15CharactersWithALetterAndADigit() {
        CreatePasswordValidator password = new CreatePasswordValidator();
        assertTrue(password.isValid("Passw0rd"));
        // Fifteen characters is the longest valid password. The next two lines reject seven and
        // sixteen characters.
        assertTrue(password.isValid("Passw0rdPassw0r"));
        assertFalse(password.isValid("Passw0r"));
        assertFalse(password.isValid("Passw0rdPassw0rd"));
        // Letters alone or digits alone fail; a valid password needs both.
        assertFalse(password.isValid("Password"));
        assertFalse(password.isValid("12345678"));
    }

    @Test
    public void signInAndNamesOnlyNeedSomeText() {
        assertTrue(new PasswordValidator().isValid("x"));
        assertFalse(new PasswordValidator().isValid(""));
        assertTrue(new NameValidator().isValid("Riley"));
        // A name made only of spaces counts as empty.
        assertFalse(new NameValidator().isValid("   "));
    }
}
