package com.zalvono.error;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The errors recorded by a validation, grouped by the field they were recorded on.
 */
public class Errors {
  /**
   * The errors of each field, in the order they were recorded. A field with no error has no
   * entry.
   */
  public final Map<String, List<FieldError>> fieldErrors = new LinkedHashMap<>();

  /**
   * Add the field errors of other errors after those already here.
   *
   * @param errors the errors to add.
   */
  public void add(Errors errors) {
    errors.fieldErrors.forEach((field, list) -> fieldErrors.computeIfAbsent(field, key -> new ArrayList<>()).addAll(list));
  }

  /**
   * Record an error on a field.
   *
   * @param field      the field.
   * @param code       The error code.
   * @param message    The message, or null.
   * @param parameters any parameters for the messages.
   */
  public void addFieldError(String field, String code, String message, Object... parameters) {
    fieldErrors.computeIfAbsent(field, key -> new ArrayList<>()).add(new FieldError(code, message, parameters));
  }

  /**
   * @return true if no error is recorded.
   */
  public boolean empty() {
    return size() == 0;
  }

  /**
   * @return the number of errors recorded over all fields.
   */
  public int size() {
    int size = 0;
    for (List<FieldError> list : fieldErrors.values()) {
      size += list.size();
    }

    return size;
  }
}
