/**
 * Declares the toolkit module: it needs JavaFX controls and FXML, PDFBox, java.desktop and the
 * licensing module, and exports its command-line, core, PDF and dialog packages.
 */
module com.sytador.batchtoolkit {
    requires javafx.controls;
    requires javafx.fxml;
    requires org.apache.pdfbox;
    requires java.desktop;
    requires com.sytador.licensefx;
    
    exports com.sytador.batch.cli;
    exports com.sytador.batch.core;
    exports com.sytador.batch.pdf;
    exports com.sytador.batch.gui.aboutdialog;
    exports com.sytador.batch.gui.activationdialog;
    exports com.sytador.batch.gui.activitywindow;
    exports com.sytador.batch.gui.nagscreen;
    exports com.sytador.batch.gui.pdfstatecell;
    
    // Opening the dialog packages lets FXMLLoader inject the private @FXML fields and call their
    // handlers by reflection.
    opens com.sytador.batch.gui.aboutdialog to javafx.fxml;
    opens com.sytador.batch.gui.activationdialog to javafx.fxml;
    opens com.sytador.batch.gui.activitywindow to javafx.fxml;
    opens com.sytador.batch.gui.nagscreen to javafx.fxml;
    opens com.sytador.batch.gui.pdfstatecell to javafx.fxml;
}
