package com.zalvono.validator;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvono.error.Errors;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Validation helper. Make short lived instances of this (on a request by request basis) and don't share it across threads.
 */
public class Validator {
  /**
   * Collects every failed check. done() and getErrors() return this same instance, so checks run
   * later still change what the caller holds.
   */
  private final Errors errors = new Errors();

  private final ObjectMapper objectMapper;

  /**
   * Any object carried along the chain by holdMyBeer and read back by barkeep. No check reads or
   * changes it.
   */
  private Object beer;

  /**
   * Rewritten by every ensureWithCode call, pass or fail, so it reflects only the most recent
   * check, not the whole chain.
   */
  private boolean lastCheckHadError = false;

  /**
   * Create validator with no object mapper (certain checks like {@link #maxLengthJSON(Object, int, String, Object...)} will not work.
   */
  public Validator() {
    // Without a mapper, maxLengthJSON and maxLengthJSONWithCode throw
    // UnsupportedOperationException. Every other check works.
    this(null);
  }

  /**
   * Initialize validator with an object mapper.
   *
   * @param objectMapper the provided object mapper.
   */
  public Validator(ObjectMapper objectMapper) {
    this.objectMapper = objectMapper;
  }

  /**
   * Drink the beer.
   *
   * @param type type to cast as
   * @param <T> The type.
   * @return the beer {@code holdMyBeer(T)}
   */
  public <T> T barkeep(Class<T> type) {
    // Class.cast returns null for a null beer and throws ClassCastException when the held object
    // is not a T.
    return type.cast(this.beer);
  }

  /**
   * Drink the beer.
   *
   * @return the beer {@code holdMyBeer(T)}
   */
  public Object barkeep() {
    return this.beer;
  }

  /**
   * Verify that the given string is null, empty or whitespace.
   *
   * @param value      The value to check.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator blank(String value, String field, Object... parameters) {
    // Default codes are a bracketed name plus the field: field "user.name" gives
    // "[notBlank]user.name".
    return blankWithCode(value, field, "[notBlank]" + field, parameters);
  }

  /**
   * Verify that the given string is null, empty or whitespace.
   *
   * @param value      The value to check.
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator blankWithCode(String value, String field, String code, Object... parameters) {
    // trim strips every char up to U+0020, so " \t " counts as blank and passes. Any visible text
    // records the error.
    return ensureWithCode(value == null || value.trim().length() == 0, field, code, parameters);
  }

  /**
   * Return the errors for this validator.
   *
   * @return the errors. Not null.
   */
  public Errors done() {
    return errors;
  }

  /**
   * Complete the validation and do something with the errors.
   *
   * @param function The function that takes the errors and answers what to do next.
   * @return the error count. Zero that validation succeeds. Otherwise, validations errors.
   */
  public int done(Consumer<Errors> function) {
    // The consumer runs before the count is taken, so errors it adds are included in the returned
    // number.
    function.accept(errors);

    return errors.size();
  }

  /**
   * Verify that the given string is a proper email address.
   *
   * @param value      The value to check.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator email(String value, String field, Object... parameters) {
    return emailWithCode(value, field, "[notEmail]" + field, parameters);
  }

  /**
   * Verify that the given string is a proper email address.
   *
   * @param value      The value to check.
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator emailWithCode(String value, String field, String code, Object... parameters) {
    // Unlike most checks here, a null value fails, because EmailValidator.isValid returns false
    // for null.
    return ensureWithCode(EmailValidator.isValid(value), field, code, parameters);
  }

  /**
   * Verify that the list is null or empty.
   *
   * @param list       The collection (list) to check.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator empty(Collection<?> list, String field, Object... parameters) {
    return emptyWithCode(list, field, "[notEmpty]" + field, parameters);
  }

  /**
   * Verify that the list is null or empty.
   *
   * @param list       The list of objects to check.
   * @param field      the field.
   * @param code       Not used; the error code is derived from the field.
   * @param getMessage Function to get the message parameters.
   * @return the validator
   */
  public <T> Validator empty(Collection<T> list, String field, String code, Function<Collection<T>, String> getMessage) {
    return emptyWithCode(list, field, "[notEmpty]" + field, getMessage);
  }

  /**
   * Verify that the list is null or empty.
   *
   * @param list       The collection (list) to check.
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator emptyWithCode(Collection<?> list, String field, String code, Object... parameters) {
    return ensureWithCode(list == null || list.isEmpty(), field, code, parameters);
  }

  /**
   * Verify that the list is null or empty.
   *
   * @param list       The list of objects to check.
   * @param field      the field.
   * @param code       The error code.
   * @param getMessage Function to get the message parameters.
   * @return the validator
   */
  public <T> Validator emptyWithCode(Collection<T> list, String field, String code, Function<Collection<T>, String> getMessage) {
    // getMessage runs only for a non-empty list, which is when the check fails, so it never
    // receives null or an empty list.
    boolean isEmpty = list == null || list.isEmpty();
    if (isEmpty) {
      // A passing check records nothing, so no message parameters are built.
      return ensureWithCode(isEmpty, field, code);
    }

    return ensureWithCode(isEmpty, field, code, getMessage.apply(list));
  }

  /**
   * Ensure a test condition passes. If not, create a error message using the field name and the code prefix
   * and complete the message with the provided number of parameters.
   *
   * @param test       The test condition to check.
   * @param field      the field.
   * @param message    Message prefix.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator ensure(boolean test, String field, String message, Object... parameters) {
    // The message is a code prefix: ensure(ok, "age", "[tooYoung]") records the code
    // "[tooYoung]age".
    return ensureWithCode(test, field, message + field, parameters);
  }

  /**
   * Ensure a test condition passes. If not, add a field error with the given code.
   *
   * @param test The test condition to check.
   * @return the validator to chain.
   */
  public Validator ensureWithCode(boolean test, String field, String code, Object... parameters) {
    if (!test) {
      lastCheckHadError = true;
      // No message text is passed, only the field, code and parameters.
      errors.addFieldError(field, code, null, parameters);
    } else {
      // Clearing the flag on success is required; otherwise an earlier failure would still trigger
      // ifLastCheckHadError.
      lastCheckHadError = false;
    }

    return this;
  }

  /**
   * Loop through the list, calling the setup consumer.
   *
   * @param iterable The list of entries to loop over.
   * @param setup    Do setup when building up the errors object.
   * @return This validator.
   */
  public <T> Validator forEach(Iterable<T> iterable, TriConsumer<Validator, T, Integer> setup) {
    // A null iterable is treated like an empty one.
    if (iterable == null) {
      return this;
    }

    int i = 0;
    for (T entry : iterable) {
      // The setup receives this validator, so the checks it runs add to the same errors and update
      // the last-check flag. i++ passes the index before incrementing: 0, 1, 2, ...
      setup.consume(this, entry, i++);
    }

    return this;
  }

  /**
   * Loop through the list, calling the setup consumer.
   *
   * @param iterable The list of entries to loop over.
   * @param setup    Do setup when building up the errors object.
   * @return This validator.
   */
  public <T> Validator forEach(Iterable<T> iterable, BiConsumer<T, Integer> setup) {
    if (iterable == null) {
      return this;
    }

    int i = 0;
    for (T entry : iterable) {
      // This setup does not receive the validator, so it must capture one to record errors.
      setup.accept(entry, i++);
    }

    return this;
  }

  /**
   * Get the errors on this validator.
   *
   * @return the errors.
   */
  public Errors getErrors() {
    return errors;
  }

  /**
   * @return true if there are errors on this validator.
   */
  public boolean hasErrors() {
    return errors.size() != 0;
  }

  /**
   * Bring a beer in.
   *
   * @param beer A beer.
   * @return this.
   */
  public Validator holdMyBeer(Object beer) {
    // Replaces any earlier beer; only one object is held at a time.
    this.beer = beer;

    return this;
  }

  /**
   * If false, then run the provided function. Useful for collecting errors into a single validator
   * when there are several independent checks.
   *
   * @param test     the test to check.
   * @param function the function to call.
   * @return this.
   */
  public Validator ifFalse(BooleanSupplier test, Consumer<Validator> function) {
    // The supplier is evaluated only when this call runs, so the condition can depend on errors
    // recorded earlier in the chain.
    if (!test.getAsBoolean()) {
      function.accept(this);
    }

    return this;
  }

  /**
   * If false, then run the provided function. Useful for collecting errors into a single validator
   * when there are several independent checks.
   *
   * @param test     the test to check.
   * @param function the function to call.
   * @return this.
   */
  public Validator ifFalse(boolean test, Consumer<Validator> function) {
    if (!test) {
      function.accept(this);
    }

    return this;
  }

  /**
   * If false, then run the provided runnable. Useful for collecting side effects
   * when there are several independent checks.
   *
   * @param test     the test to check.
   * @param runnable the function to call if false.
   * @return this.
   */
  public Validator ifFalse(boolean test, Runnable runnable) {
    if (!test) {
      runnable.run();
    }

    return this;
  }

  /**
   * If the last check (all the ensures, missing, valid, etc) had an error, then run the function.
   *
   * @param function the function to run.
   * @return this.
   */
  public Validator ifLastCheckHadError(Consumer<Validator> function) {
    // Only the check immediately before this call counts. The branch helpers such as ifTrue and
    // forEach do not change the flag themselves, only the checks they run.
    if (lastCheckHadError) {
      function.accept(this);
    }

    return this;
  }

  /**
   * If the last check had an error, run the runnable.
   *
   * @param runnable The runnable.
   * @return this.
   */
  public Validator ifLastCheckHadError(Runnable runnable) {
    if (lastCheckHadError) {
      runnable.run();
    }

    return this;
  }

  /**
   * If the last check (all the ensures, missing, valid, etc) did not have an error, then run the function.
   *
   * @param function the function to run.
   * @return this.
   */
  public Validator ifLastCheckHadNoError(Consumer<Validator> function) {
    // Also runs before any check has been made, because the flag starts false.
    if (!lastCheckHadError) {
      function.accept(this);
    }

    return this;
  }

  /**
   * If the last check did not have an error, run the runnable.
   *
   * @param runnable The runnable.
   * @return this.
   */
  public Validator ifLastCheckHadNoError(Runnable runnable) {
    if (!lastCheckHadError) {
      runnable.run();
    }

    return this;
  }

  /**
   * Runs the provided function if there are no errors.
   *
   * @param function the function to execute.
   * @return this.
   */
  public Validator ifNoErrors(Consumer<Validator> function) {
    // Considers every error recorded so far, including those merged in by withErrors.
    if (errors.empty()) {
      function.accept(this);
    }

    return this;
  }

  /**
   * Runs the provided function if there are no errors.
   *
   * @param runnable the function to execute.
   * @return this.
   */
  public Validator ifNoErrors(Runnable runnable) {
    if (errors.empty()) {
      runnable.run();
    }

    return this;
  }

  /**
   * Runs the provided function if there are no field level errors for the given field.
   *
   * @param field    The field
   * @param function the function to run.
   * @return this.
   */
  public Validator ifNoFieldErrors(String field, Consumer<Validator> function) {
    // Runs when fieldErrors has no entry for this field. Errors recorded under other fields do not
    // block it.
    if (errors.fieldErrors.get(field) == null) {
      function.accept(this);
    }

    return this;
  }

  /**
   * Runs the provided runnable if there are no field level errors for the given field.
   *
   * @param field    The field
   * @param runnable the runnable to run.
   * @return this.
   */
  public Validator ifNoFieldErrors(String field, Runnable runnable) {
    if (errors.fieldErrors.get(field) == null) {
      runnable.run();
    }

    return this;
  }

  /**
   * If true, then run the provided function. Useful for collecting errors into a single validator
   * when there are several independent checks.
   *
   * @param test     the test to check.
   * @param function the function to call.
   * @return this.
   */
  public Validator ifTrue(BooleanSupplier test, Consumer<Validator> function) {
    if (test.getAsBoolean()) {
      function.accept(this);
    }

    return this;
  }

  /**
   * If true, then run the provided function. Useful for collecting errors into a single validator
   * when there are several independent checks.
   *
   * @param test     the test to check.
   * @param function the function to call.
   * @return this.
   */
  public Validator ifTrue(boolean test, Consumer<Validator> function) {
    if (test) {
      function.accept(this);
    }

    return this;
  }

  /**
   * If true, then run the provided runnable. Useful for collecting side effects
   * when there are several independent checks.
   *
   * @param test     the test to check.
   * @param runnable the function to call if true.
   * @return this.
   */
  public Validator ifTrue(boolean test, Runnable runnable) {
    if (test) {
      runnable.run();
    }

    return this;
  }

  /**
   * Ensure the input property is below the given max length.
   *
   * @param value      The value to check.
   * @param max        The maximum length.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator maxLength(String value, int max, String field, Object... parameters) {
    return maxLengthWithCode(value, max, field, "[tooLong]" + field, parameters);
  }

  /**
   * Ensure the JSON form of the input is below the given max length.
   *
   * @param value      The value to check.
   * @param max        The maximum length.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator maxLengthJSON(Object value, int max, String field, Object... parameters) {
    return maxLengthJSONWithCode(value, max, field, "[tooLong]" + field, parameters);
  }

  /**
   * Ensure the JSON form of the input is below the given max length.
   *
   * @param value      The value to check.
   * @param max        The maximum length.
   * @param field      The field
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator maxLengthJSONWithCode(Object value, int max, String field, String code, Object... parameters) {
    // Checked before serializing, so a missing mapper fails with a clear message instead of a
    // NullPointerException.
    if (objectMapper == null) {
      throw new UnsupportedOperationException("Unsupported without an objectMapper. Provide the objectMapper on the constructor.");
    }

    String string;
    try {
      // The limit applies to the JSON text, not the object. The String "ab" serializes to
      // "\"ab\"", 4 chars, and null serializes to "null", also 4.
      string = objectMapper.writeValueAsString(value);
    } catch (JsonProcessingException e) {
      // A serialization failure is rethrown unchecked rather than recorded as a validation error.
      throw new RuntimeException(e);
    }
    return maxLengthWithCode(string, max, field, code, parameters);
  }

  /**
   * Ensure the input property is below the given max length.
   *
   * @param value      The value to check.
   * @param max        The maximum length.
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator maxLengthWithCode(String value, int max, String field, String code, Object... parameters) {
    // Null passes, so pair this with notMissing when the value is required. length() counts UTF-16
    // units and max is inclusive: max 3 accepts "abc" and rejects "abcd".
    return ensureWithCode(value == null || value.length() <= max, field, code, parameters);
  }

  /**
   * Ensure the input property is above the given min length.
   *
   * @param value      The value to check.
   * @param min        The minimum length.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator minLength(String value, int min, String field, Object... parameters) {
    return minLengthWithCode(value, min, field, "[tooShort]" + field, parameters);
  }

  /**
   * Ensure the input property is above the given min length.
   *
   * @param value      The value to check.
   * @param min        The minimum length.
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator minLengthWithCode(String value, int min, String field, String code, Object... parameters) {
    // Null passes here too, but "" fails any min above 0. Min 2 rejects "a" and accepts "ab".
    return ensureWithCode(value == null || value.length() >= min, field, code, parameters);
  }

  /**
   * Verify that the given property was not present in the request.
   *
   * @param instance   The request that contains the request body with the property to check.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator missing(Object instance, String field, Object... parameters) {
    return missingWithCode(instance, field, "[notMissing]" + field, parameters);
  }

  /**
   * Verify that the given property was not present in the request.
   *
   * @param instance   The request that contains the request body with the property to check.
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator missingWithCode(Object instance, String field, String code, Object... parameters) {
    // Inverse of notMissing: the check fails when the instance is present.
    return ensureWithCode(instance == null, field, code, parameters);
  }

  /**
   * Ensure the input property is present and not blank.
   *
   * @param value      The value to check.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notBlank(Object value, String field, Object... parameters) {
    return notBlankWithCode(value, field, "[blank]" + field, parameters);
  }

  /**
   * Ensure the input property is present and not blank.
   *
   * @param value      The value to check.
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notBlankWithCode(Object value, String field, String code, Object... parameters) {
    // Works on any object through toString, so a number such as 0 is not blank.
    return ensureWithCode(value != null && value.toString().trim().length() > 0, field, code, parameters);
  }

  /**
   * Ensure that the input value does not contains any of the given characters.
   *
   * @param value      The value to check.
   * @param characters The characters not to be present
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notContaining(String value, char[] characters, String field, Object... parameters) {
    return notContainingWithCode(value, characters, field, "[contains]" + field, parameters);
  }

  /**
   * Ensure that the input value does not contains any of the given characters.
   *
   * @param value      The value to check.
   * @param characters The characters not to be present
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notContainingWithCode(String value, char[] characters, String field, String code, Object... parameters) {
    BooleanSupplier test = () -> {
      for (char character : characters) {
        if (value.indexOf(character) != -1) {
          return false;
        }
      }

      return true;
    };

    // The || short-circuits, so the supplier only runs for a non-null value and indexOf never sees
    // null. An empty characters array always passes.
    return ensureWithCode(value == null || test.getAsBoolean(), field, code, parameters);
  }

  /**
   * Ensure the input property is not a duplicate.
   *
   * @param duplicate  The duplicate instance found when validating the JSON request.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public <T> Validator notDuplicate(T duplicate, Function<T, T> getInstance, String field, Object... parameters) {
    return notDuplicateWithCode(duplicate, getInstance, field, "[duplicate]" + field, parameters);
  }

  /**
   * Ensure the input property is not a duplicate.
   *
   * @param duplicate  The duplicate instance found when validating the JSON request.
   * @param field      the field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public <T> Validator notDuplicate(T duplicate, String field, Object... parameters) {
    return notDuplicateWithCode(duplicate, field, "[duplicate]" + field, parameters);
  }

  /**
   * Ensure the input property is not a duplicate.
   *
   * @param duplicate  The duplicate instance found when validating the JSON request.
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public <T> Validator notDuplicateWithCode(T duplicate, String field, String code, Object... parameters) {
    // Passes only when no duplicate was found; any non-null instance records the error.
    return ensureWithCode(duplicate == null, field, code, parameters);
  }

  /**
   * Ensure the input property is not a duplicate.
   *
   * @param duplicate  The duplicate instance found when validating the JSON request.
   * @param field      the field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public <T> Validator notDuplicateWithCode(T duplicate, Function<T, T> getInstance, String field, String code, Object... parameters) {
    // getInstance is applied even when duplicate is null, so it must accept null.
    return ensureWithCode(getInstance.apply(duplicate) == null, field, code, parameters);
  }

  /**
   * Ensure the input list is not null or empty.
   *
   * @param list       The list to check.
   * @param field      The field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notEmpty(Collection<?> list, String field, Object... parameters) {
    return notEmptyWithCode(list, field, "[empty]" + field, parameters);
  }

  /**
   * Ensure the input list is not null or empty.
   *
   * @param list       The list to check.
   * @param field      The field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notEmptyWithCode(Collection<?> list, String field, String code, Object... parameters) {
    // Null and empty both fail.
    return ensureWithCode(list != null && list.size() > 0, field, code, parameters);
  }

  /**
   * Ensure the input property is not in use.
   *
   * @param notInUse   Whether the check passes; false if the entity is in use.
   * @param field      The property id.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notInUse(boolean notInUse, String field, Object... parameters) {
    return notInUseWithCode(notInUse, field, "[inUse]" + field, parameters);
  }

  /**
   * Ensure the input property is not in use.
   *
   * @param notInUse   Whether the check passes; false if the entity is in use.
   * @param field      The property id.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notInUseWithCode(boolean notInUse, String field, String code, Object... parameters) {
    return ensureWithCode(notInUse, field, code, parameters);
  }

  /**
   * Ensure the input entity is not inactive.
   *
   * @param value       The entity being checked.
   * @param getActive   The way to get the active flag from the entity.
   * @param field       The field.
   * @param parameters  any parameters for the messages.
   * @return the validator to chain.
   */
  public <T> Validator notInactive(T value, Function<T, Boolean> getActive, String field, Object... parameters) {
    return notInactiveWithCode(value, getActive, field, "[inactive]" + field, parameters);
  }

  /**
   * Ensure the input entity is not inactive.
   *
   * @param value       The entity being checked.
   * @param getActive   The way to get the active flag from the entity.
   * @param field       The field.
   * @param code        The error code.
   * @param parameters  any parameters for the messages.
   * @return the validator to chain.
   */
  public <T> Validator notInactiveWithCode(T value, Function<T, Boolean> getActive, String field, String code, Object... parameters) {
    // Null passes without calling getActive. A true result passes and false fails. getActive
    // must not return null, since unboxing that result throws NullPointerException.
    return ensureWithCode(value == null || getActive.apply(value), field, code, parameters);
  }

  /**
   * Ensure the input property is not missing.
   *
   * @param instance   The request that contains the request body with the property to check.
   * @param field      The field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notMissing(Object instance, String field, Object... parameters) {
    return notMissingWithCode(instance, field, "[missing]" + field, parameters);
  }

  /**
   * Ensure the input property is not missing.
   *
   * @param instance   The request that contains the request body with the property to check.
   * @param field      The field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator notMissingWithCode(Object instance, String field, String code, Object... parameters) {
    return ensureWithCode(instance != null, field, code, parameters);
  }

  /**
   * Ensure the value is valid. This can be utilized for custom checks in your application.
   *
   * @param ok         Is OK or not.
   * @param field      The field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator valid(boolean ok, String field, Object... parameters) {
    // Uses the same default code as validObject, so both checks on one field produce identical
    // codes.
    return ensureWithCode(ok, field, "[invalid]" + field, parameters);
  }

  /**
   * Verify that the given property is a valid absolute HTTP URL.
   *
   * @param uri        The URI to check.
   * @param field      The field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator validAbsoluteHttpURL(URI uri, String field, Object... parameters) {
    return validAbsoluteHttpURLWithCode(uri, field, "[invalidURL]" + field, parameters);
  }

  /**
   * Verify that the given property is a valid absolute HTTP URL.
   *
   * @param url        The URL to check.
   * @param field      The field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator validAbsoluteHttpURL(URL url, String field, Object... parameters) {
    return validAbsoluteHttpURLWithCode(url, field, "[invalidURL]" + field, parameters);
  }

  /**
   * Verify that the given property is a valid absolute HTTP URL.
   *
   * @param uri        The URI to check.
   * @param field      The field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator validAbsoluteHttpURLWithCode(URI uri, String field, String code, Object... parameters) {
    // isAbsolute guarantees a scheme, so getScheme is non-null here. startsWith("http") accepts
    // both "http" and "https"; a relative URI such as "/path" fails.
    BooleanSupplier test = () -> uri != null && uri.isAbsolute() && uri.getScheme().toLowerCase().startsWith("http");
    // A null URI passes without the supplier running.
    return ensureWithCode(uri == null || test.getAsBoolean(), field, code, parameters);
  }

  /**
   * Verify that the given property is a valid absolute HTTP URL.
   *
   * @param url        The URL to check.
   * @param field      The field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator validAbsoluteHttpURLWithCode(URL url, String field, String code, Object... parameters) {
    URI uri = null;
    try {
      uri = url == null ? null : url.toURI();
    } catch (URISyntaxException e) {
      // a URL that can't be converted is not a valid URL
      return ensureWithCode(false, field, code, parameters);
    }

    return validAbsoluteHttpURLWithCode(uri, field, code, parameters);
  }

  /**
   * Verify that the given object is not null.
   *
   * @param object     The object to check.
   * @param field      The field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public <T> Validator validObject(T object, String field, Object... parameters) {
    return validObjectWithCode(object, field, "[invalid]" + field, parameters);
  }


  /**
   * Verify that the given object is not null.
   *
   * @param object     The object to check.
   * @param field      The field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public <T> Validator validObjectWithCode(T object, String field, String code, Object... parameters) {
    // Only null fails; the object itself is not inspected.
    return ensureWithCode(object != null, field, code, parameters);
  }

  /**
   * Ensure that the given regular expression is valid.
   *
   * @param regex      The regular expression.
   * @param field      The property Id.
   * @param getMessage Function that can be passed to get any parameters to complete the message.
   * @return the validator to chain.
   */
  public Validator validPattern(String regex, String field, Function<PatternSyntaxException, String> getMessage) {
    // Compiling is the validation; the compiled Pattern is discarded.
    try {
      //noinspection ResultOfMethodCallIgnored
      Pattern.compile(regex);
    } catch (PatternSyntaxException e) {
      // getMessage may return null to record the error with no parameters.
      String parameters = getMessage.apply(e);
      if (parameters != null) {
        return ensureWithCode(false, field, "[invalid]" + field, parameters);
      } else {
        return ensureWithCode(false, field, "[invalid]" + field);
      }
    }

    // A valid pattern records nothing and leaves lastCheckHadError as the previous check set it.
    return this;
  }

  /**
   * Verify that the given property is a valid URL.
   *
   * @param value      The value to check.
   * @param field      The field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator validURL(String value, String field, Object... parameters) {
    return validURLWithCode(value, field, "[invalidURL]" + field, parameters);
  }

  /**
   * Verify that the given property is a valid URL.
   *
   * @param uri        The URI to check.
   * @param field      The field.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator validURL(URI uri, String field, Object... parameters) {
    return validURLWithCode(uri, field, "[invalidURL]" + field, parameters);
  }

  /**
   * Verify that the given property is a valid URL.
   *
   * @param uri        The URI to check.
   * @param field      The field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator validURLWithCode(URI uri, String field, String code, Object... parameters) {
    BooleanSupplier test = () -> {
      try {
        // toURL throws IllegalArgumentException for a relative URI and MalformedURLException when
        // no protocol handler exists for the scheme.
        uri.toURL();
        return true;
      } catch (IllegalArgumentException | MalformedURLException e) {
        return false;
      }
    };
    // A null URI passes without calling toURL.
    return ensureWithCode(uri == null || test.getAsBoolean(), field, code, parameters);
  }

  /**
   * Verify that the given value is a valid URL.
   *
   * @param value      The string to check.
   * @param field      The field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator validURLWithCode(String value, String field, String code, Object... parameters) {
    BooleanSupplier test = () -> {
      try {
        new URL(value);
        return true;
      } catch (IllegalArgumentException | MalformedURLException e) {
        return false;
      }
    };

    // Null passes; only non-null strings are parsed.
    return ensureWithCode(value == null || test.getAsBoolean(), field, code, parameters);
  }

  /**
   * Ensure the value is valid. This can be utilized for custom checks in your application.
   *
   * @param ok         Is OK or not.
   * @param field      The field.
   * @param code       The error code.
   * @param parameters any parameters for the messages.
   * @return the validator to chain.
   */
  public Validator validWithCode(boolean ok, String field, String code, Object... parameters) {
    return ensureWithCode(ok, field, code, parameters);
  }

  /**
   * Perform some sort of validation. The purpose is so people can do some sort of checking, with side-effects, but still chain.
   *
   * @param function The runnable to run.
   * @return this.
   */
  public Validator validate(Runnable function) {
    // Runs unconditionally. Errors can only be added through a validator the runnable captured.
    function.run();
    return this;
  }

  /**
   * Perform some sort of validation. The purpose is so people can do some sort of checking, with side-effects, but still chain.
   *
   * @param function The function to run.
   * @return this.
   */
  public Validator validate(Consumer<Validator> function) {
    // The function receives this validator, so its checks add to the same errors.
    function.accept(this);
    return this;
  }

  /**
   * Add errors from some other place. This also helps when trying to modularize some testing code.
   *
   * @param errors the errors to add.
   * @return this.
   */
  public Validator withErrors(Errors errors) {
    if (errors != null) {
      // Merges into the existing errors. lastCheckHadError is not changed, so ifLastCheckHadError
      // ignores merged errors while hasErrors and ifNoErrors see them.
      this.errors.add(errors);
    }

    return this;
  }
}
