/*
 * Renders each service's state in the status column as localized text, and for failed services
 * explains the failure using the service's exception. A wrong-password failure replaces the text
 * with an inline prompt that has a field plus OK and Cancel buttons. Submitting resets the row's
 * service and then either restarts it with the typed password or cancels it, and the cell shows
 * the new state at once. All cells made by one factory share one loaded resource bundle.
 */
package com.sytador.batch.gui.pdfstatecell;

import com.sytador.batch.pdf.DRMException;
import com.sytador.batch.pdf.OwnerPasswordRequiredException;
import com.sytador.batch.pdf.PDFSecurityService;
import com.sytador.batch.pdf.WrongPasswordException;

import java.util.ResourceBundle;

import javafx.concurrent.Service;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

public class PDFStateCellFactory implements Callback<TableColumn<Service<?>, Worker.State>, 
	TableCell<Service<?>, Worker.State>> {

	private ResourceBundle resources = 
			ResourceBundle.getBundle("com.sytador.batch.gui.pdfstatecell.PDFStateCell");
	
	@Override
	public TableCell<Service<?>, Worker.State> call(TableColumn<Service<?>, Worker.State> column) {
		return new TableCell<Service<?>, Worker.State>() {            

            @Override 
            protected void updateItem(Worker.State item, boolean empty) {
                super.updateItem(item, empty);   
                
                // Cells are reused for other rows, so the graphic and display mode left by an
                // earlier password prompt are cleared first.
                this.setGraphic(null);
                this.setContentDisplay(ContentDisplay.TEXT_ONLY);
                
                if (empty) {
                	// Empty rows get blank text so that a reused cell shows nothing stale.
                	this.setText("");
                	return;
                }               
                
                switch (item) {
                	case CANCELLED : this.setText(resources.getString("state.cancelled")); break;
                	case FAILED: {                		
                		TableRow<?> row = this.getTableRow();
                		// The failure detail comes from the row's service, not from the state
                		// value. If there is no row or no service yet, the cell returns with only
                		// its graphic cleared.
                		if (row == null) return;
                		Service<?> service = (Service<?>) row.getItem();
                		if (service == null) return;
                		
                		Throwable t = service.getException();                		
                		// The checks run in order, and any exception outside the three known
                		// types, including no exception at all, falls through to the generic error
                		// text.
                		if (t instanceof DRMException) 
                			this.setText(resources.getString("state.drm")); 
                		else if (t instanceof WrongPasswordException) {
                			this.setGraphic(this.createPasswordPrompt());
                			// Shows only the prompt, so it fills the cell instead of sharing the
                			// space with text.
                			this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                		}
                		else if (t instanceof OwnerPasswordRequiredException) 
                			this.setText(resources.getString("state.ownerpwd"));                		
                		else this.setText(resources.getString("state.error"));
                		
                		break;                		
                	}                	
                	case READY : this.setText(resources.getString("state.ready")); break;
                	case RUNNING : this.setText(resources.getString("state.running")); break;
                	case SCHEDULED : this.setText(resources.getString("state.scheduled")); break;
                	case SUCCEEDED : this.setText(resources.getString("state.succeeded")); break;
                }
            }
            
            private HBox createPasswordPrompt() {            	
            	HBox box = new HBox();
            	
            	TextField passwordField = new TextField();
            	passwordField.setPromptText(resources.getString("label.passwordprompt"));            	            	            	
            	passwordField.setOnAction((ActionEvent e) -> {
            		this.submitPassword(passwordField.getText(), false);            		
            	});
            	
            	Button ok = new Button(resources.getString("button.ok"));
            	ok.setDefaultButton(true);
            	// OK reuses the field's handler, so pressing Enter in the field and clicking OK
            	// both submit the typed text. Because they are the default and cancel buttons, OK
            	// and Cancel also respond to Enter and Escape.
            	ok.setOnAction(passwordField.getOnAction());
            	
            	Button cancel = new Button(resources.getString("button.cancel"));
            	cancel.setCancelButton(true);
            	cancel.setOnAction((ActionEvent e) -> {
            		this.submitPassword("", true);            		
            	});
            	
            	box.getChildren().add(passwordField);
            	box.getChildren().add(ok);
            	box.getChildren().add(cancel);
            	box.setSpacing(4);            	
            	HBox.setHgrow(passwordField, Priority.ALWAYS);
            	
            	return box;
            }
            
			private void submitPassword(String password, boolean cancel) {            	
            	// The row's item is cast to the security service because only that type accepts a
            	// password. This path is reached only from the prompt shown after a wrong
            	// password.
            	this.handlePassword((PDFSecurityService) this.getTableRow().getItem(), password, cancel);            	
            	this.setGraphic(null);
            	// The text is set here for immediate feedback, rather than waiting for the next
            	// state change to refresh the cell.
            	this.setText(resources.getString(cancel ? "state.cancelled" : "state.scheduled"));
            	this.setContentDisplay(ContentDisplay.TEXT_ONLY);
            }
            
            private void handlePassword(PDFSecurityService service, String password, 
            		boolean cancel) {
        		// Reset brings the failed service back to READY, which start requires; without it,
        		// start would throw. Cancel likewise acts on the reset service.
        		service.reset();
        		
        		//Either cancel the service or restart it with the given password
        		if (cancel) service.cancel();
        		else {
        			service.setPassword(password);
        			service.start();
        		}            	
            }
        };
	}
	
}
