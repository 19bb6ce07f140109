/*
 * Checks EmailValidator.isValid against fixed addresses, expecting every one in the first list to
 * pass and every one in the second to fail.
 */
package com.zalvono.validator;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EmailValidatorTest {
  @Test
  void isValidRules() {
    // A 64-character local part is expected to pass, while 65 characters fails in the list below.
    for (String good : List.of("first.last@sub.example-one.com", "user@[1.2.3.4]", "a".repeat(64) + "@example.com")) {
      assertTrue(EmailValidator.isValid(good), good);
    }

    for (String bad : List.of("@example.com", ".user@example.com", "user.@example.com", "a..b@example.com",
        "a".repeat(65) + "@example.com", "user@-example.com", "user@example..com", "user@localhost",
        "user@exa_mple.com", "user@1.2.3.4", "no-at-sign", "a@b@example.com",
        "a@example.com@")) {
      assertFalse(EmailValidator.isValid(bad), bad);
    }
  }
}
