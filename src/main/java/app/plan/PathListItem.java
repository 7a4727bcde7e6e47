/*
 * Row of the path timeline list in three view types: a day header (type 1) carrying a depoch and a
 * day kind, a plan row (type 2) wrapping a ScheduleEntry, and a trailing empty row (type 3).
 * setupView paints the top dot, line, tail cover and message text from those fields, then, only
 * for rows with a plan, classifies the entry as overdue, due today, done or upcoming and styles
 * the dot, clock text, overdue markers and title block to match. The static today is shared by
 * every row and is reset by PathPage.refreshList before it builds the list.
 */
package app.plan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.STextView;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.todo.R;

import androidx.core.content.ContextCompat;

public final class PathListItem extends SListViewItem {
    /**
     * Depoch shown in the header; zero on plan and empty rows.
     */
    public final int depoch;
    /**
     * -1 on plan and empty rows, so their kind switch in setupView takes the default branch.
     */
    public final int kind;
    public final ScheduleEntry plan;
    /**
     * Set on the final data row so its tail cover shows and its top line is cleared.
     */
    public boolean last;
    /**
     * Shared by all rows; a value of zero or below makes setupView fetch it afresh.
     */
    public static int today;

    public PathListItem() {
        ViewType = 3;
        plan = null;
        depoch = 0;
        kind = -1;
        last = false;
    }

    public PathListItem(ScheduleEntry item) {
        ViewType = 2;
        plan = item;
        depoch = 0;
        kind = -1;
        last = false;
    }

    public PathListItem(int depoch, int kind) {
        ViewType = 1;
        plan = null;
        this.depoch = depoch;
        this.kind = kind;
        last = false;
    }

    @Override
    public final void setupView(View view) {
        if (view == null) {
            return;
        }

        int leftBg = R.drawable.xml_path_dot_d;
        int lineColor = R.color.colorPathLine;
        int textRes = 0;
        // Kinds 1 to 3 pick their own dot and 4 and 5 keep the default dot; any other kind,
        // including 0 and -1, clears the line color and shows the no-plan text instead of a date.
        switch (kind) {
            case 1:
                leftBg = R.drawable.xml_path_dot_n;
                textRes = 0;
                break;
            case 2:
                leftBg = R.drawable.xml_path_dot_p;
                textRes = 0;
                break;
            case 3:
                leftBg = R.drawable.xml_path_dot_a;
                textRes = 0;
                break;
            case 4:
            case 5:
                textRes = 0;
                break;
            default:
                lineColor = 0;
                textRes = R.string.path_no_plan;
                break;
        }

        Context context = view.getContext();

        View dot = view.findViewById(R.id.item_v_dot_top);
        if (dot != null) {
            dot.setBackgroundResource(leftBg);
        }

        dot = view.findViewById(R.id.item_v_tail_cover);
        if (dot != null) {
            if (last) {
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.INVISIBLE);
            }
        }

        dot = view.findViewById(R.id.item_v_line_top);
        if (dot != null) {
            // Color 0 is transparent, so the last row and any default-kind row draw no top line.
            dot.setBackgroundColor(last || lineColor == 0 ? 0 : ContextCompat.getColor(context, lineColor));
        }

        TextView msg = (TextView)view.findViewById(R.id.item_tv_msg);
        if (msg != null) {
            String text;
            // Date rows show the date string, plus the pretty name in parentheses when SRecord
            // returns a nonempty one.
            if (textRes == 0) {
                text = SDateTime.getDateString(depoch);
                String pretty = SRecord.getPrettyDepochName(context, depoch);
                if (!pretty.isEmpty()) {
                    text = text + " (" + pretty + ")";
                }
            } else {
                text = context.getString(textRes);
            }
            msg.setText(text);
        }

        if (plan != null && plan.plan != null) {
            // The shared today is filled lazily, and the local day repeats the fetch if the static
            // is still not positive.
            if (today <= 0) {
                today = SDateTime.getDepoch(0);
            }
            int day = today;
            if (day <= 0) {
                day = SDateTime.getDepoch(0);
            }

            // 1: overdue, 2: due today, 3: done, 4: upcoming
            int type;
            // Order matters: a future epoch counts as upcoming even with flags set, then positive
            // flags mean done, then a same-day timed entry turns overdue once the current clock
            // passes the plan clock, and any remaining epoch below day is overdue.
            if (plan.epoch > day) {
                type = 4;
            } else if (plan.flags > 0) {
                type = 3;
            } else if (plan.epoch == day) {
                PlanRecord record = plan.plan;
                if (record == null || !record.timed
                        || SDateTime.getClock(SDateTime.getEpochTime()) <= plan.plan.clock) {
                    type = 2;
                } else {
                    type = 1;
                }
            } else {
                type = 1;
            }

            switch (type) {
                case 1:
                    leftBg = R.drawable.xml_dot_none;
                    break;
                case 2:
                    leftBg = R.drawable.xml_dot_partial;
                    break;
                case 3:
                    leftBg = R.drawable.xml_dot_all_done;
                    break;
                default:
                    leftBg = R.drawable.xml_dot_future;
                    break;
            }

            dot = view.findViewById(R.id.item_v_dot);
            if (dot != null) {
                dot.setBackgroundResource(leftBg);
            }

            final TextView clock = (TextView) view.findViewById(R.id.item_tv_clock);
            if (clock != null) {
                String timeText;
                // Positive flags are compared as an epoch against the plan day's bounds: with day
                // begin B, flags B - 1 gives (1 / DAY_SECOND) + 1, shown as "-1d", and flags B + 2
                // * DAY_SECOND gives "+2d"; values inside the day show a clock.
                if (plan.flags > 0) {
                    int planDaybegin = SDateTime.getDayBeginEpoch(plan.epoch);
                    if (plan.flags < planDaybegin) {
                        timeText = "-" + ((planDaybegin - plan.flags) / SDateTime.DAY_SECOND + 1) + "d";
                    } else if (plan.flags >= planDaybegin + SDateTime.DAY_SECOND) {
                        timeText = "+" + (plan.flags - planDaybegin) / SDateTime.DAY_SECOND + "d";
                    } else {
                        timeText = SDateTime.getClockString(context, SDateTime.getClock(plan.flags), false);
                    }
                } else if (!plan.plan.timed) {
                    timeText = "--:--";
                } else {
                    timeText = SDateTime.getClockString(context, plan.plan.clock, false);
                }
                clock.setText(timeText);
            }

            View overdue = view.findViewById(R.id.item_tv_overdue);
            View inner = view.findViewById(R.id.item_v_bg_in);
            View outer = view.findViewById(R.id.item_v_bg_out);
            // All three views must be found; for rows that are not overdue the label goes GONE but
            // the backgrounds only turn INVISIBLE, keeping their space.
            if (overdue != null && inner != null && outer != null) {
                if (type == 1) {
                    overdue.setVisibility(View.VISIBLE);
                    inner.setVisibility(View.VISIBLE);
                    outer.setVisibility(View.VISIBLE);
                } else {
                    overdue.setVisibility(View.GONE);
                    inner.setVisibility(View.INVISIBLE);
                    outer.setVisibility(View.INVISIBLE);
                }
            }

            STextView stvTitle = (STextView) view.findViewById(R.id.item_stv_title);
            TextView tvTimes = (TextView) view.findViewById(R.id.item_tv_times);
            TextView tvTag = (TextView) view.findViewById(R.id.item_tv_category);
            final TextView tvNote = (TextView) view.findViewById(R.id.item_tv_note);
            if (stvTitle != null && tvTimes != null && tvTag != null && tvNote != null) {
                int textColor;
                int notesColor;
                int remarkColor;
                int idTagBg;
                // Done rows and rows after today use the dim palette; this test reads the static
                // today, not the local day.
                if (type == 3 || plan.epoch > today) {
                    textColor = ContextCompat.getColor(view.getContext(), R.color.colorPathDimText);
                    notesColor = ContextCompat.getColor(view.getContext(), R.color.colorPathDescDimText);
                    remarkColor = ContextCompat.getColor(view.getContext(), R.color.colorPathTagDimText);
                    idTagBg = R.drawable.xml_tag_bg_dim;
                } else {
                    textColor = ContextCompat.getColor(view.getContext(), R.color.colorPathItemText);
                    notesColor = ContextCompat.getColor(view.getContext(), R.color.colorPathDescText);
                    remarkColor = ContextCompat.getColor(view.getContext(), R.color.colorPathTagText);
                    idTagBg = R.drawable.xml_tag_bg;
                }

                stvTitle.setTextColor(textColor);
                stvTitle.setText(plan.plan.title);
                // The title is crossed out only for done rows.
                stvTitle.setCrossOutLine(type == 3);

                tvTimes.setTextColor(textColor);
                // The times view is cleared and hidden for every plan row.
                tvTimes.setText("");
                tvTimes.setVisibility(View.GONE);

                tvTag.setTextColor(remarkColor);
                tvTag.setBackgroundResource(idTagBg);
                tvTag.setText(plan.plan.category.getLabel());

                tvNote.setTextColor(notesColor);
                tvNote.setText(plan.plan.note);
            }
        }
    }
}
