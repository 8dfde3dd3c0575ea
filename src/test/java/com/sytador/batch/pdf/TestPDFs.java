/*
 * Builds PDF files for the tests: a plain one-page file, one encrypted with owner and user
 * passwords, and one whose encryption PDFBox cannot handle. It also provides UnlockService, a
 * PDFSecurityService that loads a file, checks owner rights and saves it without security. Each
 * builder writes to the file it is given and returns that file.
 */
package com.sytador.batch.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.concurrent.Task;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/** PDF files for the tests, and a service that removes a PDF's security as a tool would. */
public final class TestPDFs {
    public static File plain(File file) throws IOException {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(file);
        }
        return file;
    }

    /** Encrypted with an owner and a user password; the user may not change it. */
    public static File encrypted(File file, String owner, String user) throws IOException {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            AccessPermission permission = new AccessPermission();
            permission.setCanModify(false);
            // The encryption is applied when the document is saved.
            document.protect(new StandardProtectionPolicy(owner, user, permission));
            document.save(file);
        }
        return file;
    }

    /** Encrypted with a security filter that PDFBox has no handler for. */
    public static File drm(File file) throws IOException {
        // Three objects, numbered 1 to 3 in this order: the catalog, an empty page tree and the
        // encryption dictionary. The references 2 0 R, 1 0 R and 3 0 R rely on that numbering.
        String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [] /Count 0 >>",
                "<< /Filter /DRMTest >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The subsection has four entries, object 0 and the three objects; entry 0 is the standard
        // head of the free list.
        StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each entry holds the byte offset where its object starts, padded to ten digits. The
            // first object starts at 9, just after "%PDF-1.4\n".
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // The xref table starts right after the last object, and startxref must give this offset.
        int start = pdf.length();
        // The trailer's /Encrypt points at object 3, the dictionary with the unknown filter.
        pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R /Encrypt 3 0 R /ID [<01> <01>] >>\n")
                .append("startxref\n").append(start).append("\n%%EOF\n");
        // US-ASCII writes one byte per character, so the offsets computed from string lengths
        // match the file.
        Files.writeString(file.toPath(), pdf, StandardCharsets.US_ASCII);
        return file;
    }

    public static class UnlockService extends PDFSecurityService {
        private final File input;
        private final File output;

        public UnlockService(File input, File output, String password) {
            super(password);
            this.input = input;
            this.output = output;
        }

        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    updateTitle(input.getPath());
                    // The same steps as the tool's task; the password is read when the task runs.
                    try (PDDocument document = PDDocument.load(input, getPassword())) {
                        // Throws if the file was opened with only the user password.
                        enforceOwnerPermissions(document);
                        document.setAllSecurityToBeRemoved(true);
                        document.save(output);
                    } catch (IOException e) {
                        // Each failure is converted or rethrown, so a failed load fails the task.
                        convertException(e);
                    }
                    return null;
                }
            };
        }
    }
}
