package controller;

import app.Data;
import app.Position;
import app.Record;

import helper.SceneManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.effect.BoxBlur;
import javafx.scene.paint.Color;

public class MapController implements Initializable {
    // Konstanten Grenzen für die längen und breitengrade der karte
    private static final double MIN_LAT = 47.3653;
    private static final double MAX_LAT = 47.3870;
    private static final double MIN_LON = 8.5167;
    private static final double MAX_LON = 8.5697;
    @FXML
    private Button zurueckButton;
    @FXML
    private Canvas canvas;
    private GraphicsContext gc;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        zurueckButton.setUserData("menu");
        gc = canvas.getGraphicsContext2D();
        gc.setGlobalAlpha(0.7);
        gc.setEffect(new BoxBlur(7, 7, 1));
        drawDelays();
    }

    public void onOpenPrevious(ActionEvent event) {
        // The user data, set to "menu" in initialize and "table" by highlightMesswert, decides
        // which scene the back button returns to.
        if ("table".equals(zurueckButton.getUserData())) {
            SceneManager.openTable();
        } else {
            SceneManager.openMenu();
        }
    }

    private void drawDelays() {
        Data.getRecords().forEach(this::drawRecord);
    }

    // :: :: :: TRANSLATE

    // Kartenbreite in Pixel pro Längengrad
    private double translateX(double lon) {
        // 964 pixels span the longitude range, so MIN_LON maps to x 0 and MAX_LON to x 964.
        double factorX = 964.0/(MAX_LON - MIN_LON);
        return (lon-MIN_LON)*factorX;
    }

    // Kartenhöhe in Pixel pro Breitengrad, Y-Achse nach unten
    private double translateY(double lat) {
        double factorY = 576.0/(MAX_LAT - MIN_LAT);
        // Subtracting from 576 flips the axis: MAX_LAT maps to y 0 and MIN_LAT to y 576.
        return 576.0-(lat-MIN_LAT)*factorY;
    }

    // MESSWERTE

    /**
     * Berechnet die Kreisgrösse für eine Verspätung
     * @param delay Verspätung
     * @return Kreisgrösse
     */
    private int dotSize(int delay) {
        // Integer division scales to 0..30 pixels; with maxDelay 200, a delay of 50 gives
        // 30*50/200 = 7. A maxDelay of 0 counts as 1, so delays of 0 or below get no dot.
        return 30 * delay / Math.max(1, Data.getMaxDelay());
    }

    private Color dotColor(int delay) {
        // Delays below 0 are held at 0, as they would push the green value above 1, which
        // Color.color rejects.
        double percent = Math.max(0, (double) delay / Math.max(1, Data.getMaxDelay()));
        return Color.color(0.8, 1 - percent, 0);
    }

    /**
     * Zeichnet einen Messwert auf die Karte.
     * @param r Record/Messwert mit Verspätung und Position
     */
    private void drawRecord(Record r) {
        Position p = r.getPosition();
        int dotSize = dotSize(r.getDelay());
        gc.setFill(dotColor(r.getDelay()));
        // dotSize / 2 is integer division, so odd sizes are centred half a pixel off.
        gc.fillOval(translateX(p.getLon()) - dotSize /2,
                    translateY(p.getLat()) - dotSize /2,
                    dotSize, dotSize);
    }

    private void drawSelection(Record r) {
        Position p = r.getPosition();
        // Overrides the blur and alpha set in initialize, so anything drawn after the selection is
        // sharp and opaque.
        gc.setEffect(new BoxBlur(1,1,1));
        gc.setGlobalAlpha(1);
        gc.setLineWidth(5);
        gc.setStroke(Color.BLUE);

        gc.strokeOval(translateX(p.getLon())-20, translateY(p.getLat())-20, 40, 40);
    }

    /**
     * Called after openMap returns, so the dots are already drawn and the ring sits on top.
     */
    void highlightMesswert(Record r) {
        zurueckButton.setText("Zurück zur Tabelle");
        zurueckButton.setUserData("table");
        drawSelection(r);
    }
}
