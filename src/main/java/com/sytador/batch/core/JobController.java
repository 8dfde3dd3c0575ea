package com.sytador.batch.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;

/**
 * A class to start, control and stop processing operations.
 *
 * Each request is handled by a service building the list of files to process. For every file found,
 * a processing service is created and started, and added to the list of running tasks.
 */
public class JobController {    
    /**
     * Both lists are changed on the JavaFX application thread, either through Platform.runLater or
     * by callers already running there.
     */
    private ObservableList<Service<?>> runningTasks;
    private ObservableList<Service<?>> listBuildingTasks;
    
    private ResourceBundle resources;
    
    public JobController() {
        runningTasks = FXCollections.observableArrayList();
        listBuildingTasks = FXCollections.observableArrayList();
        
        resources = ResourceBundle.getBundle("com.sytador.batch.core.Core"); // $NON-NLS-1$
    }
    
    /**
     * Returns the observable list containing the running tasks performing the selected file
     * conversion operation on individual files.
     * 
     * @return The {@link ObservableList} containing the running {@link Service}.
     */
    public ObservableList<Service<?>> getRunningTasks() {
        return runningTasks;
    }
    
    /**
     * Returns the observable list containing the running tasks in charge of creating the file
     * lists to process.
     * 
     * @return The {@link ObservableList} containing the list building {@link Service}.
     */
    public ObservableList<Service<?>> getListBuildingTasks() {
        return listBuildingTasks;
    }
    
    /**
     * Stops all running jobs, whether the list is still being built or individual file processing.
     */
    public void stopAll() {
        listBuildingTasks.forEach(Service::cancel);
        try {
            // This blocks the calling thread for 200 ms, giving list-building threads time to
            // reach their next isCancelled check before the processing services are cancelled.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // Do nothing
        } //FIXME find a better solution to the stopping race condition
        // Cleared directly because cancelled list-building services have no handler that would
        // remove them.
        listBuildingTasks.clear();
        
        stopJobs(runningTasks);
    }
    
    /**
     * Stops all jobs in the list given as argument.
     * 
     * @param jobs  The jobs to stop
     */
    public void stopJobs(ObservableList<Service<?>> jobs) {
        jobs.forEach(Service::cancel);
    }
    
    /**
     * Clears all completed, successfully or otherwise, running tasks. Tasks that are still running
     * or on scheduled state are preserved.
     */
    public void clearAll() {
        Iterator<Service<?>> iterator = runningTasks.iterator();
        while (iterator.hasNext()) {
            Service<?> task = iterator.next();
            Worker.State state = task.getState();
            
            // Only finished services are removed; READY, SCHEDULED and RUNNING ones stay. The
            // fall-through into the empty default does nothing.
            switch (state) {
            case CANCELLED:
            case FAILED:
            case SUCCEEDED:
                iterator.remove();
            default:
            }
        }
    }
    
    /**
     * Performs a file conversion operation, given an input directory and an output directory.
     * 
     * @param files         The list of input files or directories.
     * @param outputDirectory   The output directory. If null generates output files in the 
     *                          same directory as the input files
     * @param outputSuffix      The output file or directory suffix
     * @param renameOnConflict  Whether to rename an existing file if invoking an operation causing a conflict
     * @param extension         The file extension
     * @param processor         The {@link FileProcessor} used for the file conversion operation, which is run in a 
     *                          separate thread.
     */
    public void processFiles(File[] files, File outputDirectory, String outputSuffix, 
            boolean renameOnConflict, String extension, FileProcessor processor) {
        ListBuildingService service = new ListBuildingService(files, outputDirectory, outputSuffix, 
                renameOnConflict, extension, processor);
        
        // There is no cancel handler here, because stopAll removes cancelled list builders itself.
        service.setOnSucceeded(clearHandler);
        service.setOnFailed(clearHandler);
        listBuildingTasks.add(service);
        
        // Service.start must run on the JavaFX application thread, so processFiles has to be
        // called from it.
        service.start();
    }

    private void addToRunningTasks(Service<?> service) {
        runningTasks.add(service);

        // There is no failed handler, so failed processing services stay in the list until
        // clearAll.
        service.setOnCancelled(clearHandler);
        service.setOnSucceeded(clearHandler);
    }
    
    private boolean isExcluded(File file) {
        return file.isHidden(); // TODO add .git to excluded directories
    }
    
    // Removes the finished service from the list it belongs to
    private final EventHandler<WorkerStateEvent> clearHandler = new EventHandler<WorkerStateEvent>() {
        @Override
        public void handle(WorkerStateEvent event) {
            // Removal is deferred, so a handler fired by cancel while stopJobs iterates over a
            // list does not change that list under the iterator.
            Platform.runLater(() -> {
                Worker<?> worker = event.getSource();
                if (worker instanceof ListBuildingService) {
                    listBuildingTasks.remove(worker);
                } else {
                    runningTasks.remove(worker);
                }
            });
        }
    };
    
    /**
     * Background service building the list of files to process and starting their processing.
     * 
     */
    class ListBuildingService extends Service<Void> {
        private File[] files;
        private File outputDirectory;
        private String outputSuffix;
        private boolean renameOnConflict;
        private String extension;
        private FileProcessor processor;

        public ListBuildingService(File[] files, File outputDirectory, String outputSuffix, 
                boolean renameOnConflict, String extension, FileProcessor processor) {
            this.files = files;
            this.outputDirectory = outputDirectory;
            this.outputSuffix = outputSuffix;
            this.renameOnConflict = renameOnConflict;
            this.extension = extension;
            this.processor = processor;
        }

        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                @Override
                protected Void call() throws Exception {                  
                    _processFiles(files);
                    
                    return null; // Ignored, void result
                }
                
                private void _processFiles(File[] files) {
                    // An unreadable directory yields no listing
                    if (files == null) {
                        return;
                    }
                    for (File file : files) {
                        // Hidden entries are skipped before recursing, so a hidden directory's
                        // whole subtree is ignored.
                        if (isExcluded(file)) {
                            continue;
                        } 
                        // Cancellation is checked once per entry; a file already queued with
                        // runLater is dropped by its action once stopAll has run.
                        if (isCancelled()) {
                            return;
                        }
                        if (file.isDirectory()) {
                            _processFiles(file.listFiles());
                            continue;
                        }
                        Platform.runLater(() -> {
                            // stopAll removes this service from the list, so nothing starts after a stop
                            if (!listBuildingTasks.contains(ListBuildingService.this)) {
                                return;
                            }
                            // Only the last extension is stripped: "report.v2.pdf" with suffix
                            // "_out" and extension ".pdf" gives "report.v2_out.pdf". A name with
                            // no dot is kept whole.
                            String fileNameWithoutExtension = file.getName().replaceFirst("(?i)\\.[^\\.]*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
                            String fileNameWithSuffix = String.format("%s%s", fileNameWithoutExtension, outputSuffix);

                            // A null output directory places the output next to the input file.
                            File outFile = new File(outputDirectory != null ? outputDirectory : file.getParentFile(), String.format("%s%s", fileNameWithSuffix, extension));
                            if(outFile.exists() && renameOnConflict) {
                                // Back up the existing file before it gets overwritten
                                fileNameWithSuffix = String.format("%s%s", fileNameWithSuffix, resources.getString("file.originalsuffix"));
                                // Backup names are tried as name, original suffix and extension,
                                // then with _1, _2 and so on until a free one is found. The
                                // existing output is copied, not moved.
                                File backup = new File(outFile.getParentFile(), String.format("%s%s", fileNameWithSuffix, extension));
                                int counter = 1;
                                while(backup.exists()) {
                                    backup = new File(outFile.getParentFile(), String.format("%s_%d%s", fileNameWithSuffix, counter++, extension));
                                }

                                // Without its backup the existing output is kept and the file is not processed.
                                try {
                                    Files.copy(outFile.toPath(), backup.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                                } catch (IOException e) {
                                    return;
                                }
                            }
                            
                            Service<?> processingService = processor.getFileProcessingService(file, outFile);

                            addToRunningTasks(processingService);
                            processingService.start();
                        });
                        // Prevent flooding the event queue
                        Thread.yield();
                    }
                }
            };
        }       
    }
}
