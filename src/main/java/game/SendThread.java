/*
 * Runs the menu's SMS send on its own thread and records the outcome in smsResult: 1 on success, 2
 * on failure.
 */
package game;

final class SendThread extends Thread {

    private final MainMenuScreen menu;

    SendThread(MainMenuScreen menu) {
        this.menu = menu;
    }

    public final void run() {
        if (this.menu.smsSender.send()) {
            this.menu.smsResult = 1;
        } else {
            this.menu.smsResult = 2;
        }

    }
}
