package com.sytador.batch.core;

import java.io.File;

import javafx.concurrent.Service;

/**
 * Functional interface to be implemented by classes that provide a file conversion service for a
 * specific file type.
 *
 */
@FunctionalInterface
public interface FileProcessor {
    /**
     * Returns a {@link Service} (not started) to process the file passed as an input argument.
     * 
     * @param inputFile     The input file
     * @param outputFile    The output file
     * @return  The unstarted {@link Service}.
     */
    public Service<?> getFileProcessingService(File inputFile, File outputFile);
}
