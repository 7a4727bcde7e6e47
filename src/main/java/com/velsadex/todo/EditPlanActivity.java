/*
 * Screen for creating or editing one plan. The plan is loaded by id through DataController inside
 * parseIntentExtra and kept as the working copy mPlan. Every widget handler writes straight into
 * mPlan and then refreshes its own label through the matching update method. Nothing is stored
 * until the done button, which calls addPlan when the id is 0 or less and editPlan otherwise.
 * Result codes are 2 for cancel or plain close, 1 after saving and 6 after deleting. Handlers
 * check mPlan for null because it is only assigned inside the queryPlan callback.
 */
package com.velsadex.todo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.dialog.STimePickerDlg;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.STextButton;
import com.velsadex.slib.widget.STextEditor;

import java.util.ArrayList;
import java.util.List;

public class EditPlanActivity extends SActivityBase {
    private final static boolean DEBUG = false;
    private static final String TAG = "EditPlanActivity";

    /**
     * Intent extra keys, written by startActivityForResult and read back in parseIntentExtra.
     */
    private final static String EXTRA_PLAN_ID = "EXTRA_PLAN_ID";
    private final static String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";

    private SPromptWindow mPromptWindow;
    private STextEditor mSteNameEditor;
    private CategoryBubble mCategoryBubble;
    private RepeatBubble mRepeatBubble;
    /**
     * Working copy of the plan being edited; it stays null until the queryPlan callback runs.
     */
    private QPlan mPlan;
    /**
     * Category id the plan had when it was loaded. It is handed to editPlan together with the
     * edited plan and is refreshed after a save.
     */
    private int mOldCatId;
    /**
     * True when the plan spans a begin and an end date. When false the end row is hidden, and
     * doneButtonClick sets end equal to begin.
     */
    private boolean mIsRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.lay_epl_password_protect;
        containInterstitialAds = true;

        overrideOpenTransition(R.anim.anim_activity_pop_up, R.anim.anim_activity_stay_put);
        setContentView(R.layout.activity_edit_plan, R.id.edit_plan_main_view);

        parseIntentExtra();
        // Default result, so leaving the screen with back reports the same code as the cancel
        // button.
        setResult(2);

        mPromptWindow = new SPromptWindow(this);

        findViewById(R.id.lay_epl_frame).setOnClickListener(view->{
            closeAllPopups();
        });
        ((ScrollView)findViewById(R.id.scl_epl_body)).setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY)->{
            closeAllPopups();
        });
        findViewById(R.id.lay_epl_frame).setOnClickListener(view->{
            closeAllPopups();
        });

        findViewById(R.id.sib_epl_cancel).setOnClickListener(view->{
            closeAllPopups();
            setResult(2);
            finish();
        });
        findViewById(R.id.tv_epl_category).setOnClickListener(view->openCategoryMenu());
        findViewById(R.id.lay_epl_repeat).setOnClickListener(view->openRepeatBubble());
        findViewById(R.id.lay_epl_begin).setOnClickListener(view->openBeginDateDialog());
        findViewById(R.id.lay_epl_end).setOnClickListener(view->openEndDateDialog());
        findViewById(R.id.lay_epl_time).setOnClickListener(view->openClockDialog());
        findViewById(R.id.lay_epl_ringtone).setOnClickListener(view->openToneDialog());
        findViewById(R.id.stb_epl_del).setOnClickListener(view->askDel());
        findViewById(R.id.stb_epl_done).setOnClickListener(view->doneButtonClick());

        mSteNameEditor = findViewById(R.id.ste_epl_input);
        // Tapping the name field hides only the two bubbles; closeAllPopups would also dismiss the
        // editor being tapped.
        mSteNameEditor.setOnClickListener(view->{
            mCategoryBubble.hide();
            mRepeatBubble.hide();
        });
        mSteNameEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text events that arrive before the plan is loaded are ignored. update() calls
                // setText, which also passes through here and writes the same title back.
                if (mPlan == null) return;
                mPlan.title = s.toString();
                // Re-evaluated on every keystroke, because the done button is enabled only while
                // the title is non-empty.
                updateButtons();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.lay_epl_single).setOnClickListener(view->{
            mIsRange = false;
            setupDates();
        });
        findViewById(R.id.lay_epl_range).setOnClickListener(view->{
            mIsRange = true;
            setupDates();
        });
        // Runs with mIsRange still false; the load callback calls setupDates again once the real
        // mode is known.
        setupDates();

        SImageSwitcher sis = findViewById(R.id.sis_epl_reminder);
        sis.setOnSideChangedListener(isSideA -> {
            closeAllPopups();
            if (mPlan == null) return;
            // Side A means no reminder and side B means reminder, the same mapping update() uses
            // to set the switch.
            mPlan.remind = !isSideA;
            setupReminds();
        });
        setupReminds();

        BgSelBar bsb = findViewById(R.id.bsb_epl_bg);
        bsb.setEventHandler(bg->{
            closeAllPopups();
            log("Bg => " + bg);
            if (mPlan == null) return;
            mPlan.bg = bg;
        });
        findViewById(R.id.stb_epl_note).setOnClickListener(view->{
            editNote();
        });

        mCategoryBubble = findViewById(R.id.ctb_epl_cat_bub);
        mCategoryBubble.setEventHandler(category -> {
            if (mPlan == null) return;
            // A null category from the bubble is its "add new" entry, which opens the category
            // dialog instead of selecting.
            if (category == null) {
                addNewCategory();
            } else {
                // The plan gets a new Category built from the chosen one rather than the bubble's
                // own instance.
                mPlan.category = new Category(category);
                updateCategory();
            }
        });

        mRepeatBubble = findViewById(R.id.rtb_epl_repeat_bub);
        mRepeatBubble.setEventHandler((repeat, value) -> {
            if (mPlan == null) return;
            mPlan.repeat = repeat;
            mPlan.repeatVal = value;
            updateRepeat();
        });
    }

    /**
     * Without extras nothing is queried, mPlan stays null and every editing action does nothing. A
     * missing plan id reads as 0.
     */
    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int planId = bundle.getInt(EXTRA_PLAN_ID, 0);
            int catId = bundle.getInt(EXTRA_CATEGORY_ID, 0);
            log("Extra: planId is " + planId);
            DataController.major(this).queryPlan(planId, plan -> {
                // A copy: the cached plan must stay as it is when the editor is cancelled.
                mPlan = (plan != null) ? new QPlan(plan) : null;
                // When no plan is found, a fresh one is built. It begins today, its reminder clock
                // is the current time of day, and its tone is the last tone chosen in
                // openToneDialog.
                if (mPlan == null) {
                    mPlan = new QPlan();
                    long curEpoch = STimestamp.getCurEpoch();
                    mPlan.begin = STimestamp.getDepoch(curEpoch);
                    mPlan.remindClock = STimestamp.getClock(curEpoch);
                    mPlan.remindTone = Configs.getDefReminderRingtone();

                    // The category id from the extras is used only for new plans; a loaded plan
                    // keeps its own category.
                    Category category = DataController.major(this).getCategory(catId);
                    if (category != null) {
                        mPlan.category = new Category(category);
                    }
                }
                if (mPlan.category != null) {
                    mOldCatId = mPlan.category.id;
                }
                // Turns an unset begin into today and pulls an end before begin up to begin.
                if (STimestamp.isDepNull(mPlan.begin)) {
                    mPlan.begin = STimestamp.getDepoch();
                }
                if (mPlan.end < mPlan.begin) {
                    mPlan.end = mPlan.begin;
                }
                // Range mode is inferred from stored begin and end differing. After that, end is
                // forced one step past begin, so switching to range later shows a valid end. For
                // example, begin = end = D gives single mode and end D+1; the done button
                // collapses end back to D if single mode is kept.
                mIsRange = mPlan.begin != mPlan.end;
                if (mPlan.end <= mPlan.begin) {
                    mPlan.end = mPlan.begin + 1;
                }
                // Refreshes every widget after loading, because the handlers set up in onCreate
                // ran before the plan existed.
                setupDates();
                update();
                updateTitle();
                updateButtons();
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_pull_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open prompt window instead of leaving the screen.
            if (mPromptWindow != null && mPromptWindow.isShowing()) {
                mPromptWindow.close();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Highlights the selected tab and shows the end row only in range mode. In single mode the
     * begin row is relabelled as a plain date. mPlan.end is left untouched.
     */
    private void setupDates() {
        String text;
        View singleTv = findViewById(R.id.tv_epl_single);
        View rangeTv = findViewById(R.id.tv_epl_range);
        View endLay = findViewById(R.id.lay_epl_end);
        if (mIsRange) {
            singleTv.setBackgroundResource(R.drawable.xml_sel_bar_bg_d);
            rangeTv.setBackgroundResource(R.drawable.xml_sel_bar_bg_h);
            endLay.setVisibility(View.VISIBLE);
            text = getString(R.string.begin);
        } else {
            singleTv.setBackgroundResource(R.drawable.xml_sel_bar_bg_h);
            rangeTv.setBackgroundResource(R.drawable.xml_sel_bar_bg_d);
            endLay.setVisibility(View.GONE);
            text = getString(R.string.date);
        }
        TextView tv = findViewById(R.id.tv_epl_begin_lab);
        tv.setText(text);
    }

    /**
     * The reminder time and tone rows are visible only while reminding is on.
     */
    private void setupReminds() {
        if (mPlan == null) return;
        View timeLay = findViewById(R.id.lay_epl_time);
        View toneLay = findViewById(R.id.lay_epl_ringtone);
        if (mPlan.remind) {
            timeLay.setVisibility(View.VISIBLE);
            toneLay.setVisibility(View.VISIBLE);
        } else {
            timeLay.setVisibility(View.GONE);
            toneLay.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes every field of mPlan into the widgets; it is used once after loading. Each part has
     * its own update method so handlers can refresh only what they changed.
     */
    private void update() {
        if (mPlan == null) return;

        mSteNameEditor.setText(mPlan.title);

        updateCategory();
        updateBegin();
        updateEnd();
        updateRepeat();
        SImageSwitcher sis = findViewById(R.id.sis_epl_reminder);
        if (mPlan.remind) {
            sis.setToSideB();
        } else {
            sis.setToSideA();
        }
        updateRemindTime();
        updateRemindRingtone();
        updateBg();
        updateNote();
    }

    private void updateCategory() {
        if (mPlan == null) return;
        TextView tv = findViewById(R.id.tv_epl_category);
        String text = mPlan.category != null? mPlan.category.getName(): "";
        // A missing category or an empty name shows the default label.
        tv.setText(text.isEmpty()? getString(R.string.slib_default): text);
    }

    private void updateBegin() {
        if (mPlan == null) return;
        TextView tv = findViewById(R.id.tv_epl_begin);
        tv.setText(STimestamp.getDepochDateString(mPlan.begin, false));
    }

    private void updateEnd() {
        if (mPlan == null) return;
        TextView tv = findViewById(R.id.tv_epl_end);
        tv.setText(STimestamp.getDepochDateString(mPlan.end, false));
    }

    private void updateRepeat() {
        if (mPlan == null) return;
        TextView tv = findViewById(R.id.tv_epl_repeat);
        String text = mPlan.getRepeatString(this);
        // One-time plans show the repeat text in the dimmer sub-text colour.
        int color = ContextCompat.getColor(this, mPlan.repeat == QPlan.REPEAT_TYPE_ONE_TIME?
                R.color.colorSetSubText: R.color.colorSetMajorText);
        tv.setTextColor(color);
        tv.setText(text);
    }

    private void updateRemindTime() {
        if (mPlan == null) return;
        TextView tv = findViewById(R.id.tv_epl_time);
        tv.setText(STimestamp.getClockString(mPlan.remindClock));
    }

    private void updateRemindRingtone() {
        if (mPlan == null) return;
        TextView tv = findViewById(R.id.tv_epl_ringtone);
        tv.setText(getString(Configs.getToneName(mPlan.remindTone)));
    }

    private void updateBg() {
        if (mPlan == null) return;
        BgSelBar bsb = findViewById(R.id.bsb_epl_bg);
        bsb.setBg(mPlan.bg);
    }

    private void updateNote() {
        // Works without a plan: a null or empty note shows the placeholder "notes" text in the dim
        // colour.
        String message = mPlan != null? mPlan.note: null;
        int colorId;
        if (message == null || message.isEmpty()) {
            colorId = R.color.colorSetSubText;
            message = getString(R.string.slib_notes);
        } else {
            colorId = R.color.colorSetMajorText;
        }
        TextView stb = findViewById(R.id.stb_epl_note);
        stb.setTextColor(ContextCompat.getColor(this, colorId));
        stb.setText(message);
    }

    private void updateTitle() {
        TextView tv = findViewById(R.id.tv_epl_title);
        // An id of 0 or less marks a plan that is not stored yet. updateButtons and
        // doneButtonClick use the same test.
        String text = (mPlan == null || mPlan.id <= 0)? getString(R.string.new_plan): getString(R.string.edit_plan);
        tv.setText(text);
    }

    private void updateButtons() {
        View deleteButton = findViewById(R.id.stb_epl_del);
        String doneText;
        STextButton doneButton = findViewById(R.id.stb_epl_done);
        // Delete is offered only for a stored plan, and the done button then reads "save" instead
        // of "create".
        if (mPlan != null && mPlan.id > 0) {
            doneText = getString(R.string.slib_save);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            doneText = getString(R.string.create);
            deleteButton.setVisibility(View.GONE);
        }
        doneButton.setText(doneText);
        boolean enabled;
        int resId, bgResId;
        // A missing plan or an empty title disables done and switches it to the disabled look.
        if (mPlan == null || (mPlan.title == null || mPlan.title.isEmpty())) {
            enabled = false;
            bgResId = R.drawable.xml_plan_button_dis;
            resId = R.color.colorBtnDisText;
        } else {
            enabled = true;
            bgResId = R.drawable.xml_plan_button;
            resId = R.color.colorBtnText;
        }
        doneButton.setBackgroundResource(bgResId);
        doneButton.setEnabled(enabled);
        doneButton.setTextColor(ContextCompat.getColor(this, resId));
    }

    private void closeAllPopups() {
        mCategoryBubble.hide();
        mRepeatBubble.hide();
        mSteNameEditor.dismiss();
    }

    private void openCategoryMenu() {
        if (mPlan == null) return;
        // Acts as a toggle: the current state is read before closeAllPopups, and if the bubble was
        // open, closing it is the whole effect.
        boolean isShowing = mCategoryBubble.isShowing();
        closeAllPopups();
        if(isShowing) return;

        View view = findViewById(R.id.tv_epl_category);
        float x = view.getX();
        float w = view.getWidth();
        // The bubble is placed under the category label horizontally and at the top of the name
        // row vertically, within the frame's coordinates.
        float y = findViewById(R.id.lay_epl_name).getY();
        View frame = findViewById(R.id.lay_epl_frame);
        mCategoryBubble.show(mPlan.category, frame, x, w, y);
    }

    private void openRepeatBubble() {
        if (mPlan == null) return;
        boolean isShowing = mRepeatBubble.isShowing();
        closeAllPopups();
        if(isShowing) return;

        View layView = findViewById(R.id.lay_epl_repeat);
        // The repeat bubble is anchored at the right edge of the repeat row.
        float x = layView.getX() + layView.getWidth();
        float y = layView.getY();
        View frame = findViewById(R.id.lay_epl_frame);
        mRepeatBubble.show(mPlan, frame, x, y);
    }

    private void openBeginDateDialog() {
        closeAllPopups();
        if (mPlan == null) return;

        SDatePicker.showDialog(this,
                STimestamp.getConfigDateString(STimestamp.getDayBeginEpoch(mPlan.begin)),
                null, null,
                (y, m, d) -> {
                    // The picker's month is converted by adding 1 before it is passed to
                    // getDepoch.
                    mPlan.begin = STimestamp.getDepoch(y, m + 1, d);
                    updateBegin();
                    // Keeps end after begin. For example, moving begin onto or past the current
                    // end pushes end to begin + 1.
                    if (mPlan.end <= mPlan.begin) {
                        mPlan.end = mPlan.begin + 1;
                        updateEnd();
                    }
                });
    }

    private void openEndDateDialog() {
        closeAllPopups();
        if (mPlan == null) return;

        SDatePicker.showDialog(this,
                STimestamp.getConfigDateString(STimestamp.getDayBeginEpoch(mPlan.end)),
                STimestamp.getConfigDateString(STimestamp.getDayBeginEpoch(mPlan.begin + 1)), null,
                (y, m, d) -> {
                    mPlan.end = STimestamp.getDepoch(y, m + 1, d);
                    updateEnd();
                });
    }

    private void openClockDialog() {
        closeAllPopups();
        if (mPlan == null) return;

        // remindClock holds minutes since midnight. For example, 450 opens the picker at 7:30, and
        // choosing 8:15 stores 8 * 60 + 15 = 495.
        STimePickerDlg.showDialog(this, mPlan.remindClock / 60, mPlan.remindClock % 60,
                (hour, minute) -> {
                    mPlan.remindClock = hour * 60 + minute;
                    updateRemindTime();
                });
    }

    private void openToneDialog() {
        closeAllPopups();
        if (mPlan == null) return;

        List<SNumberPickerDlg.Info> infos = new ArrayList<>();
        SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
        info.title = getString(R.string.slib_tone);
        info.minValue = 0;
        // Indexes run from 0 to one less than the number of tones. For example, 5 tones allow 0 to
        // 4.
        info.maxValue = Configs.getToneIdArray().length - 1;
        info.value = mPlan.remindTone;
        info.listener = new SNumberPickerDlg.OnEventListener() {
            @Override
            public void onValueChanged(SNumberPickerDlg dialog, int index, int value) {
                mPlan.remindTone = value;
                // Each change stops the previous preview before playing the new tone. It also
                // stores the choice as the default tone for plans created later.
                SNotifySounds.getInstance().stop();
                SNotifySounds.getInstance().play(Configs.getToneId(value));
                updateRemindRingtone();
                Configs.setDefReminderRingtone(mPlan.remindTone);
            }

            @Override
            public String getDisplayValue(int value) {
                return getString(Configs.getToneName(value));
            }

            @Override
            public String getMessage(int value) {
                return null;
            }
        };
        infos.add(info);

        SNumberPickerDlg.showDialog(this, infos);
    }

    private void editNote() {
        closeAllPopups();
        if (mPlan == null) return;

        String title = getString(R.string.slib_notes);
        // The note is replaced only when the input screen returns code 1 with a non-null text
        // extra; otherwise it stays unchanged.
        STextInputActivity.startActivityForResult(this, title, mPlan.note, title, 0, (resultCode, intent) -> {
            if (resultCode == 1 && intent != null) {
                String result = intent.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                if (result != null) {
                    mPlan.note = result;
                    updateNote();
                }
            }
        });
    }

    private void askDel() {
        closeAllPopups();
        if (mPromptWindow == null) return;

        mPromptWindow.setupButtons(getString(R.string.slib_ok), 1,
                getString(R.string.slib_cancel), 1);
        // When the window closes with id 1, a loaded plan is deleted and the screen finishes with
        // result 6 after deleteion completes. With no plan, the screen just finishes.
        mPromptWindow.setOnWindowClosed(id -> {
            if (id == 1) {
                if (mPlan != null) {
                    DataController.major(this).delPlan(mPlan, () -> {
                        setResult(6);
                        finish();
                    });
                } else {
                    finish();
                }
            }
        });
        mPromptWindow.open(0, getString(R.string.del_confirm_question), null);
    }

    private void doneButtonClick() {
        closeAllPopups();
        if (mPlan == null) return;

        // In single mode the placeholder end set at load or by the begin picker is dropped, so the
        // plan is saved with end equal to begin.
        if (!mIsRange) {
            mPlan.end = mPlan.begin;
        }
        // New plans go through addPlan. Stored ones go through editPlan, which also receives the
        // category id from load time.
        if (mPlan.id <= 0) {
            DataController.major(this).addPlan(mPlan, () -> {
                setResult(1);
                finish();
            });
        } else {
            DataController.major(this).editPlan(mPlan, mOldCatId, () -> {
                if (mPlan.category != null) {
                    // The stored category id is brought up to date after editPlan completes,
                    // before the screen finishes.
                    mOldCatId = mPlan.category.id;
                }
                setResult(1);
                finish();
            });
        }
    }

    private void addNewCategory() {
        EditCategoryDialog.showDialog(this, null, category -> {
            // Only a category with an id of 0 or less is added and selected. Popups are closed in
            // both cases.
            if (category.id <= 0) {
                DataController.major(this).addCategory(category, () -> {
                    mPlan.category = new Category(category);
                    updateCategory();
                });
            }
            closeAllPopups();
        });
    }

    /**
     * Static entry point for other screens. The category extra is written only when a default
     * category is given, so parseIntentExtra then reads 0.
     */
    public static void startActivityForResult(SActivityBase activityBase, int planId, Category defCategory, SResultCallback callback) {
        if (activityBase == null) return;
        Intent intent = new Intent(activityBase, EditPlanActivity.class);
        intent.putExtra(EXTRA_PLAN_ID, planId);
        if (defCategory != null) {
            intent.putExtra(EXTRA_CATEGORY_ID, defCategory.id);
        }
        activityBase.startActivityForResult(intent, callback);
    }

    /**
     * Logs only when DEBUG is true.
     */
    private static void log(@NonNull String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
