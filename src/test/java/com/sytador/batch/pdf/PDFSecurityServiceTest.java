/*
 * Tests the two helpers that unlock tasks use. enforceOwnerPermissions must reject an encrypted
 * document opened without owner rights, and convertException maps PDFBox load failures to the
 * service's own exceptions. loadFailure repeats a task's load, check and catch, and returns
 * whatever that throws.
 */
package com.sytador.batch.pdf;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFSecurityServiceTest {
    @TempDir
    Path dir;

    /**
     * Only the helpers are called, so the files and password can be null.
     */
    private final PDFSecurityService service = new TestPDFs.UnlockService(null, null, null);

    /** Loads the file as a tool's task does and hands an I/O failure to convertException. */
    private Exception loadFailure(File file, String password) {
        return assertThrows(Exception.class, () -> {
            try (PDDocument document = PDDocument.load(file, password)) {
                service.enforceOwnerPermissions(document);
            } catch (IOException e) {
                service.convertException(e);
            }
        });
    }

    @Test
    void enforceOwnerPermissionsRefusesAnEncryptedDocumentOpenedWithoutOwnerRights() throws Exception {
        File locked = TestPDFs.encrypted(dir.resolve("locked.pdf").toFile(), "owner", "user");

        // The user password opens the file, so the rejection comes from enforceOwnerPermissions
        // and not from loading.
        assertInstanceOf(OwnerPasswordRequiredException.class, loadFailure(locked, "user"));
        try (PDDocument document = PDDocument.load(locked, "owner")) {
            assertDoesNotThrow(() -> service.enforceOwnerPermissions(document));
        }
        // A document with no encryption passes as well.
        try (PDDocument document = PDDocument.load(TestPDFs.plain(dir.resolve("open.pdf").toFile()))) {
            assertDoesNotThrow(() -> service.enforceOwnerPermissions(document));
        }
    }

    @Test
    void convertExceptionMapsPDFBoxErrorsAndRethrowsTheRest() throws Exception {
        Exception wrong = loadFailure(TestPDFs.encrypted(dir.resolve("locked.pdf").toFile(), "owner", "user"), "bad");
        assertInstanceOf(WrongPasswordException.class, wrong);
        // The PDFBox exception is kept as the cause.
        assertInstanceOf(InvalidPasswordException.class, wrong.getCause());

        assertInstanceOf(DRMException.class, loadFailure(TestPDFs.drm(dir.resolve("drm.pdf").toFile()), ""));

        File text = Files.writeString(dir.resolve("notes.pdf"), "not a PDF").toFile();
        // A text file is not mapped to one of the service's exceptions; the test only expects an
        // IOException.
        assertInstanceOf(IOException.class, loadFailure(text, ""));

        IllegalStateException cause = new IllegalStateException("disk gone");
        // An IOException wrapping a non-I/O exception is unwrapped: the cause itself is thrown,
        // not a new exception.
        assertSame(cause, assertThrows(Exception.class, () -> service.convertException(new IOException(cause))));
    }
}
