package co.altetec.lifestrategy.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.actions.ActionDao;
import co.altetec.lifestrategy.actions.ActionItem;
import co.altetec.lifestrategy.goals.GoalDataHelper;
import co.altetec.lifestrategy.goals.GoalItem;
import co.altetec.lifestrategy.habits.HabitData;
import co.altetec.lifestrategy.habits.HabitRepository;
import co.altetec.lifestrategy.lessons.Lesson;
import co.altetec.lifestrategy.lessons.LessonsDataHelper;
import co.altetec.lifestrategy.self_knowledge.SelfKnowledgeDataHelper;
import co.altetec.lifestrategy.self_knowledge.SelfKnowledgeEntry;

import com.c.aa;
import com.c.ab;
import com.c.c;
import com.c.k;
import com.c.r;
import com.c.t;
import com.c.u;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Exports all user data to a single PDF, which is saved in the downloads directory.
 */

public class PdfExporter {
    private Context context;
    k titleFont;
    k headingFont;
    k subheadingFont;
    k labelFont;
    k bodyFont;
    File pdfFile; //allows creating other elements, such as FileProvider, that rely on the actual pdf file.

    /**
     *
     * @param context The context to be used
     *
     */
    public PdfExporter(Context context){
        this.context = context;
    }

    /**
     * Opens an AsyncTask to create PDF in the background.
     *
     * Calls writePdf() to actually do the work, then renders a result using showResult()
     *
     */
    public void createPdf(){
        new PdfTask().execute();
    }

    /**
     * Returns true only after every section has been written and the stream closed. It returns
     * false when external storage is not mounted or when any step throws.
     */
    private boolean writePdf() {
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.d("state", "notMounted");
        } else {
            Log.d("state", "Mounted");
            // The public Downloads directory is created if absent. The result of mkdirs() is not
            // checked, so a failure here only shows up when the stream is opened.
            File pathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            Log.d("path", pathFile.getAbsolutePath());
            if(!pathFile.exists()){
                pathFile.mkdirs();
            }

            String appName = context.getResources().getString(R.string.app_name);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(c.getTime());

            // The name is the app name, "_" and the day in yyyy-MM-dd form. A second export on the
            // same day reuses the same name, and FileOutputStream truncates the existing file
            // rather than adding a new one.
            String fileName = appName + "_" + formattedDate + ".pdf";

            // Kept in a field because showResult() builds the content URI from it after the
            // background work finishes. It is only assigned when storage is mounted, and
            // showResult() reads it only on the success result.
            pdfFile = new File(pathFile,fileName);
            if(!pdfFile.exists()) {
                Log.d("FileExists", "false");
                try {
                    // A failure here is only logged. The FileOutputStream below then either opens
                    // the path anyway or throws into the catch, which makes the method return
                    // false.
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    Log.d("Exception", e.getMessage());
                }
            }
            else{
                Log.d("FileExists", "true");
            }

            try {
                FileOutputStream outputStream = new FileOutputStream(pdfFile);
                t newDocument = new t(outputStream);

                titleFont = new k(newDocument, com.c.e.HELVETICA_BOLD);
                headingFont = new k(newDocument, com.c.e.HELVETICA_BOLD);
                subheadingFont = new k(newDocument, com.c.e.HELVETICA_BOLD);
                labelFont = new k(newDocument, com.c.e.HELVETICA_BOLD);
                bodyFont = new k(newDocument, com.c.e.TIMES_ROMAN);


                titleFont.a(20.0F);
                headingFont.a(16.0F);
                subheadingFont.a(14.0F);
                labelFont.a(12.0F);
                bodyFont.a(10.0F);

                u page = new u(newDocument, r.a);

                // Computed once from the first page and reused to centre every later title. This
                // relies on every page being created with the same r.a argument.
                float pageCenter = page.a()/2.0F;

                ab pdfTitle = new ab(titleFont,appName);
                pdfTitle.a(pageCenter - (pdfTitle.a()/2.0F),60.0F);
                pdfTitle.a(page);


                ab selfKnowledgeHeader = new ab(headingFont,context.getResources().getString(R.string.who_am_i));
                selfKnowledgeHeader.a(pageCenter - (selfKnowledgeHeader.a()/2.0F),85.0F);
                selfKnowledgeHeader.a(page);

                aa table = new aa();
                List<List<c>> rows = selfKnowledgeRows();
                table.a(rows,0);
                table.a(0,220.0F);
                table.a(1,260.0F);
                table.b();
                table.a(70.0F,100.0F);
                table.a(page);
                // Each pass calls b(page) on the current page. While a() stays true, a fresh page
                // is created and the loop repeats. c() is called once, only when a() returns
                // false.
                while(true) {
                    table.b(page);
                    if(!table.a()) {
                        table.c();
                        break;
                    }
                    page = new u(newDocument, r.a);
                }
                // the habits table below is set up with this page rather than its own
                u selfKnowledgeLastPage = page;


                // Each section starts on a new page instead of continuing on the last page of the
                // previous table.
                page = new u(newDocument, r.a);
                ab goalsTitle = new ab(headingFont,context.getResources().getString(R.string.goals));
                goalsTitle.a(pageCenter - (goalsTitle.a()/2.0F),85.0F);
                goalsTitle.a(page);
                aa tableGoals = new aa();
                List<List<c>> rowsGoals = goalRows();
                tableGoals.a(rowsGoals,0);
                tableGoals.a(0,180.0F);
                tableGoals.a(1,100.0F);
                tableGoals.a(2,200.0F);
                tableGoals.b();
                tableGoals.a(70.0F,100.0F);
                tableGoals.a(page);
                while(true) {
                    tableGoals.b(page);
                    if(!tableGoals.a()) {
                        tableGoals.c();
                        break;
                    }
                    page = new u(newDocument, r.a);
                }

                page = new u(newDocument, r.a);
                ab tasksTitle = new ab(headingFont,context.getResources().getString(R.string.tasks));
                tasksTitle.a(pageCenter - (tasksTitle.a()/2.0F),85.0F);
                tasksTitle.a(page);
                aa tableTasks = new aa();
                List<List<c>> rowsTasks = actionRows();
                tableTasks.a(rowsTasks,0);
                tableTasks.a(0,150.0F);
                tableTasks.a(1,70.0F);
                tableTasks.a(2,110.0F);
                tableTasks.a(3,150.0F);
                tableTasks.b();
                tableTasks.a(70.0F,100.0F);
                tableTasks.a(page);
                while(true) {
                    tableTasks.b(page);
                    if(!tableTasks.a()) {
                        tableTasks.c();
                        break;
                    }
                    page = new u(newDocument, r.a);
                }

                page = new u(newDocument, r.a);
                ab habitsTitle = new ab(headingFont,context.getResources().getString(R.string.habits));
                habitsTitle.a(pageCenter - (habitsTitle.a()/2.0F),85.0F);
                habitsTitle.a(page);
                aa tableHabits = new aa();
                List<List<c>> rowsHabits = habitRows();
                tableHabits.a(rowsHabits,0);
                tableHabits.a(0,150.0F);
                tableHabits.a(1,70.0F);
                tableHabits.a(2,110.0F);
                tableHabits.a(3,150.0F);
                tableHabits.b();
                tableHabits.a(70.0F,100.0F);
                tableHabits.a(selfKnowledgeLastPage);
                while(true) {
                    tableHabits.b(page);
                    if(!tableHabits.a()) {
                        tableHabits.c();
                        break;
                    }
                    page = new u(newDocument, r.a);
                }

                page = new u(newDocument, r.a);
                ab lessonsTitle = new ab(headingFont,context.getResources().getString(R.string.lessons));
                lessonsTitle.a(pageCenter - (lessonsTitle.a()/2.0F),85.0F);
                lessonsTitle.a(page);
                aa tableLessons = new aa();
                List<List<c>> rowsLessons = lessonRows();
                tableLessons.a(rowsLessons,0);
                tableLessons.a(0,220.0F);
                tableLessons.a(1,260.0F);
                tableLessons.b();
                tableLessons.a(70.0F,100.0F);
                tableLessons.a(page);
                while(true) {
                    tableLessons.b(page);
                    if(!tableLessons.a()) {
                        tableLessons.c();
                        break;
                    }
                    page = new u(newDocument, r.a);
                }

                // The output stream is closed only after d() has been called on the document, and
                // only on this path.
                newDocument.d();
                outputStream.close();
                return true;
            } catch(Exception e) {
                // Any exception from building the document ends up here, so one failing section
                // loses the whole export.
                Log.d(e.getMessage(),e.toString());
                Log.d(e.getMessage(),"",e);
            }
        }
        return false;
    }

    /**
     * Collects all Self Knowledge categories and their entries and outputs rows of names and descriptions.
     *
     * @return A List of Lists of formatted name-description data to be used in the table.
     *
     */
    public List<List<c>> selfKnowledgeRows(){
        // Each category adds, in order, a category row, a label row, one row per entry and a blank
        // row. A category with no entries still adds three rows, and no categories give an empty
        // list. Every row has exactly two cells to match the two column widths set in writePdf().
        List<List<c>> selfKnowledgeList = new ArrayList<>();
        SelfKnowledgeDataHelper selfknowdb = new SelfKnowledgeDataHelper(context);
        // c() is called before the reads and d() after the loop. A throw in between skips d().
        selfknowdb.c();
        ArrayList<NamedRow> categoryData = selfknowdb.a(true);
        for(int i = 0; i < categoryData.size(); i++){
            List<c> categoryRow = new ArrayList<>();
            categoryRow.add(new c(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new c(subheadingFont));
            // e(2) is applied to the first cell, and a second empty cell still follows so the row
            // keeps two cells.
            categoryRow.get(0).g(1048576);
            categoryRow.get(0).e(2);
            selfKnowledgeList.add(categoryRow);

            List<c> headingRow = new ArrayList<>();
            headingRow.add(new c(labelFont,categoryData.get(i).getSingular()));
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.description)));
            headingRow.get(0).g(1048576);
            headingRow.get(1).g(1048576);
            selfKnowledgeList.add(headingRow);
            ArrayList<SelfKnowledgeEntry> nameDescData = selfknowdb.a(categoryData.get(i).getId());
            if(nameDescData.size() != 0) {
                for (int l = 0; l < nameDescData.size(); l++) {
                    List<c> namedescRow = new ArrayList<>();
                    namedescRow.add(new c(bodyFont,nameDescData.get(l).getName()));
                    namedescRow.add(new c(bodyFont,nameDescData.get(l).getDescription()));
                    selfKnowledgeList.add(namedescRow);
                }
            }

            List<c> emptyRow = new ArrayList<>();
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.get(0).e(2);
            selfKnowledgeList.add(emptyRow);


        }

        selfknowdb.d();
        return selfKnowledgeList;
    }

    /**
     * Collects all Goal categories and their entries and outputs rows of names, deadlines, and details
     *
     * @return A List of Lists of formatted name-deadline-detail data to be used in the table.
     *
     */
    public List<List<c>> goalRows(){
        List<List<c>> goalsList = new ArrayList<>();
        GoalDataHelper goaldb = new GoalDataHelper(context);
        goaldb.c();
        // The same row pattern as selfKnowledgeRows(), with three cells per row to match the three
        // goal column widths.
        ArrayList<NamedRow> categoryData = goaldb.a(false);
        for(int i = 0; i < categoryData.size(); i++){
            List<c> categoryRow = new ArrayList<>();
            categoryRow.add(new c(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new c(subheadingFont));
            categoryRow.add(new c(subheadingFont));
            categoryRow.get(0).g(1048576);
            categoryRow.get(0).e(3);
            goalsList.add(categoryRow);

            List<c> headingRow = new ArrayList<>();
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.goal)));
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.deadline)));
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.details)));
            headingRow.get(0).g(1048576);
            headingRow.get(1).g(1048576);
            headingRow.get(2).g(1048576);
            goalsList.add(headingRow);
            ArrayList<GoalItem> goals = goaldb.a(categoryData.get(i).getId());
            if(goals.size() != 0){
                for(int l = 0; l < goals.size(); l++) {
                    List<c> goalRow = new ArrayList<>();
                    goalRow.add(new c(bodyFont,goals.get(l).getName()));

                    int highlight = goals.get(l).getHighlight();
                    long deadline = goals.get(l).getDeadline();

                    // Highlight values 1, 2 and 3 replace the deadline with a fixed label. Any
                    // other value formats the stored millisecond deadline using the device's
                    // locale date format.
                    if(highlight == 1) {
                        goalRow.add(new c(bodyFont,context.getResources().getString(R.string.lifelong)));
                    } else if(highlight == 2) {
                        goalRow.add(new c(bodyFont,context.getResources().getString(R.string.maybe_someday)));
                    } else if(highlight == 3) {
                        goalRow.add(new c(bodyFont,context.getResources().getString(R.string.completed)));
                    } else {
                        String deadlineDate;
                        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(deadline);
                        deadlineDate = df.format(cal.getTime());
                        goalRow.add(new c(bodyFont,deadlineDate));
                    }
                    goalRow.add(new c(bodyFont,goals.get(l).getDetails()));
                    goalsList.add(goalRow);
                }
            }

            List<c> emptyRow = new ArrayList<>();
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.get(0).e(3);
            goalsList.add(emptyRow);


        }

        goaldb.d();
        return goalsList;
    }

    public List<List<c>> actionRows(){
        List<List<c>> actionsList = new ArrayList<>();
        ActionDao actiondb = new ActionDao(context);
        actiondb.c();
        // Four cells per row, matching the four task column widths.
        ArrayList<NamedRow> categoryData = actiondb.a(false);
        for(int i = 0; i < categoryData.size(); i++){
            List<c> categoryRow = new ArrayList<>();
            categoryRow.add(new c(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new c(subheadingFont));
            categoryRow.add(new c(subheadingFont));
            categoryRow.add(new c(subheadingFont));
            categoryRow.get(0).g(1048576);
            categoryRow.get(0).e(4);
            actionsList.add(categoryRow);

            List<c> headingRow = new ArrayList<>();
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.task)));
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.completed)));
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.date)));
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.details)));
            headingRow.get(0).g(1048576);
            headingRow.get(1).g(1048576);
            headingRow.get(2).g(1048576);
            headingRow.get(3).g(1048576);
            actionsList.add(headingRow);
            ArrayList<ActionItem> actions = actiondb.a(categoryData.get(i).getId());
            if(actions.size() != 0){
                for(int l = 0; l < actions.size(); l++) {
                    List<c> actionRow = new ArrayList<>();
                    String completeDate;
                    // Only getComplete() == 0 counts as not completed; any other value shows as
                    // completed.
                    String complete = actions.get(l).getComplete()==0?
                            context.getResources().getString(R.string.not_completed):context.getResources().getString(R.string.completed);
                    // When the highlight is 0 the date cell is empty. Otherwise the stored millis
                    // are shown as the locale date, a space, then the locale time.
                    if(actions.get(l).getHighlight() == 0){
                        completeDate = "";
                    } else{
                        long completeDateRaw = actions.get(l).getDate();
                        Calendar cal = Calendar.getInstance();
                        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
                        java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
                        cal.setTimeInMillis(completeDateRaw);
                        completeDate = df.format(cal.getTime()) + " " + tf.format(cal.getTime());
                    }
                    actionRow.add(new c(bodyFont,actions.get(l).getName()));
                    actionRow.add(new c(bodyFont,complete));
                    actionRow.add(new c(bodyFont,completeDate));
                    actionRow.add(new c(bodyFont,actions.get(l).getDetails()));
                    actionsList.add(actionRow);

                }
            }

            List<c> emptyRow = new ArrayList<>();
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.get(0).e(4);
            actionsList.add(emptyRow);


        }

        actiondb.d();
        return actionsList;
    }

    public List<List<c>> habitRows(){
        List<List<c>> habitsList = new ArrayList<>();
        HabitRepository habitdb = new HabitRepository(context);
        habitdb.c();
        // Four cells per row, matching the four habit column widths.
        ArrayList<NamedRow> categoryData = habitdb.a(false);
        for(int i = 0; i < categoryData.size(); i++){
            List<c> categoryRow = new ArrayList<>();
            categoryRow.add(new c(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new c(subheadingFont));
            categoryRow.add(new c(subheadingFont));
            categoryRow.add(new c(subheadingFont));
            categoryRow.get(0).g(1048576);
            categoryRow.get(0).e(4);
            habitsList.add(categoryRow);

            List<c> headingRow = new ArrayList<>();
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.habit)));
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.state)));
            // The third column heading depends on the category's position in the list, not its id.
            // The first five categories get headings in this fixed order, so a change to how
            // a(false) orders categories changes every heading and time format below.
            if(i == 0){
                headingRow.add(new c(labelFont,context.getResources().getString(R.string.time_of_day)));
            } else if(i == 1) {
                headingRow.add(new c(labelFont, context.getResources().getString(R.string.day_of_week)));
            } else if(i == 2) {
                headingRow.add(new c(labelFont,context.getResources().getString(R.string.day_of_month)));
            } else if(i == 3) {
                headingRow.add(new c(labelFont,context.getResources().getString(R.string.day_of_year)));
            } else if(i == 4) {
                headingRow.add(new c(labelFont, ""));
            }
            headingRow.add(new c(labelFont,context.getResources().getString(R.string.details)));
            headingRow.get(0).g(1048576);
            headingRow.get(1).g(1048576);
            headingRow.get(2).g(1048576);
            headingRow.get(3).g(1048576);
            habitsList.add(headingRow);

            ArrayList<HabitData> habits = habitdb.a(categoryData.get(i).getId());
            if(habits.size() != 0){
                for(int l = 0; l < habits.size(); l++) {
                    long startTime = habits.get(l).getTimeStart();
                    String highlighted = habits.get(l).getHighlight() == 0?
                            context.getResources().getString(R.string.to_develop):context.getResources().getString(R.string.to_maintain);

                    List<c> habitRow = new ArrayList<>();
                    habitRow.add(new c(bodyFont,habits.get(l).getHabit()));
                    // The fifth category leaves the state cell blank instead of showing the
                    // develop/maintain label.
                    if(i != 4) {
                        habitRow.add(new c(bodyFont, highlighted));
                    } else {
                        habitRow.add(new c(bodyFont,""));
                    }

                    String time;
                    if(i == 0){
                        long endTime = habits.get(l).getTimeEnd();
                        // Shown as start-end in 24-hour form using the default time zone, for
                        // example "07:30-08:00".
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        time = formatter.format(new Date(startTime)) + "-" + formatter.format(new Date(endTime));
                    } else if(i == 1) {
                        // Only the seven listed codes map to a weekday name. Any other stored
                        // value is shown as Monday.
                        int day = habits.get(l).getCustomDays();
                        if(day == 2){
                            time = context.getString(R.string.monday);
                        } else if(day == 3){
                            time = context.getString(R.string.tuesday);
                        } else if(day == 5){
                            time = context.getString(R.string.wednesday);
                        } else if(day == 7){
                            time = context.getString(R.string.thursday);
                        } else if(day == 11){
                            time = context.getString(R.string.friday);
                        } else if(day == 13){
                            time = context.getString(R.string.saturday);
                        } else if(day == 17){
                            time = context.getString(R.string.sunday);
                        } else{
                            time = context.getString(R.string.monday);
                        }
                    } else if(i == 2) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(startTime);
                        int day = cal.get(Calendar.DATE);
                        // Pads single-digit days, so day 7 becomes "07" and day 15 stays "15".
                        if(day < 10) {
                            time = "0" + day; //add 0 before day to make it look neat
                        } else {
                            time = "" + day;
                        }
                    } else if(i == 3){
                        // Month abbreviation and two-digit day in the default locale, for example
                        // "Mar 05".
                        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
                        time = formatter.format(new Date(startTime));
                    } else{
                        time = "";
                    }

                    habitRow.add(new c(bodyFont,time));
                    habitRow.add(new c(bodyFont, habits.get(l).getDetails()));
                    habitsList.add(habitRow);

                }
            }

            List<c> emptyRow = new ArrayList<>();
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.get(0).e(4);
            habitsList.add(emptyRow);


        }

        habitdb.d();
        return habitsList;
    }

    public List<List<c>> lessonRows(){
        List<List<c>> lessonsList = new ArrayList<>();
        LessonsDataHelper lessondb = new LessonsDataHelper(context);
        lessondb.c();
        // Two cells per row, matching the two lesson column widths.
        ArrayList<NamedRow> categoryData = lessondb.a(false);
        for(int i = 0; i < categoryData.size(); i++){
            List<c> categoryRow = new ArrayList<>();
            categoryRow.add(new c(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new c(subheadingFont));
            categoryRow.get(0).g(1048576);
            categoryRow.get(0).e(2);
            lessonsList.add(categoryRow);

            List<c> subheadingRow = new ArrayList<>();
            subheadingRow.add(new c(labelFont,context.getResources().getString(R.string.lesson)));
            subheadingRow.add(new c(labelFont,context.getResources().getString(R.string.source)));
            subheadingRow.get(0).g(1048576);
            subheadingRow.get(1).g(1048576);
            lessonsList.add(subheadingRow);

            ArrayList<Lesson> categories = lessondb.a(categoryData.get(i).getId());
            if(categories.size() != 0) {
                for (int l = 0; l < categories.size(); l++) {
                    List<c> lessonRow = new ArrayList<>();
                    lessonRow.add(new c(bodyFont,categories.get(l).getLesson()));
                    lessonRow.add(new c(bodyFont, categories.get(l).getSource()));
                    lessonsList.add(lessonRow);
                }
            }
            List<c> emptyRow = new ArrayList<>();
            emptyRow.add(new c(bodyFont));
            emptyRow.add(new c(bodyFont));
            emptyRow.get(0).e(2);
            lessonsList.add(emptyRow);
        }
        lessondb.d();
        return lessonsList;
    }

    private class PdfTask extends android.os.AsyncTask<Void, Void, Integer> {
        /**
         * Maps the boolean to 1 or 0 for showResult(). No other value is produced.
         */
        protected Integer doInBackground(Void... params) {
            if (writePdf()) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * AsyncTask runs onPostExecute on the main thread, so the Toasts and startActivity happen
         * there.
         */
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        protected void showResult(Integer result) {
            switch (result) {
                case 0: {
                    Toast.makeText(context, context.getResources().getString(R.string.problem_creating_pdf),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                case 1: {
                    try {
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        // The authority string must match the FileProvider declared for the app,
                        // or getUriForFile throws and the catch below runs.
                        Uri uri = FileProvider.getUriForFile(context, "co.altetec.lifestrategy.provider", pdfFile);

                        pdfIntent.setDataAndType(uri, "application/pdf");
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        //explicitly grant permissions to let external packages do what we need to do;
                        List<ResolveInfo> resInfoList = context.getPackageManager()
                                .queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        // Every activity that can open the PDF is granted read and write access to
                        // the content URI. Without the grant the chosen viewer could not open a
                        // file shared through the FileProvider.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, uri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        //now launch the pdf open activity in the usual way
                        context.startActivity(pdfIntent);
                        Log.d("PDFApp", "Yes");
                        Toast.makeText(context, context.getResources().getString(R.string.pdf_created_message),
                                Toast.LENGTH_LONG).show();
                    } catch (Throwable t) {
                        Log.d("PDFApp", "No " + t.getMessage());
                        Log.d("PDFApp", "No " + t.getMessage() + t.toString());
                        Toast.makeText(context, context.getResources().getString(R.string.pdf_created_message),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }
}
