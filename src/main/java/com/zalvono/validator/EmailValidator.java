package com.zalvono.validator;

/**
 * A simple email validator.
 * <p>
 * A valid email is an <code>@</code>-separated string whose local part has no starting, ending nor consecutive
 * <code>.</code> and is at most 64 characters long, and whose domain part is either a dotted host name or a
 * dotted numeric address enclosed in <code>[</code> and <code>]</code>.
 */
public class EmailValidator {
  /**
   * Null is rejected with false instead of throwing.
   */
  public static boolean isValid(String input) {
    if (input == null) {
      return false;
    }

    boolean valid = false;
    String[] localDomain = input.split("@", -1);
    if (localDomain.length == 2) {
      valid = validateLocal(localDomain[0].toCharArray());
      if (valid) {
        valid = validateDomain(localDomain[1].toCharArray());
      }
    }

    return valid;
  }

  private static boolean validateDomain(char[] chars) {
    // expecting either: d+.d+
    //      or a d+.[d+.d+.d+.d+]
    if (chars.length == 0 || chars[0] == '-') return false;

    int previousDot = -1;
    int lastNonNumeric = -1;
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == '.') {
        if (i == previousDot + 1) {
          // two dots next to each other
          return false;
        } else if (i == previousDot - 1) {
          return false;
        }

        previousDot = i;
      } else {
        boolean valid = false;
        if (chars[i] == '-') {
          valid = true;
        }

        if (chars[i] >= '0' && chars[i] <= '9') {
          valid = true;
        } else if (chars[i] >= 'A' && chars[i] <= 'Z' ||
            chars[i] >= 'a' && chars[i] <= 'z') {
          valid = true;
          // Only letters mark the domain as a host name. '-' does not, so "1-2.3" still needs
          // brackets.
          lastNonNumeric = i;
        }

        if (!valid) {
          if (i != 0 || chars[i] != '[') {
            if (i != chars.length - 1 || chars[i] != ']') {
              return false;
            }
          }
        }
      }
    }

    if (previousDot == -1) {
      return false;
    }

    if (lastNonNumeric == -1 || chars[0] == '[' || chars[chars.length - 1] == ']') {
      // an all-numeric domain, or one with a bracket, must be enclosed in both brackets
      if (chars[0] != '[' || chars[chars.length - 1] != ']') {
        return false;
      }
    }


    return true;
  }

  /**
   * Rejects an empty local part, a leading or trailing dot, more than 64 chars and consecutive
   * dots.
   */
  private static boolean validateLocal(char[] chars) {
    if (chars.length == 0) {
      return false;
    }

    // dots are not last or first
    if (chars[0] == '.' || chars[chars.length - 1] == '.') {
      return false;
    }

    // size <= 64 octets
    if (chars.length > 64) {
      return false;
    }

    // do not allow consecutive .
    int previousDot = -1;
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == '.') {
        if (i == previousDot + 1) {
          // two dots next to each other
          return false;
        } else if (i == previousDot - 1) {
          return false;
        }

        previousDot = i;
      }
    }

    // Every other character is accepted.

    return true;
  }
}
