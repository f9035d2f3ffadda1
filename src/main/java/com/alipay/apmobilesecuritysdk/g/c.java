/*
 * Runs queued Runnables one after another, polling from the front of a.c until it is empty. The
 * finally block calls b.access$10000 even if a task throws.
 */
package com.alipay.apmobilesecuritysdk.g;

final class c implements Runnable {
    final b a;

    c(b b1) {
        this.a = b1;
    }

    @Override
    public final void run() {
        Runnable poll;
        try {
            android.os.Process.setThreadPriority(0);
            while (true) {
                if (this.a.c.isEmpty()) {
                    break;
                }
                poll = (Runnable) this.a.c.pollFirst();
                // A null from pollFirst is skipped rather than run.
                if (poll != null) {
                    poll.run();
                }
            }
        } catch (Exception e) {
        } finally {
            b.access$10000(this.a);
        }
    }
}
