/*
 * Turns the sleep log into a week of bars. onResume asks EventsManager for the user's LOG_ENTRY
 * events; the success callback passes them to getSleepMinutesPerDay, which pairs each accepted
 * "down" with the next "up" and lets addSleep split each interval over midnight-bounded day
 * windows, and showSleep turns those minute counts into hours and weekday labels for
 * SleepChartView. mChartView is the only state shared with the callback; it is cleared with the
 * view, so an answer that arrives later is dropped.
 */
package com.renriza.seedonkandroid.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.mobilesdk.Event;
import com.renriza.mobilesdk.EventItems;
import com.renriza.mobilesdk.EventsManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sleep chart on HomeActivity's sleep-log pager: one bar per day for the last CHART_DAYS days
 * (today last) with the hours the baby slept, from the user's "baby.sleep" log entries ("down"
 * puts the baby to sleep, "up" wakes it). A sleep over midnight counts on both days; a sleep not
 * yet ended counts until now. The entries are fetched again each time the fragment resumes.
 */
public class BarChartFrag extends Fragment implements EventsManager.OnEventItemRetrievalListener {

    private static final String TAG = BarChartFrag.class.getSimpleName();

    /**
     * Fixes the length of the minutes, labels and hours arrays; with 7 the first day is six days
     * before today's midnight.
     */
    public static final int CHART_DAYS = 7;
    private static final String SLEEP_CATEGORY = "baby.sleep";
    private static final String SLEEP_DOWN = "down";
    private static final String SLEEP_UP = "up";
    /**
     * Divisor for each day's overlap, so any part of a minute left over in a day slice is dropped.
     */
    private static final long MINUTE_MS = 60L * 1000L;

    private SleepChartView mChartView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bar_chart, container, false);
        mChartView = (SleepChartView) root.findViewById(R.id.sleep_chart_view);
        // Draws a week of zero bars so the labels show before the log arrives.
        showSleep(null);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventsManager.init();
        // Asked on every resume, so coming back to the page picks up entries logged meanwhile; the
        // answer comes back through the two listener methods below.
        EventsManager.getInstance().retrieveEventListBySrcTypeAndEventType("user", "LOG_ENTRY", this);
    }

    @Override
    public void onDestroyView() {
        // After this, a late retrieval answer is ignored instead of reaching a view that is no
        // longer shown.
        mChartView = null;
        super.onDestroyView();
    }

    @Override
    public void onEventItemRetrievalSucceeded(EventItems eventItems) {
        if (mChartView != null) {
            showSleep(eventItems != null ? eventItems.getEventItemList() : null);
        }
    }

    @Override
    public void onEventItemRetrievalFailed() {
        // The chart keeps what it last showed: a zero week on first load.
        LogUtils.println(TAG, "Could not load the sleep log");
    }

    private void showSleep(List<Event> events) {
        Calendar firstDay = Calendar.getInstance();
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);
        // With 7 days and today a Friday, firstDay is the Saturday before at 00:00, so index 6 is
        // today.
        firstDay.add(Calendar.DAY_OF_MONTH, -(CHART_DAYS - 1));

        // now is read once, so an unfinished sleep is cut at a single instant.
        long[] minutes = getSleepMinutesPerDay(events, firstDay, CHART_DAYS, new Date());

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        String[] labels = new String[CHART_DAYS];
        float[] hours = new float[CHART_DAYS];
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < CHART_DAYS; i++) {
            labels[i] = dayFormat.format(day.getTime());
            // For example, 450 minutes becomes 7.5 hours.
            hours[i] = minutes[i] / 60f;
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        mChartView.setData(labels, hours);
    }

    /**
     * Minutes of sleep on each of the days from firstDay on, from the sleep log entries among
     * events. A repeated "down" keeps the first one; an "up" with no "down" before it is ignored.
     */
    static long[] getSleepMinutesPerDay(List<Event> events, Calendar firstDay, int days, Date now) {
        long[] minutes = new long[days];
        if (events == null) {
            return minutes;
        }
        // Only entries with a start time and values are kept, since both are dereferenced during
        // sorting and pairing.
        List<Event> sleepEvents = new ArrayList<Event>();
        for (Event event : events) {
            if (event.getType() == Event.Type.LOG_ENTRY && event.getStartTime() != null
                    && event.getValues() != null && SLEEP_CATEGORY.equals(event.getValues().getCategory())) {
                sleepEvents.add(event);
            }
        }
        // Pairing below depends on time order, not on the order the entries were returned in.
        Collections.sort(sleepEvents, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return lhs.getStartTime().compareTo(rhs.getStartTime());
            }
        });

        // The start of the open sleep; null while the baby counts as awake.
        Date sleepStart = null;
        for (Event event : sleepEvents) {
            String code = event.getValues().getCode();
            if (SLEEP_DOWN.equals(code)) {
                if (sleepStart == null) {
                    sleepStart = event.getStartTime();
                }
            } else if (SLEEP_UP.equals(code) && sleepStart != null) {
                addSleep(minutes, firstDay, sleepStart, event.getStartTime());
                sleepStart = null;
            }
        }
        // A "down" that is still open and lies in the future adds nothing.
        if (sleepStart != null && sleepStart.before(now)) {
            addSleep(minutes, firstDay, sleepStart, now);
        }
        return minutes;
    }

    /**
     * Adds the sleep from start to end to each day it overlaps.
     */
    private static void addSleep(long[] minutes, Calendar firstDay, Date start, Date end) {
        // Each window runs from a local midnight to the next; Calendar's day step keeps the
        // windows on midnight even when a day is not 24 hours long.
        Calendar dayStart = (Calendar) firstDay.clone();
        for (int i = 0; i < minutes.length; i++) {
            Calendar dayEnd = (Calendar) dayStart.clone();
            dayEnd.add(Calendar.DAY_OF_MONTH, 1);
            long from = Math.max(start.getTime(), dayStart.getTimeInMillis());
            long to = Math.min(end.getTime(), dayEnd.getTimeInMillis());
            // Only the part inside the window counts: 22:00 to 06:30 next day gives 120 minutes to
            // the first day and 390 to the second. Time before firstDay or after the last window
            // adds nothing.
            if (to > from) {
                minutes[i] += (to - from) / MINUTE_MS;
            }
            dayStart = dayEnd;
        }
    }

    /**
     * A plain bar chart: one bar per day with its hours above it and the day's name below it,
     * scaled to the longest bar (at least one hour).
     */
    public static class SleepChartView extends View {

        private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private String[] mLabels = new String[0];
        private float[] mHours = new float[0];

        public SleepChartView(Context context) {
            this(context, null);
        }

        public SleepChartView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mBarPaint.setColor(context.getResources().getColor(R.color.actionbar_background));
            mTextPaint.setColor(Color.DKGRAY);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                    context.getResources().getDisplayMetrics()));
        }

        public void setData(String[] labels, float[] hours) {
            mLabels = labels;
            mHours = hours;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = mHours.length;
            if (count == 0) {
                return;
            }
            // The plot area leaves 1.5 text heights above for the hour value and below for the day
            // name.
            float textHeight = mTextPaint.getTextSize();
            float left = getPaddingLeft();
            float top = getPaddingTop() + textHeight * 1.5f;
            float bottom = getHeight() - getPaddingBottom() - textHeight * 1.5f;
            float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
            // A view too small for that area draws nothing.
            if (bottom <= top || slot <= 0) {
                return;
            }

            // Starting at 1 keeps short weeks from stretching tiny bars to full height and avoids
            // dividing by zero when every day is 0.
            float maxHours = 1f;
            for (float value : mHours) {
                maxHours = Math.max(maxHours, value);
            }

            for (int i = 0; i < count; i++) {
                float centerX = left + slot * i + slot / 2f;
                // With a 300 px area, a longest bar of 12 h and a 9 h day, the bar is 225 px tall.
                float barHeight = (bottom - top) * mHours[i] / maxHours;
                float barTop = bottom - barHeight;
                // Each bar is half its slot wide, centred in the slot.
                canvas.drawRect(centerX - slot / 4f, barTop, centerX + slot / 4f, bottom, mBarPaint);
                canvas.drawText(String.format(Locale.getDefault(), "%.1fh", mHours[i]), centerX,
                        barTop - textHeight / 3f, mTextPaint);
                // mLabels is indexed by the hours count, so setData needs both arrays of the same
                // length.
                canvas.drawText(mLabels[i], centerX, bottom + textHeight * 1.2f, mTextPaint);
            }
        }
    }
}
