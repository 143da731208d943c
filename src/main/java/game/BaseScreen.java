package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of the game. The canvas renders the current screen every frame and hands it
 * the keys and touches. Touch areas are rectangles {x, y, w, h}; their indexes mean
 * 0 up, 1 down, 2 left, 3 right, 4 centre, 5 OK/fire, 6 second key, 7 back, then
 * whatever the screen adds.
 */
public abstract class BaseScreen {

    /** Images by file name, filled by the loading screen. */
    static Hashtable imageCache = new Hashtable();

    Graphics graphics;
    GameCanvas canvas;

    private int[][] hitAreas = null;
    int offsetX = 0;
    int offsetY = 0;

    /**
     * The cached image; on a miss it is loaded into the cache.
     */
    static Image loadImage(String name) {
        Image image = (Image) imageCache.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name);
                imageCache.put(name, image);
            } catch (Exception e) {
                System.out.println(name + " " + e.toString());
            }
        }
        return image;
    }

    /**
     * Whether the touched indexes hold the given index.
     */
    static boolean hasKey(int[] keys, int index) {
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == index) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The indexes of every touch area that holds the point.
     */
    int[] pointerToKeys(int x, int y) {
        int count = 0;
        int[] found = new int[hitAreas == null ? 0 : hitAreas.length];
        for (int i = 0; i < found.length; i++) {
            int[] r = hitAreas[i];
            if (x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3]) {
                found[count++] = i;
            }
        }
        int[] keys = new int[count];
        System.arraycopy(found, 0, keys, 0, count);
        return keys;
    }

    void setHitAreas(int[][] rects) {
        this.hitAreas = rects;
    }

    int getOffsetX() {
        return offsetX;
    }

    int getOffsetY() {
        return offsetY;
    }

    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    /** Runs once when the screen becomes current, before its first render. */
    public abstract void init();

    public abstract void pointerPressed(int x, int y);

    public abstract void pointerReleased(int x, int y);

    public abstract void render();
}
