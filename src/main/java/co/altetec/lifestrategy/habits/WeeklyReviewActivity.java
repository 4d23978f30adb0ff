/*
 * Shows one pager page per week of habit tracking, from the week holding the first tracked date up
 * to the week ending today. onCreate applies the chosen theme, reads the first tracked date from
 * HabitRepository, turns the day span into the static weekCount and opens the pager on the last
 * week. The static adapter derives each page and title from weekCount. onResume enforces the
 * password timeout and restarts the activity when the theme preference has changed.
 */
package co.altetec.lifestrategy.habits;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import co.altetec.lifestrategy.PasswordActivity;
import co.altetec.lifestrategy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeeklyReviewActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Static so the static adapter can read it. getCount and the date offsets in getItem and
     * getPageTitle all depend on it, so it must be set before the pager gets its adapter.
     */
    public static int weekCount;
    public ViewPager pager;
    public static int currentPage;
    Toolbar toolbar;
    HabitRepository dataHelper;
    /**
     * Theme code applied in onCreate and compared in onResume to detect a preference change.
     */
    public long appearance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Load appearance settings
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string; codes 1 to 6 pick a theme, and any other number
        // falls back to the dark one.
        appearance = Long.valueOf(appPrefs.getString("appearance","1"));
        if(appearance == 1){
            setTheme(R.style.LifeStrategyDarkTheme);
        }else if(appearance == 2) {
            setTheme(R.style.LifeStrategyLightTheme);
        }else if(appearance == 3) {
            setTheme(R.style.LifeStrategyBlackTheme);
        }else if(appearance == 4) {
            setTheme(R.style.LifeStrategyPinkTheme);
        }else if(appearance == 5) {
            setTheme(R.style.LifeStrategyColorfulTheme);
        }else if(appearance == 6) {
            setTheme(R.style.LifeStrategyMinimalisticTheme);
        }else{
            setTheme(R.style.LifeStrategyDarkTheme);
        }

        // setTheme must run before super.onCreate and setContentView for the theme to reach the
        // inflated layout.
        super.onCreate(savedInstanceState);

        // Load layout
        setContentView(R.layout.weekly_review_pager);

        // Load toolbar and configure back navigation
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        dataHelper = new HabitRepository(this);

        dataHelper.openDatabase();
        long firstDate = dataHelper.getFirstTrackedDate();
        Log.d("firstDate", String.valueOf(firstDate));

        // Get all dates from first date to today
        Calendar currentDate = Calendar.getInstance();
        Calendar firstDay = Calendar.getInstance();

        if(firstDate != 0) {
            // The stored date is a number whose digits run year (four), month (two), day (two).
            // They are sliced out by position, and the month is reduced by one because Calendar
            // months start at zero.
            String firstDateString = String.valueOf(firstDate);
            Log.d("firstDateString", firstDateString);
            String year = firstDateString.substring(0, 4);
            String month = firstDateString.substring(4, 6).trim();
            String day = firstDateString.substring(6, 8).trim();
            firstDay.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            // Counting both end days and rounding up gives the week count. If daysBetween returns
            // 6, the span is 7 days and weekCount is 1; a return of 7 gives 8 days, one full week
            // plus a remainder, so weekCount is 2.
            int elapsedDays = daysBetween(currentDate, firstDay);
            elapsedDays = elapsedDays + 1;
            weekCount = elapsedDays / 7;
            if (elapsedDays % 7 > 0) {
                weekCount = weekCount + 1;
            }
        }else{
            // If there is no date it means there is no data
            weekCount = 1;
        }
        dataHelper.closeDatabase();

        WeeklyReviewPagerAdapter adapter = new WeeklyReviewPagerAdapter(getSupportFragmentManager(), this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new WeeklyReviewPageListener());
        currentPage = weekCount - 1;
        // Opens on the last page, the week ending today.
        pager.setCurrentItem(weekCount - 1);

    }

    /**
     * Pages count back from today. The last position covers the six days before today plus today,
     * and each lower position is seven days earlier.
     */
    public static class WeeklyReviewPagerAdapter extends FragmentStatePagerAdapter {

        public Context context;
        Calendar calendar;

        public WeeklyReviewPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return weekCount;
        }

        @Override
        public Fragment getItem(int position) {

            calendar = Calendar.getInstance();
            // With weekCount 3, position 0 moves back 3*7-1 = 20 days, giving a week from 20 to 14
            // days ago; position 2 moves back 6 days and ends today.
            calendar.add(Calendar.DATE, -((weekCount - position) * 7 - 1));

            return WeeklyReviewFragment.newInstance(calendar.getTimeInMillis());

        }

        @Override
        public CharSequence getPageTitle(int position) {

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -((weekCount - position) * 7 - 1));
            SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy");
            String startText = format.format(calendar.getTime());
            // The start date uses the same offset as getItem, and the end date is six days later;
            // the two are joined with a hyphen.
            calendar.add(Calendar.DATE, 6);
            String endText = format.format(calendar.getTime());
            return (startText + "-" + endText);

        }
    }

    public class WeeklyReviewPageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

    }

    // Security check
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean passwordLock = appPrefs.getBoolean("password_protection", false);
        if(passwordLock) {
            // The timeout preference holds seconds as a string and is converted to milliseconds;
            // the default is 60 seconds.
            long duration = Long.valueOf(appPrefs.getString("password_duration", "60")) * 1000;
            long lastTimeAccess = appPrefs.getLong("last_access",0);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long timeElapsed = currentTime - lastTimeAccess;
            // Without a stored last_access, the elapsed time is measured from zero. Within the
            // timeout, the access time is refreshed, which slides the window forward.
            if(timeElapsed > duration){
                Intent i = new Intent(this, PasswordActivity.class);
                startActivityForResult(i, 1);
            }else{
                SharedPreferences.Editor prefsEditor = appPrefs.edit();
                prefsEditor.putLong("last_access", Calendar.getInstance().getTimeInMillis());
                prefsEditor.commit();
            }
        }
        long resAppearance = Long.valueOf(appPrefs.getString("appearance","1"));
        // The theme is applied only in onCreate, so a changed appearance preference restarts this
        // activity to pick it up.
        if(appearance != resAppearance){
            finish();
            Intent intent = new Intent(this, WeeklyReviewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns the absolute number of calendar days between two dates using DAY_OF_YEAR, ignoring
     * time of day. The arguments are cloned so the callers' calendars are not moved.
     */
    public static int daysBetween(Calendar day1, Calendar day2){
        Calendar dayOne = (Calendar) day1.clone(),
                dayTwo = (Calendar) day2.clone();

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            return Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
            if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                //swap them
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
            int extraDays = 0;

            // After the swap, dayOne is in the later year. Its day of year is saved before the
            // loop moves it back one year at a time, adding the length of each year it lands in.
            int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            // Example: with dayOne on day 10 of year Y+1 and dayTwo on day 360 of a 365-day year
            // Y, the loop adds 365, giving 365 - 360 + 10 = 15.
            return extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOriginalYearDays;
        }
    }

}
