package game;

import javax.microedition.lcdui.Graphics;

/**
 * Makes a screen current: it gets the canvas's graphics and the canvas, runs its init()
 * and becomes the screen the canvas renders.
 */
final class ScreenSwitcher {

    /**
     * Shows a loading screen. With clear the image cache is emptied first, since each
     * loading list is complete.
     */
    static void show(GameCanvas owner, LoadingView view, Graphics g, GameCanvas canvas, boolean clear) {
        if (clear) {
            BaseScreen.imageCache.clear();
        }
        makeCurrent(owner, view, g, canvas);
    }

    /**
     * Makes a screen whose images are loaded current; the image cache is kept.
     */
    static void switchTo(GameCanvas owner, BaseScreen screen, int offsetX, int offsetY, boolean loaded) {
        screen.offsetX = offsetX;
        screen.offsetY = offsetY;
        makeCurrent(owner, screen, owner.graphics, owner);
    }

    private static void makeCurrent(GameCanvas owner, BaseScreen screen, Graphics g, GameCanvas canvas) {
        screen.graphics = g;
        screen.canvas = canvas;
        screen.init();
        owner.screen = screen;
    }
}
