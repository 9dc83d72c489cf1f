/*
 * Lists Data's records in a table sorted by delay, largest first. A double-click on a row opens
 * the map with that record circled.
 */
package controller;

import app.Data;
import app.Record;

import helper.SceneManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;

public class TableController implements Initializable {

    @FXML
    private TableView<Record> tableView;
    @FXML
    private TableColumn<Record, Integer> delayColumn;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        ObservableList<Record> observableList = FXCollections.observableList(Data.getRecords());
        tableView.setItems(observableList);
        // Putting the delay column in the sort order makes the table sort by it, and the
        // descending sort type places the largest delay on top.
        tableView.getSortOrder().add(delayColumn);
        delayColumn.setSortType(TableColumn.SortType.DESCENDING);
    }

    public void onOpenMenu(ActionEvent event) {
        SceneManager.openMenu();
    }

    @SuppressWarnings("unchecked")
    public void onTableClick(MouseEvent event) {
        if (event.getClickCount() == 2) {
            Record m = ((TableView<Record>) event.getSource()).getSelectionModel().getSelectedItem();
            // A double-click where no row is selected gives null and is ignored.
            if (m != null) {
                // openMap returns the new map's controller, and highlightMesswert points its back
                // button at the table before circling the record.
                SceneManager.openMap().highlightMesswert(m);
            }
        }
    }
}
