/*
 * Background thread that loads each image named in the loading view's list from the jar root into
 * BaseScreen's shared image cache, one after another, and updates the view's progress after each
 * one. Four specific names also have their pixels copied into slots of GameConfig.radarDotPixels,
 * both unchanged and mirrored. Only those four names trigger the view's onImageLoaded callback.
 * When the whole list is done, the view's state is set to "complete". An exception stops the loop
 * before that point and is only printed.
 */
package game;

import javax.microedition.lcdui.Image;

final class ImageLoader extends Thread {

    /**
     * Shared with the view: this thread reads imageNames and writes progress and state on it.
     */
    private final LoadingView loading;

    ImageLoader(LoadingView loading) {
        this.loading = loading;
    }

    public final void run() {
        try {
            System.out.println("loading img");
            for (int i = 0; i < this.loading.imageNames.length; i++) {
                System.out.println(this.loading.imageNames[i]);
                // Names are resource paths relative to the jar root, so each one gets a leading
                // slash.
                BaseScreen.imageCache.put(this.loading.imageNames[i],
                        Image.createImage("/" + this.loading.imageNames[i]));
                if (this.loading.imageNames[i] == "sj_0.png") {
                    int w = BaseScreen.loadImage(this.loading.imageNames[i]).getWidth();
                    int h = BaseScreen.loadImage(this.loading.imageNames[i]).getHeight();
                    // getRGB fills w*h ARGB values row by row with scan length w. Each destination
                    // slot must hold at least w*h ints, or arraycopy throws and loading stops.
                    int[] buf = new int[w * h];
                    BaseScreen.loadImage(this.loading.imageNames[i]).getRGB(buf, 0, w, 0, 0, w, h);
                    System.arraycopy(buf, 0, GameConfig.radarDotPixels[0], 0, buf.length);
                    // Slot 0 gets the unmirrored pixels and slot 2 the vertical mirror; this image
                    // fills only these two slots.
                    buf = GameUtil.flipVertical(buf, w, h);
                    System.arraycopy(buf, 0, GameConfig.radarDotPixels[2], 0, buf.length);
                    this.loading.onImageLoaded(this.loading.imageNames[i]);
                } else if (this.loading.imageNames[i] == "sj_30.png") {
                    int w = BaseScreen.loadImage(this.loading.imageNames[i]).getWidth();
                    int h = BaseScreen.loadImage(this.loading.imageNames[i]).getHeight();
                    int[] buf = new int[w * h];
                    BaseScreen.loadImage(this.loading.imageNames[i]).getRGB(buf, 0, w, 0, 0, w, h);
                    System.arraycopy(buf, 0, GameConfig.radarDotPixels[4], 0, buf.length);
                    // This image fills four slots: the original in 4, the vertical mirror in 9,
                    // both mirrors in 6 and the horizontal mirror in 11.
                    int[] vertical = GameUtil.flipVertical(buf, w, h);
                    System.arraycopy(vertical, 0, GameConfig.radarDotPixels[9], 0, vertical.length);

                    // Mirroring both ways is computed again from buf, and the result equals a half
                    // turn of the image.
                    int[] both = GameUtil.flipHorizontal(GameUtil.flipVertical(buf, w, h), w, h);
                    System.arraycopy(both, 0, GameConfig.radarDotPixels[6], 0, both.length);

                    int[] horizontal = GameUtil.flipHorizontal(buf, w, h);
                    System.arraycopy(horizontal, 0, GameConfig.radarDotPixels[11], 0, horizontal.length);
                    this.loading.onImageLoaded(this.loading.imageNames[i]);
                } else if (this.loading.imageNames[i] == "sj_60.png") {
                    int w = BaseScreen.loadImage(this.loading.imageNames[i]).getWidth();
                    int h = BaseScreen.loadImage(this.loading.imageNames[i]).getHeight();
                    int[] buf = new int[w * h];
                    BaseScreen.loadImage(this.loading.imageNames[i]).getRGB(buf, 0, w, 0, 0, w, h);
                    // The same four transforms as the previous branch, landing in slots 8, 5, 10
                    // and 7 respectively.
                    System.arraycopy(buf, 0, GameConfig.radarDotPixels[8], 0, buf.length);
                    int[] vertical = GameUtil.flipVertical(buf, w, h);
                    System.arraycopy(vertical, 0, GameConfig.radarDotPixels[5], 0, vertical.length);

                    int[] both = GameUtil.flipHorizontal(GameUtil.flipVertical(buf, w, h), w, h);
                    System.arraycopy(both, 0, GameConfig.radarDotPixels[10], 0, both.length);

                    int[] horizontal = GameUtil.flipHorizontal(buf, w, h);
                    System.arraycopy(horizontal, 0, GameConfig.radarDotPixels[7], 0, horizontal.length);
                    this.loading.onImageLoaded(this.loading.imageNames[i]);
                } else if (this.loading.imageNames[i] == "sj_90.png") {
                    int w = BaseScreen.loadImage(this.loading.imageNames[i]).getWidth();
                    int h = BaseScreen.loadImage(this.loading.imageNames[i]).getHeight();
                    int[] buf = new int[w * h];
                    BaseScreen.loadImage(this.loading.imageNames[i]).getRGB(buf, 0, w, 0, 0, w, h);
                    System.arraycopy(buf, 0, GameConfig.radarDotPixels[1], 0, buf.length);
                    // This image is mirrored horizontally rather than vertically, and the mirror
                    // fills slot 3.
                    buf = GameUtil.flipHorizontal(buf, w, h);
                    System.arraycopy(buf, 0, GameConfig.radarDotPixels[3], 0, buf.length);
                    this.loading.onImageLoaded(this.loading.imageNames[i]);
                }
                // Integer percentage of names processed; for example, with 3 names it reads 33,
                // then 66, then 100.
                this.loading.progress = (i + 1) * 100 / this.loading.imageNames.length;
            }
            this.loading.state = "complete";
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }
}
