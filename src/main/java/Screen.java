/**
 * A screen that the host shows: it gets the host's ticks, paints and keys.
 */
public interface Screen {

    void onShow();

    void onPause();

    void onResume();

    void release();

    void tick();

    void paint(Canvas g);

    void onKeyPressed(int key);

    void onKeyReleased(int key);

}
