package com.sytador.batch.pdf;

import java.io.IOException;

import javafx.concurrent.Service;

import org.apache.pdfbox.pdmodel.PDDocument;

/** This implements some useful shared behavior across concrete implementations. */
public abstract class PDFSecurityService extends Service<Void> {
  /** The password for the PDF document.*/
  private String password;
  
  /**
   * Constructs a new instance of this service.
   * @param password the password for the PDF document.
   */
  public PDFSecurityService(String password) {
    super();
    this.password = password;
  }

  /**
   * Sets the password for the PDF document.
   * @param password the password for the PDF document.
   */
  public void setPassword(String password) {
    this.password = password;
  }
  
  /**
   * Returns the password for the PDF document.
   * @return the password for the PDF document.
   */
  public String getPassword() {
    return password;
  }
  
  /**
   * Enforces that this user has owner permissions on the document  
   * @param document the document on which to apply the security settings.
   * @throws OwnerPasswordRequiredException if the document contains security permissions 
   *    not allowed with the current password.
   */
  public void enforceOwnerPermissions(PDDocument document) throws OwnerPasswordRequiredException {    
    // Unencrypted documents always pass, since they carry no permissions to check.
    if (document.isEncrypted()) {
      // An encrypted document opened without owner rights needs the owner password.
      if (!document.getCurrentAccessPermission().isOwnerPermission()) {     
        throw new OwnerPasswordRequiredException();
      }
    }
  }
 
  /**
   * Maps an I/O failure (or its cause) to a wrong-password or DRM exception based on its message,
   * otherwise rethrows it.
   * @param ex the exception raised while processing the document.
   * @throws Exception always.
   */
  public void convertException(IOException ex) throws Exception {
    // The cause is preferred because its message is the one matched below.
    Exception e = (Exception) ex.getCause();
    if (e == null) {
      // Without a cause, the I/O exception's own message is matched.
      e = ex;
    }
    // Checks run in order, so a message containing both phrases maps to wrong password.
    if (String.valueOf(e.getMessage()).contains("password is incorrect")) {
      throw new WrongPasswordException(e);
    } else if (String.valueOf(e.getMessage()).contains("No security handler")) {
      throw new DRMException(e);
    } else {
      // Rethrows the cause when present, not the wrapping I/O exception.
      throw e;
    }    
  }
}
