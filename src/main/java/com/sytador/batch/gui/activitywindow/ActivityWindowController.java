/*
 * Builds a window that lists background services in a table, one row per service, showing its
 * operation, its title and its current state. The static method loads the layout with a localized
 * bundle, gives the caller's task list and cell factories to the controller, runs its setup and
 * returns a stage that has not been shown. After setup, a listener on the shared task list hides
 * the window whenever the list becomes empty and shows it again whenever a change leaves items in
 * it.
 */
package com.sytador.batch.gui.activitywindow;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;
import javafx.util.Callback;

public class ActivityWindowController {
	
	@FXML private ResourceBundle resources;
	@FXML private TableView<Service<?>> statusTable;
	@FXML private TableColumn<Service<?>, String> operationColumn;
	@FXML private TableColumn<Service<?>, String> pathColumn;
	@FXML private TableColumn<Service<?>, Worker.State> statusColumn;
	
	private ObservableList<Service<?>> tasks;
	private Callback<TableColumn.CellDataFeatures<Service<?>, String>, ObservableValue<String>> opCellFactory;
	private Callback<TableColumn<Service<?>, Worker.State>, TableCell<Service<?>, Worker.State>> 
	statusCellFactory;
	
	/**
	 * Loads the layout and wires a new controller to the given list and factories. The returned
	 * stage is not shown here, so from then on its visibility follows the list listener or the
	 * caller.
	 */
	public static Stage startActivityWindow(ObservableList<Service<?>> tasks, 
			Callback<TableColumn.CellDataFeatures<Service<?>, String>, ObservableValue<String>> opCellFactory, 
			Callback<TableColumn<Service<?>, Worker.State>, TableCell<Service<?>, Worker.State>>
			statusCellFactory) {
		
		ResourceBundle i18nBundle = ResourceBundle.getBundle("com.sytador.batch.gui.activitywindow.ActivityWindow");
		
		//Load the FXML for the status window
		FXMLLoader loader = new FXMLLoader(ActivityWindowController.class.getResource("ActivityWindow.fxml"), 
				i18nBundle);
		loader.setBuilderFactory(new JavaFXBuilderFactory());
		
		Parent page;
		try {
			page = loader.load();
		} catch (IOException e) {
			// A load failure becomes an unchecked exception, and the original IOException is not
			// kept as its cause.
			throw new IllegalStateException();
		}
		
		//Configure the controller
		ActivityWindowController controller = loader.getController();
		controller.tasks = tasks;
		controller.opCellFactory = opCellFactory;
		controller.statusCellFactory = statusCellFactory;
		// Setup runs only after all three fields are assigned, because it reads each of them.
		controller.initialize();
		
		Scene activityScene = new Scene(page);
		Stage activityStage = new Stage();
		activityStage.setScene(activityScene);
		activityStage.setTitle(i18nBundle.getString("activitywindow.title"));
		
		return activityStage;
	}
	
	private void initialize() {
		// Does nothing when no task list has been assigned, so a call made before the fields are
		// set leaves the table untouched.
		if (tasks == null) return;
		
		//Set up the table columns 
		this.statusTable.setItems(tasks);
		this.statusTable.setPlaceholder(new Label(this.resources.getString("activitywindow.table.emptytext")));
		this.statusTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		this.operationColumn.setCellValueFactory(this.opCellFactory);
		// These look up the service's title and state properties by name, so the cells follow each
		// service as those properties change.
		this.pathColumn.setCellValueFactory(new PropertyValueFactory<Service<?>, String>("title"));
		this.statusColumn.setCellValueFactory(new PropertyValueFactory<Service<?>, Worker.State>("state"));
		this.statusColumn.setCellFactory(this.statusCellFactory);
		
		//Add a listener to hide the window when it is empty and show it otherwise
		this.tasks.addListener((ListChangeListener.Change<? extends Service<?>> change) -> {
			if (change.getList().isEmpty()) {
				this.statusTable.getScene().getWindow().hide();
			} else {
				((Stage)this.statusTable.getScene().getWindow()).show();
			}														
		});		
	}

}
