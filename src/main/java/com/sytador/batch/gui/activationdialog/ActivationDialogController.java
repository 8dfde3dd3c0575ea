/*
 * Asks the user for an email and an activation code in a modal dialog and checks them as they are
 * typed. The two text fields' listeners run verifyLicense on every change, which decodes the code
 * into an ActiveLicense, asks LicenseFX for its status and enables OK only for a valid or
 * newer-version license. Pressing OK stores the decoded license and records success, and
 * openActivationDialog returns that result once the window closes.
 */
package com.sytador.batch.gui.activationdialog;

import com.sytador.licensefx.core.LicenseFX;
import com.sytador.licensefx.core.LicenseStatus;
import com.sytador.licensefx.model.ActiveLicense;
import com.sytador.licensefx.model.LicenseType;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Controller class to implement an activation dialog for an application.
 *
 * Use openActivationDialog(LicenseFX licensefx) to show the modal dialog. When the user confirms a
 * valid code, the decoded license is stored through the given LicenseFX instance and the method
 * returns true; otherwise it returns false.
 */
public class ActivationDialogController {
    /**
     * A new dialog is loaded on every call; showAndWait blocks until the stage closes, and the
     * flag set by ok or cancel is returned, false unless ok ran.
     */
    public static boolean openActivationDialog(LicenseFX licensefx) {
        ResourceBundle i18nBundle = ResourceBundle.getBundle("com.sytador.batch.gui.activationdialog.ActivationDialog"); // $NON-NLS-1$
        FXMLLoader loader = new FXMLLoader(ActivationDialogController.class.getResource("ActivationDialog.fxml"), i18nBundle); // $NON-NLS-1$
        loader.setBuilderFactory(new JavaFXBuilderFactory());
        Parent page;
        try {
            page = loader.load();
        } catch (IOException e) {
            throw new IllegalStateException();
        } 

        ActivationDialogController controller = loader.getController();
        controller.licensefx = licensefx;
        
        Scene scene = new Scene(page);
        Stage modalStage = new Stage(StageStyle.UNDECORATED);
        modalStage.setScene(scene);
        modalStage.setResizable(false);
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalStage.showAndWait();
        
        return controller._activatedCorrectly;
    }

    @FXML
    private ResourceBundle resources;

    @FXML
    private TextField emailField;

    @FXML
    private TextField codeField;

    @FXML
    private Label errorLabel;

    @FXML
    private Button okButton;
    
    private boolean _activatedCorrectly;
    
    private LicenseFX licensefx;

    @FXML
    private void initialize() {
        // Add listeners for the license email and code fields, which automatically fire when the fields are filled in
        // or modified, providing a 'real-time' feedback on the current registration validity
        emailField.textProperty().addListener((obs, oldValue, newValue) -> {
            verifyLicense();
        });

        codeField.textProperty().addListener((obs, oldValue, newValue) -> {
            verifyLicense();
        });
    }

    private void verifyLicense() {
        // Either field blank after trimming clears the message and keeps OK disabled, so no error
        // shows while the form is incomplete.
        if (emailField.getText().trim().isEmpty() || codeField.getText().trim().isEmpty()) {
            errorLabel.setText(""); //$NON-NLS-1$
            okButton.setDisable(true);
            return;
        }

        ActiveLicense license = decodeLicense();
        if (license == null) {
            errorLabel.setText(resources.getString("activationdialog.label.wrongcode")); //$NON-NLS-1$
            okButton.setDisable(true);
            return;
        }

        LicenseStatus status = licensefx.getLicenseStatus(license);
        // NEWER_VERSION is accepted like VALID; OLDER_VERSION gets its own message, and any other
        // status is reported as a wrong code.
        switch (status) {
        case NEWER_VERSION:
        case VALID:
            // Valid code, let's enable OK
            errorLabel.setText(""); //$NON-NLS-1$
            okButton.setDisable(false);
            break;
        case OLDER_VERSION:
            errorLabel.setText(resources.getString("activationdialog.label.oldcode")); //$NON-NLS-1$
            okButton.setDisable(true);
            break;
        default:
            errorLabel.setText(resources.getString("activationdialog.label.wrongcode")); //$NON-NLS-1$
            okButton.setDisable(true);
            break;
        }
    }

    private ActiveLicense decodeLicense() {
        try {
            ActiveLicense license = new ActiveLicense();
            license.setUserID(emailField.getText().trim());
            // The trimmed code is decoded with the URL-safe Base64 alphabet; every byte except the
            // last forms the signature.
            byte[] encodedLicense = Base64.getUrlDecoder().decode(codeField.getText().trim());
            license.setLicenseSignature(Arrays.copyOf(encodedLicense, encodedLicense.length - 1));

            // The last byte packs type and version: the top two bits pick the type and the low six
            // bits give a version from 0 to 63. For example 0x45 gives 0x45 & 0xc0 = 0x40, an
            // upgrade license, with version 0x45 & 0x3f = 5; top bits 0x80 or 0xc0 are rejected.
            int typeAndVersion = encodedLicense[encodedLicense.length - 1] & 0xff;
            switch (typeAndVersion & 0xc0) {
            case 0:
                license.setLicenseType(LicenseType.full);
                break;
            case 0x40:
                license.setLicenseType(LicenseType.upgrade);
                break;
            default:
                throw new IllegalArgumentException();
            }
            
            license.setLicenseVersion(typeAndVersion & 0x3f);

            return license;
        } catch (Throwable t) {
            return null;
        }
    }
    
    private void closeWindow() {
        ((Stage) emailField.getScene().getWindow()).close();
    }

    @FXML
    public void ok(ActionEvent event) {
        // The fields are decoded again here; OK is only enabled after verifyLicense accepted the
        // current text.
        licensefx.storeActiveLicense(decodeLicense());
        _activatedCorrectly = true;
        closeWindow();
    }

    @FXML
    public void cancel(ActionEvent event) {
        _activatedCorrectly = false;
        closeWindow();
    }
}
