/*
 * Tests that startActivityWindow returns a hidden stage titled Activity whose table lists the
 * given services, shows itself when the list gains an entry and hides when the list is emptied. It
 * also checks the table's placeholder and multiple selection. The three columns must give the row
 * label, the task title and the worker state, with the state column using the given cell factory.
 */
package com.sytador.batch.gui.activitywindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytador.batch.FX;
import com.sytador.batch.gui.pdfstatecell.PDFStateCellFactory;

import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class ActivityWindowControllerTest {
    @Test
    void showsTheTasksWhileThereAreAnyAndHidesWhenTheListEmpties() throws Exception {
        ObservableList<Service<?>> tasks = FXCollections.observableArrayList();
        PDFStateCellFactory stateCells = new PDFStateCellFactory();
        // The window is built with an empty list, so it must start hidden.
        Stage stage = FX.call(() -> ActivityWindowController.startActivityWindow(tasks,
                row -> new SimpleStringProperty("Unlock"), stateCells));
        TableView<?> table = (TableView<?>) stage.getScene().lookup("#statusTable");

        FX.run(() -> {
            assertFalse(stage.isShowing());
            assertEquals("Activity", stage.getTitle());
            assertEquals("No files are being processed", ((Label) table.getPlaceholder()).getText());
            assertEquals(SelectionMode.MULTIPLE, table.getSelectionModel().getSelectionMode());
        });

        Service<Void> service = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        updateTitle("/in/a.pdf");
                        return null;
                    }
                };
            }
        };
        // Added and started on the FX thread, as Service requires.
        FX.run(() -> {
            tasks.add(service);
            service.start();
        });
        FX.waitUntil(() -> stage.isShowing() && service.getState() == Worker.State.SUCCEEDED);
        FX.run(() -> {
            List<? extends TableColumn<?, ?>> columns = table.getColumns();
            // Column 0 comes from the row function, column 1 is the title the task set with
            // updateTitle, and column 2 is the service's state.
            assertEquals(List.of("Unlock", "/in/a.pdf", Worker.State.SUCCEEDED),
                    columns.stream().map(column -> column.getCellData(0)).collect(Collectors.toList()));
            assertSame(stateCells, columns.get(2).getCellFactory());
        });

        // Clearing the list hides the stage within the same FX call, and adding the service back
        // shows it again, with no wait needed.
        FX.run(tasks::clear);
        assertFalse(FX.call(stage::isShowing));
        FX.run(() -> tasks.add(service));
        assertTrue(FX.call(stage::isShowing));
        // Closed so the stage does not stay open for later tests.
        FX.run(stage::close);
    }
}
