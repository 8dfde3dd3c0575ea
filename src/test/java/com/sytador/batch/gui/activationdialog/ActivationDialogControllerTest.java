/*
 * Tests the modal activation dialog. It opens with OK disabled, checks the email and code as they
 * are typed and shows a message, and returns false when cancelled. The dialog is opened with
 * FX.start because it blocks in its own event loop until closed.
 */
package com.sytador.batch.gui.activationdialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytador.batch.FX;
import com.sytador.licensefx.core.LicenseFX;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class ActivationDialogControllerTest {
    private Label errorLabel;
    private Button okButton;

    /** Types both fields and returns the message shown. */
    private String enter(String email, String code) throws Exception {
        // Setting both fields is enough to run the check; the label is read in the same FX call,
        // straight afterwards.
        return FX.call(() -> {
            ((TextField) FX.lookup("#emailField")).setText(email);
            ((TextField) FX.lookup("#codeField")).setText(code);
            return errorLabel.getText();
        });
    }

    @Test
    void checksTheCodeAsTypedAndCancelReturnsFalse() throws Exception {
        CompletableFuture<Boolean> result = FX.start(() -> ActivationDialogController.openActivationDialog(new LicenseFX(2)));
        FX.waitUntil(() -> FX.lookup("#okButton") != null);
        errorLabel = FX.call(() -> FX.lookup("#errorLabel"));
        okButton = FX.call(() -> FX.lookup("#okButton"));
        Stage stage = FX.call(() -> (Stage) okButton.getScene().getWindow());
        assertTrue(FX.call(() -> stage.isShowing() && stage.getModality() == Modality.APPLICATION_MODAL && okButton.isDisabled()));

        // The last byte of a code holds type (top two bits) and version; the bytes before it, the signature.
        assertEquals("Wrong activation code", enter("me@example.com", "not base64!"));
        // These codes share their leading characters and differ only in the last two, so the
        // different messages come from that last part alone.
        assertEquals("Wrong activation code", enter("me@example.com", "AQID" + "gQ"));
        assertEquals("This code is for an older version", enter("me@example.com", "AQID" + "QQ"));
        assertEquals("Wrong activation code", enter("me@example.com", "AQID" + "Ag"));
        // None of the codes tried so far enabled OK.
        assertTrue(FX.call(okButton::isDisabled));
        // The same code that gave the older-version message gives an empty message when the email
        // is a single space, so the result depends on the email as well as the code.
        assertEquals("", enter(" ", "AQIDQQ"));

        FX.run(() -> FX.button("Cancel").fire());
        // Cancel makes openActivationDialog return false.
        assertFalse(result.get(10, TimeUnit.SECONDS));
    }
}
