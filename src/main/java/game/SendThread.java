package game;

final class SendThread extends Thread {

    private final MainMenuScreen connection;

    SendThread(MainMenuScreen connection) {
        this.connection = connection;
    }

    public final void run() {
        if (this.connection.smsSender.send()) {
            this.connection.smsResult = 1;
        } else {
            this.connection.smsResult = 2;
        }

    }
}
