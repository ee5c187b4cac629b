package minesweeper;

/**
 * This exception is thrown when an asserted condition fails.
 */
public class AssertionException extends RuntimeException {

/**
 * Constructs an AssertionException with no detail message.
 */
public AssertionException()
{
  // Unchecked like any RuntimeException, so callers need no throws clause.
  super();
}
/**
 * Constructs an AssertionException with the specified detail message.
 */
public AssertionException(String s)
{
  super(s);
}
}
