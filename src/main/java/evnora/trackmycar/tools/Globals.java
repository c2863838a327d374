/*
 * Holds the app-wide distance unit and map display mode as two mutable static fields, each typed
 * by one of the enums below, whose constants carry integer codes. getValue turns a constant into
 * its code, and setValue turns a code back into a constant and stores it in the matching static
 * field, so values can move between these enums and plain ints.
 */
package evnora.trackmycar.tools;

public class Globals {
    public static Unit mUnit = Unit.Meters;
    public static MapModes mMapMode = MapModes.RoadMap;

    private Globals() {}

    public enum MapModes {
        RoadMap(0),
        Satellite(1),
        Hybrid(2),
        Terrain(3);

        private int value;

        MapModes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * This ignores the constant it is called on, so any MapModes value can set the global
         * field. Codes 0 to 3 pick the constant with that code, and any other code, such as -1,
         * falls back to Hybrid.
         */
        public void setValue(int value) {
            switch(value) {
                case 0:
                    mMapMode = RoadMap;
                    break;
                case 1:
                    mMapMode = Satellite;
                    break;
                case 2:
                    mMapMode = Hybrid;
                    break;
                case 3:
                    mMapMode = Terrain;
                    break;
                default:
                    mMapMode = Hybrid;
            }
        }
    }

    public enum Unit {
        Feet(0),
        Meters(1),
        Kilometers(2),
        Miles(3),
        Automatic(4);

        private int value;

        Unit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * This uses the same mapping as MapModes.setValue, over codes 0 to 4, but an unknown code
         * falls back to Meters.
         */
        public void setValue(int value) {
            switch (value) {
                case 0:
                    mUnit = Feet;
                    break;
                case 1:
                    mUnit = Meters;
                    break;
                case 2:
                    mUnit = Kilometers;
                    break;
                case 3:
                    mUnit = Miles;
                    break;
                case 4:
                    mUnit = Automatic;
                    break;
                default:
                    mUnit = Meters;
            }
        }
    }
}
