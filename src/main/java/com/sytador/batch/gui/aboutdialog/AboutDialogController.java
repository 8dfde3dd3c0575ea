/*
 * Shows a single about window for the application, built from AboutDialog.fxml on first use and
 * kept in a static field. showAbout loads the layout, hands the controller the name, version, icon
 * and credits URL, then calls initialize to fill the labels, image and credit text before wrapping
 * the page in a non-resizable stage.
 */
package com.sytador.batch.gui.aboutdialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

/**
 * Controller class to implement an about dialog for an application.
 *
 */
public class AboutDialogController {
    public static void showAbout(String application, String version, Image icon, URL credits) {
        // The stage is built only once; later calls reuse it and ignore their arguments, just
        // showing it again and raising it above other windows.
        if (aboutDialog == null) {
            ResourceBundle i18nBundle = ResourceBundle.getBundle("com.sytador.batch.gui.aboutdialog.AboutDialog"); // $NON-NLS-1$
            FXMLLoader loader = new FXMLLoader(AboutDialogController.class.getResource("AboutDialog.fxml"), i18nBundle); // $NON-NLS-1$
            loader.setBuilderFactory(new JavaFXBuilderFactory());
            Parent page;
            try {
                page = loader.load();
            } catch (IOException e) {
                throw new IllegalStateException();
            } 

            AboutDialogController controller = loader.getController(); 
            controller.application = application;
            controller.version = version;
            controller.icon = icon;
            controller.credits = credits;
            
            controller.initialize();
            
            Scene scene = new Scene(page);
            
            aboutDialog = new Stage();
            aboutDialog.setScene(scene);
            aboutDialog.setResizable(false);
        }
        
        aboutDialog.show();
        aboutDialog.toFront();
    }
    
    @FXML
    private ResourceBundle resources;
    @FXML
    private Label applicationLabel;
    @FXML
    private Label versionLabel;
    @FXML
    private TextArea creditText;
    @FXML
    private ImageView iconViewer;
    
    private static Stage aboutDialog = null;
    
    private String application;
    private String version;
    private Image icon;
    private URL credits;
    
    private void initialize() {
        // Returns early while application is unset, so a call made before showAbout fills the
        // fields leaves the controls untouched.
        if (application == null) {
            return;
        }
        
        iconViewer.setImage(icon);
        applicationLabel.setText(application);
        versionLabel.setText(String.format(resources.getString("about.label.version"), version)); //$NON-NLS-1$
        
        StringBuilder sb = new StringBuilder();
        // Each credits line is read as UTF-8 and followed by the platform line separator; on an
        // IOException the text gathered so far, possibly empty, is shown.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(credits.openStream(), "UTF-8"))) { //$NON-NLS-1$
            String line;
            while ((line = reader.readLine()) != null) {
               sb.append(line);
               sb.append(System.lineSeparator());
            }
        } catch (IOException e) {
            // We will not show the credits text in this case
        }
        creditText.setText(sb.toString());
    }   
}
