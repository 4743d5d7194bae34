/**
 * Draws items, texts, soft keys and arrows on the display. Each is anchored at x and y: h 0 left, 1
 * centre, 2 right of x; v 1 centre, 3 top, 4 bottom at y.
 */
public class Widgets {

    private static int left(int x, int width, int h) {
        return x-width*h/2;
    }

    private static int top(int y, int height, int v) {
        if (v == 3) {
            return y;
        }
        return v == 4 ? y-height : y-height/2;
    }

    public static void drawImage(Canvas g, short item, int x, int y, int h, int v) {
        g.drawItem(item, left(x, g.widthOf(item), h), top(y, g.heightOf(item), v));
    }

    public static void drawText(Canvas g, Font font, int x, int y, String text, int h, int v) {
        g.drawText(font, text, left(x, font.widthOf(text), h), top(y, font.getHeight(), v));
    }

    /**
     * Item 5 in each bottom corner with its label centred on it; no tab where the label is null.
     */
    public static void drawSoftKeys(Canvas g, Font font, String left, String right) {
        String[] labels = {left, right};
        for (int i = 0; i < 2; i++) {
            if (labels[i] != null) {
                drawImage(g, (short) 5, i*176, 208, 2*i, 4);
                drawText(g, font, i*176+(1-2*i)*g.widthOf(5)/2,
                        208-g.heightOf(5)/2, labels[i], 1, 1);
            }
        }
    }

    /**
     * A small filled triangle pointing left (0), right (2), up (3) or down (4).
     */
    public static void drawArrow(Canvas g, int dir, int x, int y, int h, int v) {
        boolean across = dir < 3;
        int w = across ? 5 : 10;
        int ht = across ? 10 : 5;
        int l = left(x, w, h);
        int t = top(y, ht, v);
        if (dir == 0) {
            g.fillPolygon(new int[] {l+w, l+w, l}, new int[] {t, t+ht, t+ht/2});
        } else if (dir == 2) {
            g.fillPolygon(new int[] {l, l, l+w}, new int[] {t, t+ht, t+ht/2});
        } else if (dir == 3) {
            g.fillPolygon(new int[] {l, l+w, l+w/2}, new int[] {t+ht, t+ht, t});
        } else {
            g.fillPolygon(new int[] {l, l+w, l+w/2}, new int[] {t, t, t+ht});
        }
    }

}
