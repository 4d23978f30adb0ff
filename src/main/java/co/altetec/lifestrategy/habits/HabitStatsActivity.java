/*
 * Shows, as percentages on three line graphs, how many due habits were checked off. The week graph
 * has one point per day for the last 7 days, the month graph one per day for the last 30, and the
 * year graph one per 7-day block over the last 364 days. onCreate applies the saved theme, opens
 * the database, runs two queries per day and counts the matches, then closes the database after
 * the year graph. The two queries fetch the habits due that day and the habit ids tracked that
 * day. onResume asks for the password again when too long has passed since the last access, and
 * restarts the screen if the theme preference changed since onCreate.
 */
package co.altetec.lifestrategy.habits;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import co.altetec.lifestrategy.PasswordActivity;
import co.altetec.lifestrategy.R;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HabitStatsActivity extends android.support.v7.app.AppCompatActivity {

    Toolbar toolbar;
    HabitRepository database;
    /**
     * Theme code applied in onCreate, kept so onResume can tell whether the preference has changed
     * since.
     */
    public long theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored as a string preference; Long.valueOf throws NumberFormatException on a
        // non-numeric value.
        theme = Long.valueOf(preferences.getString("appearance", "1"));
        // Codes 1 to 6 each pick a style; any other value falls back to the dark style, as code 1
        // does.
        if (theme == 1) {
            setTheme(R.style.LifeStrategyDarkTheme);
        } else if(theme == 2) {
            setTheme(R.style.LifeStrategyLightTheme);
        } else if(theme == 3) {
            setTheme(R.style.LifeStrategyBlackTheme);
        } else if(theme == 4) {
            setTheme(R.style.LifeStrategyPinkTheme);
        } else if(theme == 5) {
            setTheme(R.style.LifeStrategyColorfulTheme);
        } else if (theme == 6) {
            setTheme(R.style.LifeStrategyMinimalisticTheme);
        } else {
            setTheme(R.style.LifeStrategyDarkTheme);
        }

        // setTheme has to run before super.onCreate and setContentView so the views are built with
        // the chosen style.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.habit_stats);

        toolbar = (Toolbar) findViewById(R.id.app_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        database = new HabitRepository(this);
        // Opened once; all three graphs query it, and it is closed only at the end of onCreate.
        database.openDatabase();

        //Draw week graph
        GraphView weekGraph = (GraphView) findViewById(R.id.week_graph);
        LineGraphSeries weekStats = new LineGraphSeries<>();

        Calendar weekDay = Calendar.getInstance();
        // Start six days back so the seven daily points end with today.
        weekDay.add(Calendar.DATE, -6);

        // Manual bounds pin the x axis to the exact seven-day span instead of an automatic range.
        weekGraph.getViewport().setXAxisBoundsManual(true);

        weekGraph.getViewport().setMinX(weekDay.getTimeInMillis());

        for (int i=0; i<7; i++) {

            Log.d("Day", i + "");

            // The day is formatted as yyyyMMdd and read as an eight-digit number, the key
            // getTrackedHabitIds expects; getHabitsDueOn takes the raw millisecond time instead.
            long date = Long.valueOf(new SimpleDateFormat("yyyyMMdd").format(weekDay.getTime()));
            ArrayList<HabitData> tasks = database.getHabitsDueOn(weekDay.getTimeInMillis());
            ArrayList<Long> habitsChecked = database.getTrackedHabitIds(date);
            int numberOfHabitsChecked = 0;
            float accurateHabitsChecked = 0;

            Log.d("Date", date + "");
            Log.d("NumberOfTodayHabits", tasks.size() + "");
            Log.d("NumberOfHabitsTracked", habitsChecked.size() + "");

            // Counts pairs of a due habit and a tracked id that match, so a habit tracked on a day
            // it was not due adds nothing.
            for (int j=0; j<tasks.size(); j++) {
                for (int k=0; k<habitsChecked.size(); k++) {
                    if (habitsChecked.get(k) == tasks.get(j).getId()) {
                        numberOfHabitsChecked += 1;
                        Log.d("NumberOfHabitsChecked", numberOfHabitsChecked + "");
                    }
                }
            }

            // Example: 4 due and 3 checked gives 75.0. With no habits due this is 0/0, which is
            // NaN for floats, and the int cast below turns NaN into 0.
            accurateHabitsChecked = ((float) numberOfHabitsChecked / tasks.size()) * 100;

            Log.d("percentage", accurateHabitsChecked + "");

            // The int cast truncates, e.g. 66.67 plots as 66. false turns off scrolling to the
            // end, and 7 caps the points kept. Points are appended in increasing time order.
            weekStats.appendData(new DataPoint(weekDay.getTimeInMillis(), (int) accurateHabitsChecked), false, 7);

            weekDay.add(Calendar.DATE, 1);
        }

        // The loop leaves weekDay one day past today; stepping back makes today the right edge.
        weekDay.add(Calendar.DATE, -1);

        weekGraph.getViewport().setMaxX(weekDay.getTimeInMillis());

        weekGraph.getViewport().setYAxisBoundsManual(true);
        // The y axis is fixed at 0 to 100 because every value is a percentage.
        weekGraph.getViewport().setMinY(0.0);
        weekGraph.getViewport().setMaxY(100.0);

        weekGraph.addSeries(weekStats);

        // X labels are not rounded because they are millisecond times that must stay on the data
        // days; Y labels are rounded.
        weekGraph.getGridLabelRenderer().setHumanRounding(false, true);

        weekGraph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                String label;
                // X values are millisecond times turned into short weekday names; y values get a
                // percent sign, e.g. 50.0%.
                if (isValueX) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis((long) value);
                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                    switch (day) {
                        case Calendar.MONDAY:
                            label = getString(R.string.monday_short);
                            break;
                        case Calendar.TUESDAY:
                            label = getString(R.string.tuesday_short);
                            break;
                        case Calendar.WEDNESDAY:
                            label = getString(R.string.wednesday_short);
                            break;
                        case Calendar.THURSDAY:
                            label = getString(R.string.thursday_short);
                            break;
                        case Calendar.FRIDAY:
                            label = getString(R.string.friday_short);
                            break;
                        case Calendar.SATURDAY:
                            label = getString(R.string.saturday_short);
                            break;
                        case Calendar.SUNDAY:
                            label = getString(R.string.sunday_short);
                            break;
                        default:
                            label = "";
                            break;
                    }
                } else {
                    label = value + "%";
                }
                return label;
            }
        });

        //Draw month graph
        GraphView monthGraph = (GraphView) findViewById(R.id.month_graph);
        LineGraphSeries monthStats = new LineGraphSeries<>();

        Calendar monthDay = Calendar.getInstance();
        // 29 days back so the 30 daily points end today.
        monthDay.add(Calendar.DATE, -29);

        monthGraph.getViewport().setXAxisBoundsManual(true);

        monthGraph.getViewport().setMinX(monthDay.getTimeInMillis());

        for (int i=0; i<30; i++) {

            Log.d("Day", i + "");

            long date = Long.valueOf(new SimpleDateFormat("yyyyMMdd").format(monthDay.getTime()));
            ArrayList<HabitData> tasks = database.getHabitsDueOn(monthDay.getTimeInMillis());
            ArrayList<Long> habitsChecked = database.getTrackedHabitIds(date);
            int numberOfHabitsChecked = 0;
            float accurateHabitsChecked = 0;

            Log.d("Date", date + "");
            Log.d("NumberOfTodayHabits", tasks.size() + "");
            Log.d("NumberOfHabitsTracked", habitsChecked.size() + "");

            for (int j=0; j<tasks.size(); j++) {
                for (int k=0; k<habitsChecked.size(); k++) {
                    if (habitsChecked.get(k) == tasks.get(j).getId()) {
                        numberOfHabitsChecked += 1;
                        Log.d("NumberOfHabitsChecked", numberOfHabitsChecked + "");
                    }
                }
            }

            accurateHabitsChecked = ((float) numberOfHabitsChecked / tasks.size()) * 100;

            Log.d("percentage", accurateHabitsChecked + "");

            monthStats.appendData(new DataPoint(monthDay.getTimeInMillis(), (int) accurateHabitsChecked), false, 30);

            monthDay.add(Calendar.DATE, 1);
        }

        monthDay.add(Calendar.DATE, -1);

        monthGraph.getViewport().setMaxX(monthDay.getTimeInMillis());

        monthGraph.getViewport().setYAxisBoundsManual(true);
        monthGraph.getViewport().setMinY(0.0);
        monthGraph.getViewport().setMaxY(100.0);

        monthGraph.addSeries(monthStats);

        monthGraph.getGridLabelRenderer().setHumanRounding(false, true);
        // Five labels for 30 points, so only some days are named, each by its day of month.
        monthGraph.getGridLabelRenderer().setNumHorizontalLabels(5);

        monthGraph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                String label;
                if (isValueX) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis((long) value);
                    int day = calendar.get(Calendar.DATE);
                    label = day + "";
                } else {
                    label = value + "%";
                }
                return label;
            }
        });

        //Draw year graph
        GraphView yearGraph = (GraphView) findViewById(R.id.year_graph);
        LineGraphSeries yearStats = new LineGraphSeries<>();

        Calendar yearDay = Calendar.getInstance();
        // 363 days back gives 52 blocks of 7 days, 364 days ending today.
        yearDay.add(Calendar.DATE, -363);

        yearGraph.getViewport().setXAxisBoundsManual(true);

        yearGraph.getViewport().setMinX(yearDay.getTimeInMillis());

        // Counts the days visited; it is only written to the log.
        int k = 0;

        for (int i=0; i<52; i++) {

            int numberOfHabitsChecked = 0;
            // Due habits are summed over the whole block, so the result is weighted by habit count
            // rather than averaging daily rates; days at 1/2 and 4/4 give 5/6, plotted as 83, not
            // 75.
            int totalNumberOfHabits = 0;
            // Each weekly point is placed at the first day of its block.
            long startingDate = yearDay.getTimeInMillis();

            for (int ii=0; ii<7; ii++) {

                k += 1;

                Log.d("Day", k + "");

                long date = Long.valueOf(new SimpleDateFormat("yyyyMMdd").format(yearDay.getTime()));
                ArrayList<HabitData> tasks = database.getHabitsDueOn(yearDay.getTimeInMillis());
                ArrayList<Long> habitsChecked = database.getTrackedHabitIds(date);

                totalNumberOfHabits += tasks.size();

                Log.d("Date", date + "");
                Log.d("NumberOfTodayHabits", tasks.size() + "");
                Log.d("NumberOfHabitsTracked", habitsChecked.size() + "");

                for (int j=0; j<tasks.size(); j++) {
                    for (int jj=0; jj<habitsChecked.size(); jj++) {
                        if (habitsChecked.get(jj) == tasks.get(j).getId()) {
                            numberOfHabitsChecked += 1;
                            Log.d("NumberOfHabitsChecked", numberOfHabitsChecked + "");
                        }
                    }
                }

                yearDay.add(Calendar.DATE, 1);
            }

            float accurateHabitsChecked = 0;

            // A block with no due habits gives NaN, which the int cast below plots as 0.
            accurateHabitsChecked = ((float) numberOfHabitsChecked / totalNumberOfHabits) * 100;

            Log.d("percentage", accurateHabitsChecked + "");

            // The cap of 364 is above the 52 points added, so none are dropped.
            yearStats.appendData(new DataPoint(startingDate, (int) accurateHabitsChecked), false, 364);

        }

        // After 52 blocks yearDay is one day past today; stepping back makes today the right edge,
        // six days after the last point.
        yearDay.add(Calendar.DATE, -1);

        yearGraph.getViewport().setMaxX(yearDay.getTimeInMillis());

        yearGraph.getViewport().setYAxisBoundsManual(true);
        yearGraph.getViewport().setMinY(0.0);
        yearGraph.getViewport().setMaxY(100.0);

        yearGraph.addSeries(yearStats);

        yearGraph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                String label;
                if (isValueX) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis((long) value);
                    // Week number follows the default locale's rules for where weeks start.
                    int day = calendar.get(Calendar.WEEK_OF_YEAR);
                    label = day + "";
                } else {
                    label = value + "%";
                }
                return label;
            }
        });

        // Closed only after all three graphs have finished querying.
        database.closeDatabase();

    }

    @Override
    public void onResume() {
        super.onResume();

        //Password protection
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean checkProtection = preferences.getBoolean("password_protection", false);
        if (checkProtection) { //Is there password protection?
            //Check access duration
            long duration = Long.valueOf(preferences.getString("password_duration", "60")) * 1000; //In milliseconds
            long lastAccessTime = preferences.getLong("last_access", 0);
            long nowTime = Calendar.getInstance().getTimeInMillis();
            // Example: last access 90 s ago with a 60 s duration gives 90,000 > 60,000, so
            // PasswordActivity is opened with request code 1. Inside the window last_access is
            // refreshed instead, so the period restarts on every resume.
            if (nowTime - lastAccessTime > duration) {
                Intent passwordIntent = new Intent(this, PasswordActivity.class);
                startActivityForResult(passwordIntent, 1);
            } else {
                SharedPreferences.Editor check = preferences.edit();
                check.putLong("last_access", Calendar.getInstance().getTimeInMillis());
                check.commit();
            }
        }

        long theme = Long.valueOf(preferences.getString("appearance", "1")); //1: Dark, 2: Light

        // Compared with the value applied in onCreate; on a change this instance finishes and a
        // new one starts, so setTheme runs again.
        if (this.theme != theme) {
            finish();
            startActivity(new Intent(this, HabitStatsActivity.class));
        }
    }
}
