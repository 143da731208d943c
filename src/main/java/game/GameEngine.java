package game;

/**
 * What the game holds across screens.
 */
final class GameEngine {

    /** Releases the game's images before quitting. */
    static void dispose() {
        BaseScreen.imageCache.clear();
    }
}
