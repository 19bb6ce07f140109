package com.zalvono.error;

/**
 * One error recorded on a field.
 */
public class FieldError {
  /**
   * The error code.
   */
  public final String code;

  /**
   * The message, or null when none was given.
   */
  public final String message;

  /**
   * The parameters for the message, as given.
   */
  public final Object[] parameters;

  /**
   * Create a field error.
   *
   * @param code       The error code.
   * @param message    The message, or null.
   * @param parameters any parameters for the messages.
   */
  public FieldError(String code, String message, Object... parameters) {
    this.code = code;
    this.message = message;
    this.parameters = parameters;
  }
}
