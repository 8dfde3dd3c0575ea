package com.sytador.batch.pdf;

/** Indicates that the password is incorrect. */
public class WrongPasswordException extends Exception {
  private static final long serialVersionUID = 3045449311584912392L;
  
  /**
   * Constructs a new instance of this exception.
   * @param ex the exception that originated this.
   */
  WrongPasswordException(Throwable ex) {
    // Keeps the triggering exception as cause; package-private so only this package raises it.
    super(ex);
  }
}
