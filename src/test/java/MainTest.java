/*
 * Drives the real application through TestFX, clicking controls by id and checking window titles,
 * scene sizes, labels, table rows and canvas pixel colours. Before each test, the @Start method
 * restores MenuController's static query and file fields by reflection, clears the shared record
 * list and launches Main on the given stage. Helper methods build a fresh SQLite database in a
 * temporary directory. They inject it as the chosen file and reopen the menu, as a file selection
 * would. pixel turns a latitude and longitude into canvas coordinates so a test can read the
 * colour drawn at a stop.
 */
import app.Data;
import app.Record;

import controller.MenuController;

import helper.SceneManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs of ../shared/JOBS.md, each run from Main like a user would.
 */
@ExtendWith(ApplicationExtension.class)
class MainTest {

    /**
     * Shared by all tests; createDatabase deletes and rebuilds test.db in it on every call.
     */
    @TempDir
    static Path dir;
    /**
     * Holds the query text as it was on the first start, so each later test starts from that text
     * and not from one an earlier test edited.
     */
    private static String defaultQuery;
    private Stage stage;

    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
        // file und query sind statisch im MenuController: vor jedem Test zurücksetzen.
        Field query = field("query");
        // Read only once, because by the second test the field may already hold an edited query
        // such as "<= 50".
        if (defaultQuery == null) defaultQuery = (String) query.get(null);
        query.set(null, defaultQuery);
        // A null file puts the menu back in its no-database state.
        field("file").set(null, null);
        // The record list is shared too, so without clearing it a previous test's records would
        // change counts and the table.
        Data.getRecords().clear();
        new Main().start(stage);
    }

    /**
     * get(null) and set(null, ...) in the callers work only because these fields are static;
     * setAccessible allows access whatever their modifier.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field f = MenuController.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Wie nach der Dateiauswahl: Datei setzen und das Menu neu öffnen. */
    private void chooseDatabase(FxRobot robot) throws Exception {
        field("file").set(null, createDatabase());
        // openMenu runs inside interact so the scene is rebuilt on the FX thread and reads the
        // newly set file.
        robot.interact(SceneManager::openMenu);
    }

    private void loadRecords(FxRobot robot) throws Exception {
        chooseDatabase(robot);
        robot.clickOn("#queryButton");
    }

    /** Zwei Haltepunkte bleiben: B (200) und A (50 + 30); Linie 31 und Delays <= 0 fallen weg. */
    private static File createDatabase() throws SQLException {
        File file = dir.resolve("test.db").toFile();
        // Deleting first is needed because the CREATE TABLE statements below would fail on tables
        // left from an earlier test.
        file.delete();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath())) {
            c.createStatement().executeUpdate("CREATE TABLE Linie(Id INTEGER, Nummer INTEGER)");
            c.createStatement().executeUpdate("CREATE TABLE Haltestelle(Id INTEGER, Langname TEXT)");
            c.createStatement().executeUpdate("CREATE TABLE Haltepunkt(Id INTEGER, Haltestelle_Id INTEGER, Latitude REAL, Longitude REAL)");
            c.createStatement().executeUpdate("CREATE TABLE Ankunftszeiten(Haltepunkt_Id INTEGER, Linie_Id INTEGER, Delay INTEGER)");
            // insert splits the flat values into rows by parameter count, so Linie gets (1, 4) and
            // (2, 31).
            insert(c, "INSERT INTO Linie VALUES (?, ?)", 1, 4, 2, 31);
            insert(c, "INSERT INTO Haltestelle VALUES (?, ?)", 1, "A", 2, "B", 3, "C");
            insert(c, "INSERT INTO Haltepunkt VALUES (?, ?, ?, ?)",
                    1, 1, 47.3700, 8.5300, 2, 2, 47.3760, 8.5430, 3, 3, 47.3800, 8.5600);
            // Rows as (Haltepunkt, Linie, Delay): (1,1,50), (1,1,30), (1,1,0), (2,1,200),
            // (2,2,1000), (3,1,-5). Linie 2 has Nummer 31 and fails "<= 17", and 0 and -5 fail
            // "Delay > 0", which leaves A with 50 + 30 = 80, B with 200 and C with nothing.
            insert(c, "INSERT INTO Ankunftszeiten VALUES (?, ?, ?)",
                    1, 1, 50, 1, 1, 30, 1, 1, 0, 2, 1, 200, 2, 2, 1000, 3, 1, -5);
        }
        return file;
    }

    private static void insert(Connection c, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            // i % n + 1 gives the 1-based parameter index, and a row runs once its last parameter
            // is set. With n = 2 and four values, indices go 1, 2 (execute), 1, 2 (execute);
            // trailing values that do not fill a row are never executed.
            int n = ps.getParameterMetaData().getParameterCount();
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i % n + 1, values[i]);
                if (i % n == n - 1) ps.executeUpdate();
            }
        }
    }

    /**
     * Maps longitude 8.5167 to 8.5697 onto 964 px and latitude 47.3653 to 47.3870 onto 576 px,
     * flipped because y grows downward. For B (47.3760, 8.5430): x = 0.0263 * 964 / 0.053 ≈ 478, y
     * = 576 - 0.0107 * 576 / 0.0217 ≈ 291. dx moves the probe sideways.
     */
    private Color pixel(FxRobot robot, double lat, double lon, double dx) {
        Canvas canvas = robot.lookup("#canvas").queryAs(Canvas.class);
        WritableImage[] shot = new WritableImage[1];
        // The snapshot must be taken on the FX thread; the one-element array lets the lambda hand
        // the image out.
        robot.interact(() -> shot[0] = canvas.snapshot(null, null));
        int x = (int) ((lon - 8.5167) * 964 / (8.5697 - 8.5167) + dx);
        int y = (int) (576 - (lat - 47.3653) * 576 / (47.3870 - 47.3653));
        return shot[0].getPixelReader().getColor(x, y);
    }

    @Test
    void startOpensMenu(FxRobot robot) {
        assertTrue(stage.getTitle().endsWith(" - Menu"));
        assertEquals(600, stage.getScene().getWidth());
        assertEquals(400, stage.getScene().getHeight());
        assertTrue(robot.lookup("#textArea").queryAs(TextArea.class).getText().contains("WHERE l.Nummer <= 17"));
        assertEquals("# Records: 0", robot.lookup("#resultLabel").queryAs(Label.class).getText());
        assertFalse(robot.lookup("#openDbButton").queryButton().isDisabled());
        // With no database chosen, only the open button is usable.
        for (String id : new String[]{"#queryButton", "#openTableButton", "#openMapButton"}) {
            assertTrue(robot.lookup(id).queryButton().isDisabled());
        }
    }

    @Test
    void chosenDatabaseEnablesButtonsAndQueryStays(FxRobot robot) throws Exception {
        chooseDatabase(robot);
        assertTrue(robot.lookup("#openDbButton").queryButton().isDisabled());
        for (String id : new String[]{"#queryButton", "#openTableButton", "#openMapButton"}) {
            assertFalse(robot.lookup(id).queryButton().isDisabled());
        }
        TextArea textArea = robot.lookup("#textArea").queryAs(TextArea.class);
        String query = textArea.getText();
        // Edits the query, runs it and reopens the menu to show the edited text persists across
        // scene changes.
        robot.interact(() -> textArea.setText(query.replace("<= 17", "<= 50")));
        robot.clickOn("#queryButton");
        robot.interact(SceneManager::openMenu);
        assertTrue(robot.lookup("#textArea").queryAs(TextArea.class).getText().contains("<= 50"));
    }

    @Test
    void queryCountsRecords(FxRobot robot) throws Exception {
        loadRecords(robot);
        assertEquals("# Records: 2", robot.lookup("#resultLabel").queryAs(Label.class).getText());
    }

    @Test
    void failingQueryShowsErrorAndEmptiesList(FxRobot robot) throws Exception {
        loadRecords(robot);
        TextArea textArea = robot.lookup("#textArea").queryAs(TextArea.class);
        // This query yields no Latitude column, so the error dialog's content, the exception
        // message, is expected to name it.
        robot.interact(() -> textArea.setText("SELECT Langname AS Name, 1 AS Delay FROM Haltestelle"));
        robot.clickOn("#queryButton");
        DialogPane dialog = robot.lookup(".dialog-pane").queryAs(DialogPane.class);
        assertEquals("Ein Problem ist aufgetreten bei Abfragen der Datenbank", dialog.getHeaderText());
        assertTrue(dialog.getContentText().contains("Latitude"), dialog.getContentText());
        // The dialog blocks until closed; only then is the label checked for the emptied list.
        robot.clickOn(dialog.lookupButton(ButtonType.OK));
        assertEquals("# Records: 0", robot.lookup("#resultLabel").queryAs(Label.class).getText());
    }

    @Test
    void tableSortedByDelayAndBackToMenu(FxRobot robot) throws Exception {
        loadRecords(robot);
        robot.clickOn("#openTableButton");
        assertTrue(stage.getTitle().endsWith(" - Tabelle"));
        assertEquals(800, stage.getScene().getWidth());
        TableView<Record> table = robot.lookup("#tableView").queryTableView();
        // Rows are sorted by delay, highest first: B with 200, then A with 50 + 30 = 80.
        assertEquals("B", table.getItems().get(0).getName());
        assertEquals(200, table.getItems().get(0).getDelay());
        assertEquals("A", table.getItems().get(1).getName());
        assertEquals(80, table.getItems().get(1).getDelay());
        robot.clickOn("Zurück zum Menu");
        assertTrue(stage.getTitle().endsWith(" - Menu"));
    }

    @Test
    void mapDrawsDotsAndBackToMenu(FxRobot robot) throws Exception {
        loadRecords(robot);
        robot.clickOn("#openMapButton");
        assertTrue(stage.getTitle().endsWith(" - Karte"));
        assertFalse(stage.isResizable());
        Scene scene = stage.getScene();
        assertEquals(1014, scene.getWidth());
        assertEquals(652, scene.getHeight());
        // B hat die grösste Verspätung: grosser, roter Punkt; A kleiner und orange.
        Color b = pixel(robot, 47.3760, 8.5430, 0);
        // The largest delay is expected to be drawn red, so red clearly exceeds green and blue
        // stays low.
        assertTrue(b.getRed() > b.getGreen() + 0.4 && b.getBlue() < 0.5, b.toString());
        Color a = pixel(robot, 47.3700, 8.5300, 0);
        assertTrue(a.getGreen() > b.getGreen() + 0.2 && a.getBlue() < 0.6, a.toString());
        // Ohne Record bleibt die Karte leer.
        assertEquals(Color.WHITE, pixel(robot, 47.3800, 8.5600, 0));
        robot.clickOn("#zurueckButton");
        assertTrue(stage.getTitle().endsWith(" - Menu"));
        // Nur Verspätungen <= 0 (A: 0, C: -5): die Karte öffnet sich trotzdem, ohne Punkte.
        TextArea textArea = robot.lookup("#textArea").queryAs(TextArea.class);
        // With the filter inverted, only A's 0 and C's -5 rows match, and the map must still open,
        // with C's spot staying white.
        robot.interact(() -> textArea.setText(textArea.getText().replace("z.Delay > 0", "z.Delay <= 0")));
        robot.clickOn("#queryButton");
        robot.clickOn("#openMapButton");
        assertTrue(stage.getTitle().endsWith(" - Karte"));
        assertEquals(Color.WHITE, pixel(robot, 47.3800, 8.5600, 0));
    }

    @Test
    void doubleClickInTableRingsRecordOnMap(FxRobot robot) throws Exception {
        loadRecords(robot);
        robot.clickOn("#openTableButton");
        // Doppelklick ohne Auswahl macht nichts.
        TableView<Record> table = robot.lookup("#tableView").queryTableView();
        // Double-clicking with no row selected must leave the table open.
        robot.doubleClickOn(table, MouseButton.PRIMARY);
        assertTrue(stage.getTitle().endsWith(" - Tabelle"));
        robot.doubleClickOn("A");
        assertTrue(stage.getTitle().endsWith(" - Karte"));
        // Probes 20 px right of A's centre, outside the dot, where the ring is expected in blue.
        Color ring = pixel(robot, 47.3700, 8.5300, 20);
        assertTrue(ring.getBlue() > 0.8 && ring.getRed() < 0.2, ring.toString());
        Button back = robot.lookup("#zurueckButton").queryButton();
        // Opened from the table, the map's back button leads back to the table, not the menu.
        assertEquals("Zurück zur Tabelle", back.getText());
        robot.clickOn(back);
        assertTrue(stage.getTitle().endsWith(" - Tabelle"));
    }
}
