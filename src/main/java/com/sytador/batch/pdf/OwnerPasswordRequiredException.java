package com.sytador.batch.pdf;

/** Indicates that the input pdf contains security features not allowed with the current password. */
public class OwnerPasswordRequiredException extends Exception {
  private static final long serialVersionUID = 3045449311584912392L;
  
  /** Constructs a new instance of this exception. */  
  OwnerPasswordRequiredException() {
    // Carries no message or cause; the type alone signals the condition.
    super();
  }
}
