/*
 * Launches JavaFX and stores the primary stage in SceneManager before opening the menu, whose
 * scene is set on that stage.
 */
import helper.SceneManager;

import javafx.application.Application;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage primaryStage) {
        SceneManager.stage = primaryStage;
        SceneManager.openMenu();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
