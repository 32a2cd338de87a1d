/*
 * Wraps a Runnable with an id and enabled and cancelled flags. Two tasks are equal and hash alike
 * whenever their actions are equal, whatever their ids. RedrawReason gives the int codes that
 * Piano passes when it marks drawing phases as running.
 */
package obnotix.android.shared.visualpiano.abstracts;

public final class PianoTask
{
    private Runnable action;
    private boolean enabled;
    private boolean cancelled;
    private int id;

    public PianoTask(int id, Runnable action)
    {
        this.id = id;
        this.action = action;
        this.enabled = true;
        this.cancelled = false;
    }

    public final Runnable getAction()
    {
        return action;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final boolean isCancelled()
    {
        return cancelled;
    }

    public final int getId()
    {
        return id;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PianoTask pianoTask = (PianoTask) o;
        return action.equals(pianoTask.action);
    }

    @Override
    public final int hashCode()
    {
        return action.hashCode();
    }

    public static final class RedrawReason
    {
        /**
         * The codes are distinct bit values, 1 for OnDraw and 2 for OnSizeChanged.
         */
        public static final int OnSizeChanged = 0x2;
        public static final int OnDraw = 0x1;
        private static final int[] allValues = new int[]{OnDraw, OnSizeChanged};

        public static int[] values()
        {
            // Returns a copy so that callers cannot change the shared array.
            return allValues.clone();
        }

        protected RedrawReason()
        {}
    }
}
