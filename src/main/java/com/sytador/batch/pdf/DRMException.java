package com.sytador.batch.pdf;

/** Indicates that the input pdf document is DRM. */
public class DRMException extends Exception {
  private static final long serialVersionUID = 8663313142771754836L;
  
  /**
   * Constructs a new instance of this exception.
   * @param ex the exception that originated this.
   */
  DRMException(Throwable ex) {
    // Keeps the triggering exception as cause; package-private so only this package raises it.
    super(ex);
  }
}
