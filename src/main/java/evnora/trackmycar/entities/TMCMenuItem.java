/*
 * Plain mutable holder pairing a resource id with a description text.
 */
package evnora.trackmycar.entities;

public class TMCMenuItem {
    public int mResourceID;
    public String mDescription;
}
