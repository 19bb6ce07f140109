/*
 * Functional interface for a three-argument callback that returns nothing, used by
 * Validator.forEach.
 */
package com.zalvono.validator;

@FunctionalInterface
public interface TriConsumer<A, B, C> {
  /**
   * Validator.forEach passes the validator, each entry and its zero-based index.
   */
  void consume(A a, B b, C c);
}
