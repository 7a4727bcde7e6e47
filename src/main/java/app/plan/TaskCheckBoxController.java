/*
 * Drives a task check-box image for one ScheduleEntry. bind stores the entry and listener, derives
 * a TaskState from the entry's flags, the current time and the checked flag, and sets the image, a
 * tagged click listener and a 1.1 scale when highlighting. isDone and isHighlighting reuse the
 * cached state, computing it only while it is still na.
 */
package app.plan;

import android.widget.ImageView;

import com.velsadex.slib.activity.gallery.TaggedClickListener;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.login.DeferredRunnable;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.todo.R;

public final class TaskCheckBoxController {
    public final SHandler handler = new SHandler();

    public TaskActionListener listener;

    public ScheduleEntry plan;
    public TaskState state = TaskState.na;

    public final void bind(final ImageView img, final ScheduleEntry plan, final TaskActionListener listener) {
        // A null entry leaves the earlier binding and image untouched.
        if (plan == null) {
            return;
        }
        this.plan = plan;
        this.listener = listener;
        state = computeState();

        int res;
        // delayed, ready and any unlisted state share the plain check-box drawable.
        switch (state) {
            case delayed:
            case ready:
            default:
                res = R.drawable.img_task_chkbox;
                break;
            case done:
                res = R.drawable.img_task_done_g;
                break;
            case highlighting:
                res = R.drawable.img_task_done_h;
                break;
        }

        if (img != null) {
            img.setOnClickListener(new TaggedClickListener(7, this, img));

            img.setImageResource(res);
            float scale = state == TaskState.highlighting ? 1.1f : 1.f;
            img.setScaleX(scale);
            img.setScaleY(scale);
        }
    }

    public final DeferredRunnable refresher = new DeferredRunnable(4, this);

    public final TaskState computeState() {
        if (plan != null) {
            // Flags at or below zero mean the entry is open: a depoch past the entry's epoch is
            // delayed, and on the same day a timed plan whose clock is before now is delayed too;
            // otherwise ready. Positive flags give highlighting when checked is set, else done.
            if (plan.flags <= 0) {
                int epoch = SDateTime.getEpochTime();
                int depoch = SDateTime.getDepoch(epoch);
                int time = SDateTime.getClock(epoch);
                if (depoch <= plan.epoch) {
                    if (depoch == plan.epoch && plan.plan != null &&
                            plan.plan.timed && plan.plan.clock < time) {
                        return TaskState.delayed;
                    }
                    return TaskState.ready;
                } else {
                    return TaskState.delayed;
                }
            } else {
                if (checked) {
                    return TaskState.highlighting;
                } else {
                    return TaskState.done;
                }
            }
        }
        return TaskState.na;
    }

    /**
     * computeState reads checked, so it must be set before bind for the highlighting state to
     * show.
     */
    public boolean checked = false;

    public final boolean isDone() {
        if (state == TaskState.na) {
            state = computeState();
        }
        return state == TaskState.done;
    }

    public final boolean isHighlighting() {
        if (state == TaskState.na) {
            state = computeState();
        }
        return state == TaskState.highlighting;
    }
}
