/*
 * Tests the state column's cells against real unlock services. Each service's cell text must
 * follow its state or failure. A wrong password must bring up an inline prompt whose OK retries
 * with the typed password and whose Cancel cancels the service. All services share one activity
 * window; cell finds a status cell by column id and by the row's service, and the helpers poll
 * because cells change only on a layout pass.
 */
package com.sytador.batch.gui.pdfstatecell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytador.batch.FX;
import com.sytador.batch.gui.activitywindow.ActivityWindowController;
import com.sytador.batch.pdf.TestPDFs;
import com.sytador.batch.pdf.TestPDFs.UnlockService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFStateCellFactoryTest {
    @TempDir
    Path dir;

    private final ObservableList<Service<?>> tasks = FXCollections.observableArrayList();
    private Stage stage;

    /** Cells take a new state at the next layout pass, so this waits for it. */
    private void assertText(String expected, Service<?> service) throws Exception {
        FX.waitUntil(() -> cell(service) != null && expected.equals(cell(service).getText()));
    }

    /**
     * Only cells in the column with id statusColumn whose row holds this service match; the row
     * checks skip empty cells.
     */
    private TableCell<?, ?> cell(Service<?> service) {
        return stage.getScene().getRoot().lookupAll(".table-cell").stream().map(node -> (TableCell<?, ?>) node)
                .filter(cell -> "statusColumn".equals(cell.getTableColumn().getId())
                        && cell.getTableRow() != null && cell.getTableRow().getItem() == service)
                .findFirst().orElse(null);
    }

    /** The password prompt's field, OK and Cancel in the service's cell. */
    private List<Node> prompt(Service<?> service) throws Exception {
        // The prompt exists only as the cell's graphic, an HBox whose children are the field, OK
        // and Cancel, in that order.
        FX.waitUntil(() -> cell(service) != null && cell(service).getGraphic() != null);
        return FX.call(() -> ((HBox) cell(service).getGraphic()).getChildren());
    }

    private UnlockService unlock(File input, String password) {
        // The output is named out_ plus the input name inside the temporary folder.
        return new UnlockService(input, new File(dir.toFile(), "out_" + input.getName()), password);
    }

    @AfterEach
    void close() throws Exception {
        FX.run(stage::close);
    }

    @Test
    void showsEachStateAndFailureAndTakesAPasswordInTheCell() throws Exception {
        File locked = TestPDFs.encrypted(dir.resolve("locked.pdf").toFile(), "owner", "user");
        // wrongPassword and cancelled both load the same file with a bad password, so both fail
        // and both show the prompt.
        UnlockService wrongPassword = unlock(locked, "bad");
        UnlockService cancelled = unlock(locked, "bad");
        // The user password opens the file but gives no owner rights, so enforceOwnerPermissions
        // fails it and the cell asks for the owner password.
        UnlockService userPassword = unlock(locked, "user");
        UnlockService drm = unlock(TestPDFs.drm(dir.resolve("drm.pdf").toFile()), "");
        UnlockService notPDF = unlock(Files.writeString(dir.resolve("notes.pdf"), "text").toFile(), "");
        UnlockService open = unlock(TestPDFs.plain(dir.resolve("open.pdf").toFile()), "");
        // Added to the table but never started, so it stays in the READY state.
        UnlockService ready = unlock(locked, "");
        List<UnlockService> started = List.of(wrongPassword, cancelled, userPassword, drm, notPDF, open);

        FX.run(() -> {
            stage = ActivityWindowController.startActivityWindow(tasks, row -> new SimpleStringProperty("Unlock"),
                    new PDFStateCellFactory());
            tasks.addAll(started);
            tasks.add(ready);
            // Started on the FX thread after they are in the list, so their rows exist before
            // their states change.
            started.forEach(Service::start);
        });

        assertText("Owner password needed", userPassword);
        assertText("Protected by DRM", drm);
        assertText("Error", notPDF);
        assertText("Done", open);
        assertText("Ready", ready);

        // Typing the owner password and firing OK must run the service again, which then saves
        // out_locked.pdf.
        List<Node> prompt = prompt(wrongPassword);
        FX.run(() -> {
            ((TextField) prompt.get(0)).setText("owner");
            ((Button) prompt.get(1)).fire();
        });
        assertText("Done", wrongPassword);
        assertTrue(new File(dir.toFile(), "out_locked.pdf").exists());

        // Cancel in the second prompt cancels the service itself, and the cell then reads
        // Cancelled.
        Button cancel = (Button) prompt(cancelled).get(2);
        FX.run(cancel::fire);
        assertEquals(Worker.State.CANCELLED, FX.call(cancelled::getState));
        assertText("Cancelled", cancelled);
    }
}
