/*
 * Holds the reader's content as three arrays indexed by page, so entry i of titles, pageNames and
 * pageTexts all describe the same page, plus the face names and point sizes of the body and header
 * fonts.
 */
package data;

/**
 * The pages (page i's title, list name and text) and the faces and sizes of the fonts.
 */
public class Settings {

    public static final String[] titles = {
        "The mill by the river",
        "A night on the lake",
        "The lighthouse keeper's garden",
    };

    public static final String[] pageNames = {
        "THE MILL",
        "THE LAKE",
        "THE LIGHTHOUSE",
    };

    /**
     * Font.wrap ends a line at each '\n', so a '\n\n' leaves one empty line between paragraphs.
     */
    public static final String[] pageTexts = {
        "THE OLD MILL STANDS WHERE THE RIVER BENDS. ITS WHEEL TURNED FOR 200 YEARS AND GROUND "
        + "THE GRAIN OF 12 VILLAGES.\n\nIN 1911 A FLOOD TOOK THE WHEEL AWAY. THE MILLER BUILT "
        + "A NEW ONE OF OAK, AND IT TURNS TO THIS DAY.\n\nLOOK AT THE PICTURE: THE DOOR ON THE "
        + "LEFT LED TO THE STORE, THE STAIRS ON THE RIGHT TO THE STONES.",
        "THE LAKE IS STILL AT NIGHT. 3 BOATS WAIT BY THE PIER.",
        "THE KEEPER GREW BEANS, ONIONS AND ROSES BEHIND THE WALL, OUT OF THE SEA WIND.",
    };

    public static final String bodyFace = "Monospaced";
    public static final String headerFace = "Monospaced";
    public static final int bodySize = 12;
    public static final int headerSize = 14;

}
