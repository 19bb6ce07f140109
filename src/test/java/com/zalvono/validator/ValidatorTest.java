/*
 * Runs the fluent Validator checks group by group and asserts which error codes each chain
 * records, read back through the codes helper in field order. Calls on the field "ok" are meant to
 * pass, so each expected list names only the failing fields. A bracketed code is expected to get
 * its field name appended, while a code passed to a WithCode method is kept as given.
 */
package com.zalvono.validator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvono.error.Errors;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidatorTest {
  /**
   * The codes recorded on the validator, field by field in the order the fields were first used.
   */
  private static List<String> codes(Validator validator) {
    List<String> codes = new ArrayList<>();
    validator.done().fieldErrors.values().forEach(list -> list.forEach(error -> codes.add(error.code)));
    return codes;
  }

  @Test
  void recordsFailures() {
    assertFalse(new Validator().hasErrors());
    Validator validator = new Validator()
        .ensure(false, "age", "[tooYoung]")
        .ensure(true, "age", "[tooOld]")
        .ensureWithCode(false, "name", "custom", 5);
    assertTrue(validator.hasErrors());
    assertSame(validator.done(), validator.getErrors());
    assertEquals(List.of("[tooYoung]age", "custom"), codes(validator));
    assertArrayEquals(new Object[] {5}, validator.done().fieldErrors.get("name").get(0).parameters);
    // Two errors exist and the callback adds one more, so done with a callback is expected to
    // return the resulting count of 3.
    assertEquals(3, validator.done(errors -> errors.addFieldError("name", "added", null)));
  }

  @Test
  void stringChecks() {
    Validator validator = new Validator()
        .blank(" \t ", "ok").blank("x", "text")
        .notBlank(0, "ok").notBlank(" ", "name")
        .minLength("ab", 2, "ok").minLength(null, 2, "ok").minLength("a", 2, "name")
        .maxLength("abc", 3, "ok").maxLength(null, 3, "ok").maxLength("abcd", 3, "name")
        .notContaining("ab", new char[] {'<'}, "ok").notContaining("a<b", new char[] {'>', '<'}, "name")
        .notBlankWithCode("", "title", "required");
    // The "ok" calls cover the passing edges: whitespace counts as blank, the number 0 is not
    // blank, a length equal to the limit passes, and null passes both length checks.
    assertEquals(List.of("[notBlank]text", "[blank]name", "[tooShort]name", "[tooLong]name", "[contains]name", "required"),
        codes(validator));
  }

  @Test
  void email() {
    Validator validator = new Validator().email("user@example.com", "ok").email("user@", "bad").email(null, "none");
    // A null address is expected to fail the email check rather than be skipped.
    assertEquals(List.of("[notEmail]bad", "[notEmail]none"), codes(validator));
  }

  @Test
  void presenceChecks() {
    Validator validator = new Validator()
        .missing(null, "ok").missing("x", "a")
        .notMissing("x", "ok").notMissing(null, "b")
        .validObject("x", "ok").validObject(null, "c")
        .valid(true, "ok").valid(false, "d")
        .notDuplicate(null, "ok").notDuplicate("x", "e")
        .notDuplicate("x", (String found) -> null, "ok").notDuplicate(null, (String found) -> "y", "f")
        .notInUse(true, "ok").notInUse(false, "g")
        .notInactive(null, (String found) -> false, "ok").notInactive("x", found -> true, "ok")
        .notInactive("x", found -> false, "h");
    // notDuplicate with a function passes when the function returns null and fails when it returns
    // a value, even for a null input; notInactive skips a null input and otherwise fails when the
    // function returns false.
    assertEquals(List.of("[notMissing]a", "[missing]b", "[invalid]c", "[invalid]d", "[duplicate]e", "[duplicate]f",
        "[inUse]g", "[inactive]h"), codes(validator));
  }

  @Test
  void collectionChecks() {
    Validator validator = new Validator()
        .empty(List.of(), "ok").empty(List.of(1), "a")
        .notEmpty(List.of(1), "ok").notEmpty(null, "b")
        .emptyWithCode(null, "ok", "full", (Collection<String> list) -> {
          // Throwing here proves the message function is not called when the collection is null.
          throw new AssertionError("getMessage ran for an empty list");
        })
        .emptyWithCode(List.of("x", "y"), "c", "full", list -> String.join(",", list));
    assertEquals(List.of("[notEmpty]a", "[empty]b", "full"), codes(validator));
    // The message function's result becomes the single parameter of the recorded error.
    assertArrayEquals(new Object[] {"x,y"}, validator.done().fieldErrors.get("c").get(0).parameters);
  }

  @Test
  void urlChecks() throws Exception {
    Validator validator = new Validator()
        .validURL("https://example.com", "ok").validURL("not a url", "a")
        .validURL(new URI("http://example.com/x"), "ok").validURL(new URI("/relative"), "b")
        .validAbsoluteHttpURL((URI) null, "ok").validAbsoluteHttpURL(new URI("https://example.com"), "ok")
        .validAbsoluteHttpURL(new URI("/relative"), "c")
        .validAbsoluteHttpURL((URL) null, "ok")
        .validAbsoluteHttpURL(new URL("http://example.com"), "ok").validAbsoluteHttpURL(new URL("ftp://example.com"), "d");
    // A relative URI fails both checks, and the absolute HTTP check also rejects an ftp URL while
    // letting a null URI or URL pass.
    assertEquals(List.of("[invalidURL]a", "[invalidURL]b", "[invalidURL]c", "[invalidURL]d"), codes(validator));
  }

  @Test
  void validPattern() {
    Validator validator = new Validator()
        .validPattern("a+", "ok", e -> "never")
        .validPattern("(", "regex", e -> e.getDescription())
        .validPattern("[", "other", e -> null);
    assertEquals(List.of("[invalid]regex", "[invalid]other"), codes(validator));
    // The parameter is the pattern syntax error's description; a function returning null leaves an
    // empty parameter array.
    assertArrayEquals(new Object[] {"Unclosed group"}, validator.done().fieldErrors.get("regex").get(0).parameters);
    assertArrayEquals(new Object[0], validator.done().fieldErrors.get("other").get(0).parameters);
  }

  @Test
  void maxLengthJSON() {
    Validator validator = new Validator(new ObjectMapper()).maxLengthJSON("ab", 4, "ok").maxLengthJSON("ab", 3, "text");
    // Serialized as JSON, "ab" gains two quotes and is 4 characters long, so a limit of 4 passes
    // and 3 fails.
    assertEquals(List.of("[tooLong]text"), codes(validator));
    assertThrows(UnsupportedOperationException.class, () -> new Validator().maxLengthJSON("ab", 4, "text"));
  }

  @Test
  void conditionals() {
    List<String> ran = new ArrayList<>();
    new Validator()
        .ifTrue(true, v -> ran.add("ifTrue")).ifTrue(false, () -> ran.add("never"))
        .ifFalse(() -> false, v -> ran.add("ifFalse")).ifFalse(true, () -> ran.add("never"))
        .ifNoErrors(() -> ran.add("noErrors"))
        .valid(false, "a")
        .ifLastCheckHadError(() -> ran.add("hadError"))
        .ifLastCheckHadNoError(v -> ran.add("never"))
        .ifNoErrors(v -> ran.add("never"))
        .ifNoFieldErrors("a", () -> ran.add("never"))
        .ifNoFieldErrors("b", v -> ran.add("noFieldErrors"))
        .valid(true, "b")
        .ifLastCheckHadError(v -> ran.add("never"))
        .ifLastCheckHadNoError(() -> ran.add("hadNoError"));
    // Once "a" fails, the no-errors and no-field-errors-on-"a" callbacks are skipped, but "b" has
    // none before it is checked; the last-check callbacks follow only the most recent check.
    assertEquals(List.of("ifTrue", "ifFalse", "noErrors", "hadError", "noFieldErrors", "hadNoError"), ran);
  }

  @Test
  void forEach() {
    List<Integer> indexes = new ArrayList<>();
    // Indexes start at 0 whether or not the callback takes the validator, and a null collection
    // runs nothing.
    Validator validator = new Validator()
        .forEach(List.of("a", "", "c"), (Validator v, String entry, Integer i) -> v.notBlank(entry, "items[" + i + "]"))
        .forEach(List.of("x", "y", "z"), (String entry, Integer i) -> indexes.add(i))
        .forEach(null, (Validator v, Object entry, Integer i) -> v.valid(false, "never"));
    assertEquals(List.of("[blank]items[1]"), codes(validator));
    assertEquals(List.of(0, 1, 2), indexes);
  }

  @Test
  void composition() {
    Errors other = new Validator().valid(false, "a").notBlank("", "b").done();
    List<String> ran = new ArrayList<>();
    Validator validator = new Validator().holdMyBeer("beer");
    validator.validate(() -> validator.valid(false, "a"))
        .validate(v -> v.valid(true, "a"))
        .withErrors(other)
        .ifLastCheckHadError(() -> ran.add("lastCheck"));
    // The last check, valid(true, "a"), passed, and merging errors with withErrors is expected not
    // to change that, so the callback does not run.
    assertEquals(List.of(), ran);
    // Merged errors join the existing list for field "a" rather than replacing it.
    assertEquals(List.of("[invalid]a", "[invalid]a", "[blank]b"), codes(validator));
    assertTrue(new Validator().withErrors(other).hasErrors());
    // holdMyBeer stores a value that barkeep is expected to return when asked for its class.
    assertEquals("beer", validator.barkeep(String.class));
  }
}
