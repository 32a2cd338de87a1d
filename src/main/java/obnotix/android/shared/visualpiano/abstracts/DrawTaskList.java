/*
 * Both add and the removal in setRunning lock the instance. The due actions run after the lock is
 * released. A task that an action adds for the same reason therefore waits for the next stop and
 * is not run in the current pass.
 */
package obnotix.android.shared.visualpiano.abstracts;

import java.util.ArrayList;

/**
 * Tasks waiting for a redraw reason. When that reason stops running, its enabled and uncancelled
 * tasks run once and are removed. A task equal to one already waiting is not added again.
 */
public final class DrawTaskList {

    private final ArrayList<PianoTask> tasks = new ArrayList<>();

    public synchronized void add(PianoTask task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    public void setRunning(int reason, boolean isRunning) {
        ArrayList<PianoTask> due = new ArrayList<>();
        synchronized (this) {
            // Starting a reason does nothing; only stopping it drains its tasks.
            if (isRunning) {
                return;
            }
            // Iterates over a copy so tasks can be removed from the live list inside the loop.
            for (PianoTask task : new ArrayList<>(tasks)) {
                if (task.getId() == reason) {
                    tasks.remove(task);
                    // Disabled or cancelled tasks are still removed, just not run.
                    if (task.isEnabled() && !task.isCancelled()) {
                        due.add(task);
                    }
                }
            }
        }
        for (PianoTask task : due) {
            task.getAction().run();
        }
    }
}
