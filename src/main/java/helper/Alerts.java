package helper;

import javafx.scene.control.Alert;

public class Alerts {

    /**
     * Zeigt einen Fehlerdialog mit der Meldung der Exception und wartet, bis der User ihn schliesst.
     * @param text Beschreibung des Problems
     * @param e Aufgetretene Exception
     */
    public static void showExceptionInfo(String text, Exception e) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Fehler");
        alert.setHeaderText(text);
        alert.setContentText(e.getMessage());
        // showAndWait blocks until the dialog closes and must run on the JavaFX application
        // thread.
        alert.showAndWait();
    }
}
