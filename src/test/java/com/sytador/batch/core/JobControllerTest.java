/*
 * Tests how JobController walks files and folders, names outputs and manages the services it
 * starts, using a fake FileProcessor whose behaviour depends on the input's name. process builds
 * the controller on the FX thread, records every service added to its running list into started,
 * and begins processing. outputs records which output file the controller picked for each input.
 * Because processing finishes asynchronously, the tests poll with FX.waitUntil before they assert.
 */
package com.sytador.batch.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytador.batch.FX;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobControllerTest {
    @TempDir
    Path dir;

    /** Input name to the output file the controller chose for it. */
    private final Map<String, File> outputs = new HashMap<>();
    /**
     * Filled by the running-task listener in order of addition;
     * keepsFailedServicesUntilClearAllAndStopsTheRest relies on fail.pdf coming first.
     */
    private final List<Service<?>> started = new ArrayList<>();

    /** Files named fail* fail, slow* run until cancelled, the others succeed. */
    private final FileProcessor processor = (input, output) -> {
        // Recorded when the controller asks for a service, before it starts, so outputs shows the
        // chosen name even for inputs that later fail.
        outputs.put(input.getName(), output);
        return new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() throws Exception {
                        if (input.getName().startsWith("fail")) {
                            throw new IOException("broken");
                        }
                        // Checks the cancel flag every 10 ms so that a cancel ends the task in the
                        // CANCELLED state.
                        while (input.getName().startsWith("slow") && !isCancelled()) {
                            Thread.sleep(10);
                        }
                        return null;
                    }
                };
            }
        };
    };

    private JobController process(File outputDirectory, boolean renameOnConflict, File... files) throws Exception {
        return FX.call(() -> {
            JobController jobs = new JobController();
            // The listener is added before processFiles so that no addition is missed.
            jobs.getRunningTasks().addListener((ListChangeListener.Change<? extends Service<?>> change) -> {
                while (change.next()) {
                    started.addAll(change.getAddedSubList());
                }
            });
            jobs.processFiles(files, outputDirectory, "_x", renameOnConflict, ".pdf", processor);
            return jobs;
        });
    }

    private File touch(String path, String content) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content).toFile();
    }

    @Test
    void processesEveryVisibleFileBesideItsInputAndDropsSucceededServices() throws Exception {
        touch("a.pdf", "");
        touch("sub/b.v2.pdf", "");
        touch("noext", "");
        touch(".hidden.pdf", "");
        touch(".hiddendir/c.pdf", "");

        // Only the folder is given: a.pdf, sub/b.v2.pdf and noext are found, while the dot-named
        // file and everything under the dot-named folder are skipped.
        JobController jobs = process(null, false, dir.toFile());
        FX.waitUntil(() -> outputs.size() == 3 && jobs.getRunningTasks().isEmpty() && jobs.getListBuildingTasks().isEmpty());

        // Only the last dot splits off the extension, so b.v2.pdf becomes b.v2_x.pdf; a name
        // without an extension gets ".pdf" after the suffix, so noext becomes noext_x.pdf.
        assertEquals(Map.of("a.pdf", dir.resolve("a_x.pdf").toFile(),
                "b.v2.pdf", dir.resolve("sub/b.v2_x.pdf").toFile(),
                "noext", dir.resolve("noext_x.pdf").toFile()), outputs);
        // All three services were added even though the wait saw the running list empty, so
        // succeeded services are dropped from it.
        assertEquals(3, started.size());
    }

    @Test
    void backsUpAnExistingOutputUnderTheFirstFreeName() throws Exception {
        File input = touch("in/a.pdf", "new");
        touch("out/a_x.pdf", "old");
        touch("out/a_x_original.pdf", "older");

        // With renameOnConflict true, the existing a_x.pdf is kept as a backup. Because
        // a_x_original.pdf is taken, the backup goes to a_x_original_1.pdf and the output keeps
        // the name a_x.pdf.
        process(dir.resolve("out").toFile(), true, input);
        FX.waitUntil(() -> outputs.size() == 1);

        assertEquals(dir.resolve("out/a_x.pdf").toFile(), outputs.get("a.pdf"));
        assertEquals("old", Files.readString(dir.resolve("out/a_x_original_1.pdf")));
        assertEquals("older", Files.readString(dir.resolve("out/a_x_original.pdf")));
    }

    @Test
    void keepsFailedServicesUntilClearAllAndStopsTheRest() throws Exception {
        JobController jobs = process(null, false, touch("fail.pdf", ""), touch("slow.pdf", ""), touch("ok.pdf", ""));
        // Two services remain listed, the failed fail.pdf and the still-running slow.pdf; ok.pdf
        // has succeeded and been dropped.
        FX.waitUntil(() -> started.size() == 3 && jobs.getRunningTasks().size() == 2
                && started.get(0).getState() == Worker.State.FAILED);

        // clearAll removes the failed service but leaves slow.pdf, which is still running.
        FX.run(jobs::clearAll);
        assertEquals(List.of(started.get(1)), FX.call(() -> List.copyOf(jobs.getRunningTasks())));

        // stopJobs cancels the given services, and each one leaves the list once cancelled.
        FX.run(() -> jobs.stopJobs(jobs.getRunningTasks()));
        FX.waitUntil(() -> jobs.getRunningTasks().isEmpty());
        assertEquals(Worker.State.CANCELLED, FX.call(started.get(1)::getState));
    }

    @Test
    void stopAllCancelsEveryRunningService() throws Exception {
        JobController jobs = process(null, false, touch("slow1.pdf", ""), touch("slow2.pdf", ""));
        // Both slow services must be running before stopAll, so the test covers cancelling running
        // work rather than queued work.
        FX.waitUntil(() -> started.size() == 2 && started.stream().allMatch(Service::isRunning));

        FX.run(jobs::stopAll);
        FX.waitUntil(() -> jobs.getRunningTasks().isEmpty());
        assertTrue(FX.call(() -> started.stream().allMatch(service -> service.getState() == Worker.State.CANCELLED)));
        // stopAll also empties the list-building tasks.
        assertTrue(FX.call(jobs.getListBuildingTasks()::isEmpty));
    }

    @Test
    void stopAllStartsNothingTheListBuilderHadQueued() throws Exception {
        File file = touch("a.pdf", "");
        FX.run(() -> {
            JobController jobs = new JobController();
            jobs.processFiles(new File[] { file }, null, "_x", false, ".pdf", processor);
            Thread.sleep(500); // the list builder queues the file's processing behind this call
            // The queued work is still waiting behind this call on the FX thread, so stopAll has
            // to keep it from starting.
            jobs.stopAll();
        });
        // An empty action flushes the FX queue, so anything queued during the first call has run
        // before outputs is checked.
        FX.run(() -> {});
        assertEquals(Map.of(), outputs);
    }
}
