/*
 * Shows a blocking, borderless dialog that tells the user about a limitation and offers three
 * choices: buy, enter an activation code or keep using the demo. The static method loads the
 * layout, passes the message, fallback URL, license and license helper to the controller, fills
 * the labels and waits until the dialog closes. Buying opens a web page. Entering a code closes
 * the dialog only when activation reports success, and choosing the demo simply closes it.
 */
package com.sytador.batch.gui.nagscreen;

import com.sytador.batch.gui.activationdialog.ActivationDialogController;
import com.sytador.licensefx.core.LicenseFX;
import com.sytador.licensefx.model.License;
import com.sytador.licensefx.model.LicenseType;
import com.sytador.licensefx.model.Price;

import java.awt.Desktop;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class NagScreenController {
	
	@FXML private ResourceBundle resources;
	@FXML private Label limitationLabel;
	@FXML private Label purchaseLabel;
	
	private String limitation;
	private String defaultURL;
	private License license;
	private LicenseFX licensefx;
	
	public static void openNagScreen(String limitation, String defaultURL, License license, LicenseFX licensefx) {
		ResourceBundle i18nBundle = 
				ResourceBundle.getBundle("com.sytador.batch.gui.nagscreen.NagScreen");
				
		//Load the FXML for the nag screen
		FXMLLoader loader = new FXMLLoader(NagScreenController.class.getResource("NagScreen.fxml"),
				i18nBundle);
		loader.setBuilderFactory(new JavaFXBuilderFactory());
				
		Parent page;
		try {
			page = loader.load();
		} catch (IOException e) {
			// This should never happen. However, if it does, it would do so each time
			throw new IllegalStateException();
		}
				
		//Configure the dialog box controller
		NagScreenController controller = loader.getController();
		controller.limitation = limitation;
		controller.defaultURL = defaultURL;
		controller.license = license;
		controller.licensefx = licensefx;
		controller.initialize();
				
		Scene scene = new Scene(page);
		Stage modalStage = new Stage(StageStyle.UNDECORATED);
		modalStage.setScene(scene);
		modalStage.setResizable(false);
		modalStage.initModality(Modality.APPLICATION_MODAL);
				
		// Blocks the caller until one of the buttons closes the window, since an undecorated stage
		// has no title bar to close it with.
		modalStage.showAndWait();		
	}
	
	private void initialize() {
		
		this.limitationLabel.setText(this.limitation);
		
		// Without a license, the purchase label keeps whatever text the layout gives it.
		if (this.license != null) {
			Price price = this.license.getLocalPrice();
			// Digits and grouping follow the default locale, while the symbol comes from the
			// price's own currency. The formatted price is the only argument passed into the
			// chosen localized pattern.
			NumberFormat numFormat = NumberFormat.getCurrencyInstance();
			numFormat.setCurrency(Currency.getInstance(price.getCurrency()));
			
			String pattern = (this.license.getType() == LicenseType.upgrade) ? 
					"nagwindow.label.purchaseupgrade" : "nagwindow.label.purchasefull";
			
			this.purchaseLabel.setText(String.format(this.resources.getString(pattern), 
					numFormat.format(price.getValue())));
		}
	}
	
	private void closeWindow() {
		((Stage)this.purchaseLabel.getScene().getWindow()).close();
	}
	
	@FXML public void purchase(ActionEvent e) {
		URL toVisit;
		// The license's own purchase address takes priority. The given default is used when there
		// is no license or the license has no address.
		if (this.license != null && this.license.getPurchaseURL() != null) {
			toVisit = this.license.getPurchaseURL();
		} else {
			try {
				toVisit = new URL(this.defaultURL);
			} catch (MalformedURLException e1) {
				//This should never happen. However, if it does, it would do so each time
				throw new IllegalStateException();
			}
		}
		
		try {
			// Any failure to open the system browser is ignored, so the dialog just stays open.
			Desktop.getDesktop().browse(toVisit.toURI());
		} catch (IOException | URISyntaxException e1) {
			//There is not much that we can do at this point. Thus, we ignore this error
		}		
	}
	
	@FXML public void enterCode(ActionEvent e) {
		// The activation dialog's result decides whether this dialog closes; a failed or abandoned
		// activation leaves it open.
		if (ActivationDialogController.openActivationDialog(this.licensefx)) {
			this.closeWindow();
		}
	}
	
	@FXML public void tryDemo(ActionEvent e) {
		this.closeWindow();
	}
	
}
