/**
 * The host of the screens: its state, its display, the move to another view and the end.
 */
public interface Navigator {

    int getState();

    Canvas getDisplay();

    void navigate(byte view);

    void exit();

}
