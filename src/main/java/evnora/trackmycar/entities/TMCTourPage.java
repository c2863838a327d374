/*
 * Plain mutable holder for an image resource id and its description text.
 */
package evnora.trackmycar.entities;

public class TMCTourPage {
    public String mDescription;
    public int mImgResource;
}
