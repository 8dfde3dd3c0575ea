/*
 * Removes the security from PDFs named on the command line, running a JavaFX toolkit started by
 * hand. main turns each argument into a File, shows the nag screen and an activity window bound to
 * the job controller's running services, and then hands the files to processFiles, which builds
 * one Unlock service for each input. Each Unlock loads its file with the service password, checks
 * owner rights and saves an unsecured copy. The toolkit is shut down once the activity window is
 * hidden.
 */
import com.sytador.batch.core.JobController;
import com.sytador.batch.gui.activitywindow.ActivityWindowController;
import com.sytador.batch.gui.nagscreen.NagScreenController;
import com.sytador.batch.gui.pdfstatecell.PDFStateCellFactory;
import com.sytador.batch.pdf.PDFSecurityService;
import com.sytador.licensefx.core.LicenseFX;
import com.sytador.licensefx.model.License;
import com.sytador.licensefx.model.LicenseType;
import com.sytador.licensefx.model.Price;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.concurrent.Task;
import javafx.stage.Stage;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * The part that a batch PDF tool plays: it removes the security of the PDF files given as
 * arguments (files or folders), writing name_unlocked.pdf beside each.
 */
public class UnlockPDFs {
    public static void main(String[] args) throws Exception {
        File[] files = Arrays.stream(args).map(File::new).toArray(File[]::new);
        License license = new License(LicenseType.full, new Price("EUR", 19.0), new URL("https://example.com/buy"));
        LicenseFX licensefx = new LicenseFX(1);

        // This is turned off before startup so that closing the nag screen or any other last
        // window does not end the toolkit; shutdown is tied to hiding the activity window instead.
        Platform.setImplicitExit(false);
        // The empty runnable does nothing; all UI work is queued with runLater so it runs on the
        // FX thread.
        Platform.startup(() -> {});
        Platform.runLater(() -> {
            NagScreenController.openNagScreen("This copy is not activated.",
                    "https://example.com/purchase", license, licensefx);

            JobController jobs = new JobController();
            // Every row's first column shows the fixed text "Remove security"; the window lists
            // the controller's running services and, as ActivityWindowControllerTest expects,
            // shows itself while that list has entries.
            Stage activity = ActivityWindowController.startActivityWindow(jobs.getRunningTasks(),
                    row -> new SimpleStringProperty("Remove security"), new PDFStateCellFactory());
            // Deferring the exit with runLater lets the hide event finish before the toolkit
            // stops.
            activity.setOnHidden(e -> Platform.runLater(Platform::exit));
            // A null output directory puts each output beside its input, with "_unlocked" added to
            // the base name and ".pdf" as extension, so a.pdf becomes a_unlocked.pdf. Passing true
            // backs up an existing output under a free _original name, as JobControllerTest
            // expects.
            jobs.processFiles(files, null, "_unlocked", true, ".pdf", Unlock::new);
        });
    }

    /** Loads a PDF with the service's password and saves it without its security. */
    static class Unlock extends PDFSecurityService {
        private final File input;
        private final File output;

        Unlock(File input, File output) {
            // Starts with an empty password.
            super("");
            this.input = input;
            this.output = output;
        }

        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    updateTitle(input.getPath());
                    // The password is read when the task runs, not when the service is built.
                    try (PDDocument document = PDDocument.load(input, getPassword())) {
                        // This must run before security is removed, so that a document opened only
                        // with the user password fails here instead of being saved unlocked.
                        enforceOwnerPermissions(document);
                        document.setAllSecurityToBeRemoved(true);
                        document.save(output);
                    } catch (IOException e) {
                        // Maps PDFBox failures to the service's own exceptions (wrong password,
                        // DRM) or rethrows them, so in every case PDFSecurityServiceTest checks
                        // the task fails; reaching the return means the save succeeded.
                        convertException(e);
                    }
                    return null;
                }
            };
        }
    }
}
