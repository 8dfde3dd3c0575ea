/*
 * Tests that the about dialog shows the application name, version, credits and icon, and that
 * opening it again after it is hidden brings back the first window with its first contents.
 */
package com.sytador.batch.gui.aboutdialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sytador.batch.FX;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AboutDialogControllerTest {
    @TempDir
    Path dir;

    @Test
    void showsNameVersionAndCreditsInOneWindow() throws Exception {
        Path credits = Files.writeString(dir.resolve("credits.txt"), "PDFBox\nJavaFX\n");
        Image icon = new WritableImage(1, 1);

        // The credits come from a file URL, and the test expects each line back followed by the
        // platform line separator.
        FX.run(() -> AboutDialogController.showAbout("Unlocker", "1.2", icon, credits.toUri().toURL()));
        Label version = FX.call(() -> FX.lookup("#versionLabel"));
        // The window is kept to compare with the one the second call shows.
        Window window = FX.call(() -> version.getScene().getWindow());
        FX.run(() -> {
            assertEquals("Unlocker", ((Label) FX.lookup("#applicationLabel")).getText());
            assertEquals("Version 1.2", version.getText());
            assertEquals("PDFBox" + System.lineSeparator() + "JavaFX" + System.lineSeparator(),
                    ((TextArea) FX.lookup("#creditText")).getText());
            assertSame(icon, ((ImageView) FX.lookup("#iconViewer")).getImage());
            window.hide();

            // Opened again with other values: the same window comes back and its version label
            // still reads Version 1.2, so the new arguments are not shown.
            AboutDialogController.showAbout("Other", "2", null, credits.toUri().toURL());
            assertSame(window, ((Label) FX.lookup("#versionLabel")).getScene().getWindow());
            assertEquals("Version 1.2", version.getText());
            window.hide();
        });
    }
}
