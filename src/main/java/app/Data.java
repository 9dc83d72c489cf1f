package app;

import helper.Alerts;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Data {
    private static List<Record> records = new ArrayList<>();
    private static int maxDelay = 0;

    public static List<Record> getRecords() {
        return records;
    }

    public static int getMaxDelay() {
        return maxDelay;
    }

    /**
     * Lade Datenbank, führe eine Abfrage durch, und speichere das Ergebnis.
     * @param file SQLite Datenbank
     * @param query SQLite Abfrage die genau diese Kolonnen erstellt:
     *              "Name" (String), "Delay"(int), "Latitude"(double), "Longitude"(double)
     */
    public static void loadDatabase(File file, String query) {
        if (file == null) return; // Nichts auswählen = Nichts machen

        // Clearing first means a failed query leaves an empty list and a max delay of 0, not the
        // previous result.
        records.clear();
        maxDelay = 0;

        Connection conn = null;
        try {
            // SQlite db verbindung
            String url = "jdbc:sqlite:" + file.getAbsolutePath();
            conn = DriverManager.getConnection(url);

            // DB Query & speichern der Abfrageresultate
            ResultSet rs = conn.createStatement().executeQuery(query);
            while (rs.next()) {
                Record r = new Record(
                        rs.getString("Name"),
                        rs.getInt("Delay"),
                        rs.getDouble("Latitude"),
                        rs.getDouble("Longitude")
                );
                // maxDelay starts at 0, so with no records or only non-positive delays it stays 0;
                // the map then divides by 1.
                maxDelay = Math.max(maxDelay, r.getDelay());
                records.add(r);
            }
        } catch (SQLException e) {
            Alerts.showExceptionInfo("Ein Problem ist aufgetreten bei Abfragen der Datenbank", e);
        } finally {
            // Closing the connection also closes the statement and result set opened on it.
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                Alerts.showExceptionInfo("Ein Problem ist aufgetreten beim Schliessen der Datenbankverbindung", e);
            }
        }
    }

}
