/*
 * Holds one query row: a name, an integer delay and a Position built from latitude and longitude;
 * the constructor is package-private, so only code in app, such as Data, creates records.
 */
package app;

public class Record {
    private Position position;
    private int delay;
    private String name;

    Record(String name, int delay, double lat, double lon) {
        this.position = new Position(lat, lon);
        this.delay = delay;
        this.name = name;
    }

    public Position getPosition() {
        return position;
    }

    public int getDelay() {
        return delay;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Record{" +
                "name='" + name + '\'' +
                ", delay=" + delay +
                ", position=" + position +
                '}';
    }
}
