/*
 * Drives the menu scene, where the user picks a SQLite file, edits the SQL in the text area and
 * runs it through Data, and the label shows how many records the query returned. The query and
 * file are static, so they survive when the menu scene is reloaded from the table or map. On
 * reload, initialize puts the last query back into the text area and the last count into the
 * label. Once a file is chosen, the open button is disabled and the query, table and map buttons
 * are enabled.
 */
package controller;

import app.Data;

import helper.SceneManager;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.stage.FileChooser;

public class MenuController implements Initializable {

    /**
     * The default query sums positive delays per stop point for lines numbered 17 or lower,
     * yielding the Name, Delay, Latitude and Longitude columns that Data reads.
     */
    private static String query = """
    SELECT
    \ts.Langname AS Name,
    \tSUM(z.Delay) AS Delay,
    \tp.Latitude,
    \tp.Longitude
    FROM Ankunftszeiten z
    \tJOIN Haltepunkt p ON z.Haltepunkt_Id = p.Id
    \tJOIN Haltestelle s ON p.Haltestelle_Id = s.Id
    \tJOIN Linie l ON z.Linie_Id = l.Id
    WHERE l.Nummer <= 17
    \tAND z.Delay > 0
    GROUP BY p.Id;""";
    private static File file = null;

    @FXML
    private Button openDbButton;
    @FXML
    private Button queryButton;
    @FXML
    private Button openTableButton;
    @FXML
    private Button openMapButton;
    @FXML
    private Label resultLabel;
    @FXML
    private TextArea textArea;
    private final FileChooser fileChooser = new FileChooser();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("SQLite Database (*.db)", "*.db"));

        textArea.setText(query);
        updateButtonState();
        updateRecordCount();
    }

    private void updateButtonState() {
        boolean ready = file != null;
        openDbButton.setDisable(ready);
        queryButton.setDisable(!ready);
        openTableButton.setDisable(!ready);
        openMapButton.setDisable(!ready);
    }

    public void onOpenTable(ActionEvent event) {
        SceneManager.openTable();
    }

    public void onOpenMap(ActionEvent event) {
        SceneManager.openMap();
    }

    public void onLoadDatabase(ActionEvent actionEvent) {
        // showOpenDialog returns null when the dialog is cancelled, which keeps the other buttons
        // disabled.
        file = fileChooser.showOpenDialog(SceneManager.stage);
        updateButtonState();
    }

    public void onQuery(ActionEvent actionEvent) {
        query = textArea.getText();
        Data.loadDatabase(file, query);
        updateRecordCount();
    }

    private void updateRecordCount() {
        resultLabel.setText("# Records: " + Data.getRecords().size());
    }
}
