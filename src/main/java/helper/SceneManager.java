package helper;

import controller.MapController;
import controller.MenuController;
import controller.TableController;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class SceneManager {

    public static Stage stage;
    private static final String TITLE = "VBZ Hotspotz";


    /**
     * Öffnet eine neue scene und gibt den einhergehenden Kontroller zurück. Dieser ermöglicht, Methoden innerhalb des
     * Kontrollers aufzurufen.
     * @param title Anzufügender Text zum Windows Titel
     * @param resource FXML Datei
     * @param width Fensterbreite
     * @param height Fensterhöhe
     * @param resizable Erlaubt dem User das Fenster grössenzu ändern
     */
    private static Object openScene(String title, String resource, int width, int height, boolean resizable) {
        try {
            FXMLLoader loader = new FXMLLoader(SceneManager.class.getResource("/view/" + resource + ".fxml"));
            Parent root = loader.load();
            stage.setTitle(TITLE + " - " + title);
            stage.setScene(new Scene(root, width, height));
            stage.setResizable(resizable);
            // show is only needed the first time; later calls just swap the scene on the visible
            // stage.
            if (!stage.isShowing()) stage.show();
            stage.centerOnScreen();
            return loader.getController();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning the exception makes the typed casts in openMenu, openTable and openMap
            // throw ClassCastException instead of yielding null.
            return e;
        }
    }

    public static MenuController openMenu() {
        return (MenuController) openScene("Menu", "menu", 600, 400, true);
    }

    public static TableController openTable() {
        return (TableController) openScene("Tabelle", "table", 800, 600, true);
    }

    public static MapController openMap() {
        // The fixed, non-resizable size leaves room around the 964 by 576 area that MapController
        // maps coordinates onto.
        return (MapController) openScene("Karte", "map", 1014, 652, false);
    }

}
