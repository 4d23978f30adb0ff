/*
 * Builds one PDF from the user's self-knowledge entries, goals, tasks, habits and lessons, saves
 * it in the public Downloads folder under the app name and the current date, then opens it in a
 * PDF viewer. createPdf starts a background task. Its writePdf creates the fonts, draws a centred
 * title, then draws five sections, each a heading and a table that can run over several pages;
 * every section after the first starts on a new page. Each section's rows come from a matching row
 * method. That method opens its data helper, turns every category into a spanning name row, a
 * column heading row, one row per item and a blank spacer row, then closes the helper. The font
 * fields and pdfFile are shared state: writePdf assigns them, while the row methods and the result
 * handler read them, so the row methods must run after writePdf has set the fonts.
 */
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

import com.pdfjet.Table;
import com.pdfjet.TextLine;
import com.pdfjet.Cell;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Align;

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
    /**
     * Used for string resources, the data helpers, toasts, the package manager and starting the
     * viewer; held for the whole life of the exporter.
     */
    private Context context;
    /**
     * The five font fields stay null until writePdf builds them for the current document (sizes
     * 20, 16, 14, 12 and 10 points); the row methods build their cells from them, so they only get
     * usable fonts when called from inside writePdf.
     */
    Font titleFont;
    Font headingFont;
    Font subheadingFont;
    Font labelFont;
    Font bodyFont;
    /**
     * Assigned by writePdf on the background thread and read by showResult on the main thread,
     * after onPostExecute has been called.
     */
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
        // Each call starts a separate task, so two overlapping exports share the font and pdfFile
        // fields; AsyncTask.execute has to be called from the main thread.
        new PdfTask().execute();
    }

    /**
     * Returns true only after all five sections are drawn and the document is flushed; returns
     * false when external storage is not mounted or when any exception is caught, and a file
     * created before the failure stays on disk.
     */
    private boolean writePdf() {
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.d("state", "notMounted");
        } else {
            Log.d("state", "Mounted");
            // The shared public Downloads directory; mkdirs below also creates any missing parent
            // folders.
            File pathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            Log.d("path", pathFile.getAbsolutePath());
            if(!pathFile.exists()){
                pathFile.mkdirs();
            }

            String appName = context.getResources().getString(R.string.app_name);
            Calendar c = Calendar.getInstance();
            // The date pattern gives one file name per day, so a second export on the same day
            // reuses the name, and the FileOutputStream below truncates the file and replaces its
            // earlier contents.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(c.getTime());

            String fileName = appName + "_" + formattedDate + ".pdf";

            pdfFile = new File(pathFile,fileName);
            if(!pdfFile.exists()) {
                Log.d("FileExists", "false");
                try {
                    // A failure here is only logged; opening the FileOutputStream below also
                    // creates a missing file, or it throws into the outer catch and the method
                    // returns false.
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    Log.d("Exception", e.getMessage());
                }
            }
            else{
                Log.d("FileExists", "true");
            }

            // try-with-resources closes the stream on every exit from the block, including the
            // exceptions caught at the end.
            try (FileOutputStream outputStream = new FileOutputStream(pdfFile)) {
                // The PDF object writes into this stream, and the document is only complete once
                // flush() has been called on it.
                PDF newDocument = new PDF(outputStream);

                // Fonts belong to the document they were created with, so all five are rebuilt for
                // every export.
                titleFont = new Font(newDocument, com.pdfjet.CoreFont.HELVETICA_BOLD);
                headingFont = new Font(newDocument, com.pdfjet.CoreFont.HELVETICA_BOLD);
                subheadingFont = new Font(newDocument, com.pdfjet.CoreFont.HELVETICA_BOLD);
                labelFont = new Font(newDocument, com.pdfjet.CoreFont.HELVETICA_BOLD);
                bodyFont = new Font(newDocument, com.pdfjet.CoreFont.TIMES_ROMAN);


                titleFont.setSize(20.0F);
                headingFont.setSize(16.0F);
                subheadingFont.setSize(14.0F);
                labelFont.setSize(12.0F);
                bodyFont.setSize(10.0F);

                // The first page carries both the document title and the whole start of the
                // self-knowledge section.
                Page page = new Page(newDocument, Letter.PORTRAIT);

                // Computed once from the first page and reused to centre every later title. This
                // relies on every page being created with the same Letter.PORTRAIT argument.
                float pageCenter = page.getWidth()/2.0F;

                TextLine pdfTitle = new TextLine(titleFont,appName);
                // Centring example: a Letter page is 612 points wide, so pageCenter is 306, and a
                // title 120 points wide is placed at x = 306 - 60 = 246, 60 points from the top.
                pdfTitle.setPosition(pageCenter - (pdfTitle.getWidth()/2.0F),60.0F);
                pdfTitle.drawOn(page);


                // Each section heading sits at y 85, just above its table, which starts at y 100.
                TextLine selfKnowledgeHeader = new TextLine(headingFont,context.getResources().getString(R.string.who_am_i));
                selfKnowledgeHeader.setPosition(pageCenter - (selfKnowledgeHeader.getWidth()/2.0F),85.0F);
                selfKnowledgeHeader.drawOn(page);

                Table table = new Table();
                List<List<Cell>> rows = selfKnowledgeRows();
                // The 0 means no header rows, so nothing repeats at the top of continuation pages;
                // the category heading rows are ordinary data rows.
                table.setData(rows,0);
                // The two columns total 480 points; at x 70 the table ends at 550 on the 612-point
                // page. All five tables use the same total width.
                table.setColumnWidth(0,220.0F);
                table.setColumnWidth(1,260.0F);
                // Long cell text wraps onto extra lines within its column's width instead of
                // running past it.
                table.wrapAroundCellText();
                table.setPosition(70.0F,100.0F);
                table.getNumberOfPages(page);
                // Each pass calls drawOn(page) on the current page. While hasMoreData() stays true, a fresh page
                // is created and the loop repeats. resetRenderedPagesCount() is called once, only when hasMoreData() returns
                // false.
                while(true) {
                    table.drawOn(page);
                    if(!table.hasMoreData()) {
                        table.resetRenderedPagesCount();
                        break;
                    }
                    page = new Page(newDocument, Letter.PORTRAIT);
                }


                // Each later section starts on a new page even when the previous table ended near
                // the top of its last page.
                page = new Page(newDocument, Letter.PORTRAIT);
                TextLine goalsTitle = new TextLine(headingFont,context.getResources().getString(R.string.goals));
                goalsTitle.setPosition(pageCenter - (goalsTitle.getWidth()/2.0F),85.0F);
                goalsTitle.drawOn(page);
                Table tableGoals = new Table();
                List<List<Cell>> rowsGoals = goalRows();
                tableGoals.setData(rowsGoals,0);
                // Name, deadline and details columns: 180 + 100 + 200 = 480 points.
                tableGoals.setColumnWidth(0,180.0F);
                tableGoals.setColumnWidth(1,100.0F);
                tableGoals.setColumnWidth(2,200.0F);
                tableGoals.wrapAroundCellText();
                tableGoals.setPosition(70.0F,100.0F);
                tableGoals.getNumberOfPages(page);
                while(true) {
                    tableGoals.drawOn(page);
                    if(!tableGoals.hasMoreData()) {
                        tableGoals.resetRenderedPagesCount();
                        break;
                    }
                    page = new Page(newDocument, Letter.PORTRAIT);
                }

                page = new Page(newDocument, Letter.PORTRAIT);
                TextLine tasksTitle = new TextLine(headingFont,context.getResources().getString(R.string.tasks));
                tasksTitle.setPosition(pageCenter - (tasksTitle.getWidth()/2.0F),85.0F);
                tasksTitle.drawOn(page);
                Table tableTasks = new Table();
                List<List<Cell>> rowsTasks = actionRows();
                tableTasks.setData(rowsTasks,0);
                // Task, completed, date and details columns: 150 + 70 + 110 + 150 = 480 points.
                tableTasks.setColumnWidth(0,150.0F);
                tableTasks.setColumnWidth(1,70.0F);
                tableTasks.setColumnWidth(2,110.0F);
                tableTasks.setColumnWidth(3,150.0F);
                tableTasks.wrapAroundCellText();
                tableTasks.setPosition(70.0F,100.0F);
                tableTasks.getNumberOfPages(page);
                while(true) {
                    tableTasks.drawOn(page);
                    if(!tableTasks.hasMoreData()) {
                        tableTasks.resetRenderedPagesCount();
                        break;
                    }
                    page = new Page(newDocument, Letter.PORTRAIT);
                }

                page = new Page(newDocument, Letter.PORTRAIT);
                TextLine habitsTitle = new TextLine(headingFont,context.getResources().getString(R.string.habits));
                habitsTitle.setPosition(pageCenter - (habitsTitle.getWidth()/2.0F),85.0F);
                habitsTitle.drawOn(page);
                Table tableHabits = new Table();
                List<List<Cell>> rowsHabits = habitRows();
                tableHabits.setData(rowsHabits,0);
                // Same four widths as the task table, since habit rows also have four cells.
                tableHabits.setColumnWidth(0,150.0F);
                tableHabits.setColumnWidth(1,70.0F);
                tableHabits.setColumnWidth(2,110.0F);
                tableHabits.setColumnWidth(3,150.0F);
                tableHabits.wrapAroundCellText();
                tableHabits.setPosition(70.0F,100.0F);
                tableHabits.getNumberOfPages(page);
                while(true) {
                    tableHabits.drawOn(page);
                    if(!tableHabits.hasMoreData()) {
                        tableHabits.resetRenderedPagesCount();
                        break;
                    }
                    page = new Page(newDocument, Letter.PORTRAIT);
                }

                page = new Page(newDocument, Letter.PORTRAIT);
                TextLine lessonsTitle = new TextLine(headingFont,context.getResources().getString(R.string.lessons));
                lessonsTitle.setPosition(pageCenter - (lessonsTitle.getWidth()/2.0F),85.0F);
                lessonsTitle.drawOn(page);
                Table tableLessons = new Table();
                List<List<Cell>> rowsLessons = lessonRows();
                tableLessons.setData(rowsLessons,0);
                // Same two widths as the self-knowledge table, for the lesson and source columns.
                tableLessons.setColumnWidth(0,220.0F);
                tableLessons.setColumnWidth(1,260.0F);
                tableLessons.wrapAroundCellText();
                tableLessons.setPosition(70.0F,100.0F);
                tableLessons.getNumberOfPages(page);
                while(true) {
                    tableLessons.drawOn(page);
                    if(!tableLessons.hasMoreData()) {
                        tableLessons.resetRenderedPagesCount();
                        break;
                    }
                    page = new Page(newDocument, Letter.PORTRAIT);
                }

                // The output stream is closed here only after flush() has been called on the
                // document; on a throw, the try closes it.
                newDocument.flush();
                outputStream.close();
                // Only reached after every section has been drawn and flushed; the stream has
                // already been closed at this point.
                return true;
            } catch(Exception e) {
                // Any failure while drawing or writing is logged, and control falls through to
                // return false.
                Log.d(e.getMessage(),e.toString());
                Log.d(e.getMessage(),"",e);
            }
        }
        // Reached when storage is not mounted or after a caught exception; the result handler then
        // shows the error toast.
        return false;
    }

    /**
     * Collects all Self Knowledge categories and their entries and outputs rows of names and descriptions.
     *
     * @return A List of Lists of formatted name-description data to be used in the table.
     *
     */
    public List<List<Cell>> selfKnowledgeRows(){
        // Each category adds n + 3 rows: a name row, a heading row, n entry rows and a spacer. For
        // example, two categories with 3 and 0 entries give 6 + 3 = 9 rows.
        List<List<Cell>> selfKnowledgeList = new ArrayList<>();
        SelfKnowledgeDataHelper selfknowdb = new SelfKnowledgeDataHelper(context);
        // openDatabase() is called before the reads and closeDatabase() after the loop. A throw in between skips closeDatabase().
        selfknowdb.openDatabase();
        // Only this method passes true to listItems; the other row methods pass false.
        ArrayList<NamedRow> categoryData = selfknowdb.listItems(true);
        for(int i = 0; i < categoryData.size(); i++){
            List<Cell> categoryRow = new ArrayList<>();
            categoryRow.add(new Cell(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new Cell(subheadingFont));
            // setColSpan(2) is applied to the first cell, and a second empty cell still follows so the row
            // keeps two cells.
            categoryRow.get(0).setTextAlignment(Align.CENTER);
            categoryRow.get(0).setColSpan(2);
            selfKnowledgeList.add(categoryRow);

            List<Cell> headingRow = new ArrayList<>();
            // The left heading uses the category's singular name, and the right heading is the
            // fixed description label.
            headingRow.add(new Cell(labelFont,categoryData.get(i).getSingular()));
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.description)));
            headingRow.get(0).setTextAlignment(Align.CENTER);
            headingRow.get(1).setTextAlignment(Align.CENTER);
            selfKnowledgeList.add(headingRow);
            // Entries are fetched by category id, and each becomes one name-and-description row in
            // the body font.
            ArrayList<SelfKnowledgeEntry> nameDescData = selfknowdb.loadEntriesByCategory(categoryData.get(i).getId());
            if(nameDescData.size() != 0) {
                for (int l = 0; l < nameDescData.size(); l++) {
                    List<Cell> namedescRow = new ArrayList<>();
                    namedescRow.add(new Cell(bodyFont,nameDescData.get(l).getName()));
                    namedescRow.add(new Cell(bodyFont,nameDescData.get(l).getDescription()));
                    selfKnowledgeList.add(namedescRow);
                }
            }

            // A blank row spanning both columns separates one category from the next.
            List<Cell> emptyRow = new ArrayList<>();
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.get(0).setColSpan(2);
            selfKnowledgeList.add(emptyRow);


        }

        selfknowdb.closeDatabase();
        return selfKnowledgeList;
    }

    /**
     * Collects all Goal categories and their entries and outputs rows of names, deadlines, and details
     *
     * @return A List of Lists of formatted name-deadline-detail data to be used in the table.
     *
     */
    public List<List<Cell>> goalRows(){
        // Builds the same category block as selfKnowledgeRows, but with three columns: name,
        // deadline and details.
        List<List<Cell>> goalsList = new ArrayList<>();
        GoalDataHelper goaldb = new GoalDataHelper(context);
        goaldb.openDatabase();
        // Categories come back as NamedRow, and only their name and id are used here.
        ArrayList<NamedRow> categoryData = goaldb.listItems(false);
        for(int i = 0; i < categoryData.size(); i++){
            List<Cell> categoryRow = new ArrayList<>();
            categoryRow.add(new Cell(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new Cell(subheadingFont));
            categoryRow.add(new Cell(subheadingFont));
            categoryRow.get(0).setTextAlignment(Align.CENTER);
            categoryRow.get(0).setColSpan(3);
            goalsList.add(categoryRow);

            List<Cell> headingRow = new ArrayList<>();
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.goal)));
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.deadline)));
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.details)));
            headingRow.get(0).setTextAlignment(Align.CENTER);
            headingRow.get(1).setTextAlignment(Align.CENTER);
            headingRow.get(2).setTextAlignment(Align.CENTER);
            goalsList.add(headingRow);
            ArrayList<GoalItem> goals = goaldb.getGoalsByCategory(categoryData.get(i).getId());
            if(goals.size() != 0){
                for(int l = 0; l < goals.size(); l++) {
                    List<Cell> goalRow = new ArrayList<>();
                    goalRow.add(new Cell(bodyFont,goals.get(l).getName()));

                    // The highlight value decides the deadline column: 1, 2 and 3 show a fixed
                    // label, and any other value shows the stored deadline as a date.
                    int highlight = goals.get(l).getHighlight();
                    long deadline = goals.get(l).getDeadline();

                    if(highlight == 1) {
                        goalRow.add(new Cell(bodyFont,context.getResources().getString(R.string.lifelong)));
                    } else if(highlight == 2) {
                        goalRow.add(new Cell(bodyFont,context.getResources().getString(R.string.maybe_someday)));
                    } else if(highlight == 3) {
                        goalRow.add(new Cell(bodyFont,context.getResources().getString(R.string.completed)));
                    } else {
                        String deadlineDate;
                        // The date format follows the device's locale and user settings, and the
                        // deadline milliseconds are shown as a date only, without the time.
                        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(deadline);
                        deadlineDate = df.format(cal.getTime());
                        goalRow.add(new Cell(bodyFont,deadlineDate));
                    }
                    // Details are added after every branch, so each goal row keeps exactly three
                    // cells.
                    goalRow.add(new Cell(bodyFont,goals.get(l).getDetails()));
                    goalsList.add(goalRow);
                }
            }

            // The spacer row spans all three columns between categories.
            List<Cell> emptyRow = new ArrayList<>();
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.get(0).setColSpan(3);
            goalsList.add(emptyRow);


        }

        goaldb.closeDatabase();
        return goalsList;
    }

    public List<List<Cell>> actionRows(){
        // Builds four-column blocks per task list: name, completion state, date and details.
        List<List<Cell>> actionsList = new ArrayList<>();
        ActionDao actiondb = new ActionDao(context);
        actiondb.openDatabase();
        ArrayList<NamedRow> categoryData = actiondb.listItems(false);
        for(int i = 0; i < categoryData.size(); i++){
            List<Cell> categoryRow = new ArrayList<>();
            categoryRow.add(new Cell(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new Cell(subheadingFont));
            categoryRow.add(new Cell(subheadingFont));
            categoryRow.add(new Cell(subheadingFont));
            categoryRow.get(0).setTextAlignment(Align.CENTER);
            categoryRow.get(0).setColSpan(4);
            actionsList.add(categoryRow);

            List<Cell> headingRow = new ArrayList<>();
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.task)));
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.completed)));
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.date)));
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.details)));
            headingRow.get(0).setTextAlignment(Align.CENTER);
            headingRow.get(1).setTextAlignment(Align.CENTER);
            headingRow.get(2).setTextAlignment(Align.CENTER);
            headingRow.get(3).setTextAlignment(Align.CENTER);
            actionsList.add(headingRow);
            // Tasks are fetched per list by the category's id.
            ArrayList<ActionItem> actions = actiondb.getActionsForList(categoryData.get(i).getId());
            if(actions.size() != 0){
                for(int l = 0; l < actions.size(); l++) {
                    List<Cell> actionRow = new ArrayList<>();
                    String completeDate;
                    // A complete value of 0 gives the not-completed label, and any other value
                    // gives the completed label.
                    String complete = actions.get(l).getComplete()==0?
                            context.getResources().getString(R.string.not_completed):context.getResources().getString(R.string.completed);
                    // The date cell depends on getHighlight(), not on getComplete(): 0 leaves it
                    // blank, and any other value shows the stored date.
                    if(actions.get(l).getHighlight() == 0){
                        completeDate = "";
                    } else{
                        long completeDateRaw = actions.get(l).getDate();
                        Calendar cal = Calendar.getInstance();
                        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
                        java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
                        cal.setTimeInMillis(completeDateRaw);
                        // Date and time use the device's own formats and are joined by one space.
                        completeDate = df.format(cal.getTime()) + " " + tf.format(cal.getTime());
                    }
                    actionRow.add(new Cell(bodyFont,actions.get(l).getName()));
                    actionRow.add(new Cell(bodyFont,complete));
                    actionRow.add(new Cell(bodyFont,completeDate));
                    actionRow.add(new Cell(bodyFont,actions.get(l).getDetails()));
                    actionsList.add(actionRow);

                }
            }

            // The spacer row spans all four columns.
            List<Cell> emptyRow = new ArrayList<>();
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.get(0).setColSpan(4);
            actionsList.add(emptyRow);


        }

        actiondb.closeDatabase();
        return actionsList;
    }

    public List<List<Cell>> habitRows(){
        // Builds four-column blocks per habit type: habit, state, a timing column that depends on
        // the type's position, and details.
        List<List<Cell>> habitsList = new ArrayList<>();
        HabitRepository habitdb = new HabitRepository(context);
        habitdb.openDatabase();
        ArrayList<NamedRow> categoryData = habitdb.listItems(false);
        for(int i = 0; i < categoryData.size(); i++){
            List<Cell> categoryRow = new ArrayList<>();
            categoryRow.add(new Cell(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new Cell(subheadingFont));
            categoryRow.add(new Cell(subheadingFont));
            categoryRow.add(new Cell(subheadingFont));
            categoryRow.get(0).setTextAlignment(Align.CENTER);
            categoryRow.get(0).setColSpan(4);
            habitsList.add(categoryRow);

            List<Cell> headingRow = new ArrayList<>();
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.habit)));
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.state)));
            // The third column heading depends on the category's position in the list, not its id.
            // The first five categories get headings in this fixed order, so a change to how
            // listItems(false) orders categories changes every heading and time format below.
            if(i == 0){
                headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.time_of_day)));
            } else if(i == 1) {
                headingRow.add(new Cell(labelFont, context.getResources().getString(R.string.day_of_week)));
            } else if(i == 2) {
                headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.day_of_month)));
            } else if(i == 3) {
                headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.day_of_year)));
            } else if(i == 4) {
                // The heading row reaches four cells only for i from 0 to 4, and the get(3) call
                // below relies on that.
                headingRow.add(new Cell(labelFont, ""));
            }
            headingRow.add(new Cell(labelFont,context.getResources().getString(R.string.details)));
            headingRow.get(0).setTextAlignment(Align.CENTER);
            headingRow.get(1).setTextAlignment(Align.CENTER);
            headingRow.get(2).setTextAlignment(Align.CENTER);
            headingRow.get(3).setTextAlignment(Align.CENTER);
            habitsList.add(headingRow);

            ArrayList<HabitData> habits = habitdb.getHabitsByType(categoryData.get(i).getId());
            if(habits.size() != 0){
                for(int l = 0; l < habits.size(); l++) {
                    long startTime = habits.get(l).getTimeStart();
                    // A highlight of 0 gives the to-develop label, and any other value gives the
                    // to-maintain label.
                    String highlighted = habits.get(l).getHighlight() == 0?
                            context.getResources().getString(R.string.to_develop):context.getResources().getString(R.string.to_maintain);

                    List<Cell> habitRow = new ArrayList<>();
                    habitRow.add(new Cell(bodyFont,habits.get(l).getHabit()));
                    // The fifth category shows a blank state cell; every other position shows the
                    // develop or maintain label.
                    if(i != 4) {
                        habitRow.add(new Cell(bodyFont, highlighted));
                    } else {
                        habitRow.add(new Cell(bodyFont,""));
                    }

                    String time;
                    // Position 0 shows a 24-hour range from the start and end times in the default
                    // time zone, for example 07:30 to 08:00 becomes "07:30-08:00".
                    if(i == 0){
                        long endTime = habits.get(l).getTimeEnd();
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        time = formatter.format(new Date(startTime)) + "-" + formatter.format(new Date(endTime));
                    } else if(i == 1) {
                        // Only the seven values 2, 3, 5, 7, 11, 13 and 17 map to separate
                        // weekdays; any other value shows Monday.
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
                        // The day of the month from the start time, in the default time zone, is
                        // padded to two digits, so 5 becomes "05" and 23 stays "23".
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(startTime);
                        int day = cal.get(Calendar.DATE);
                        if(day < 10) {
                            time = "0" + day; //add 0 before day to make it look neat
                        } else {
                            time = "" + day;
                        }
                    } else if(i == 3){
                        // The month abbreviation comes from the default locale, followed by a
                        // two-digit day.
                        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
                        time = formatter.format(new Date(startTime));
                    } else{
                        // Position 4, and any later position, leaves the timing cell blank.
                        time = "";
                    }

                    habitRow.add(new Cell(bodyFont,time));
                    habitRow.add(new Cell(bodyFont, habits.get(l).getDetails()));
                    habitsList.add(habitRow);

                }
            }

            List<Cell> emptyRow = new ArrayList<>();
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.get(0).setColSpan(4);
            habitsList.add(emptyRow);


        }

        habitdb.closeDatabase();
        return habitsList;
    }

    public List<List<Cell>> lessonRows(){
        // Builds two-column blocks per lesson category, lesson and source, in the same category,
        // heading, rows and spacer pattern.
        List<List<Cell>> lessonsList = new ArrayList<>();
        LessonsDataHelper lessondb = new LessonsDataHelper(context);
        lessondb.openDatabase();
        ArrayList<NamedRow> categoryData = lessondb.listItems(false);
        for(int i = 0; i < categoryData.size(); i++){
            List<Cell> categoryRow = new ArrayList<>();
            categoryRow.add(new Cell(subheadingFont,categoryData.get(i).getName()));
            categoryRow.add(new Cell(subheadingFont));
            categoryRow.get(0).setTextAlignment(Align.CENTER);
            categoryRow.get(0).setColSpan(2);
            lessonsList.add(categoryRow);

            List<Cell> subheadingRow = new ArrayList<>();
            subheadingRow.add(new Cell(labelFont,context.getResources().getString(R.string.lesson)));
            subheadingRow.add(new Cell(labelFont,context.getResources().getString(R.string.source)));
            subheadingRow.get(0).setTextAlignment(Align.CENTER);
            subheadingRow.get(1).setTextAlignment(Align.CENTER);
            lessonsList.add(subheadingRow);

            // Lessons are fetched by the category's id, and each becomes one lesson-and-source
            // row.
            ArrayList<Lesson> lessons = lessondb.getLessonsByCategory(categoryData.get(i).getId());
            if(lessons.size() != 0) {
                for (int l = 0; l < lessons.size(); l++) {
                    List<Cell> lessonRow = new ArrayList<>();
                    lessonRow.add(new Cell(bodyFont,lessons.get(l).getLesson()));
                    lessonRow.add(new Cell(bodyFont, lessons.get(l).getSource()));
                    lessonsList.add(lessonRow);
                }
            }
            List<Cell> emptyRow = new ArrayList<>();
            emptyRow.add(new Cell(bodyFont));
            emptyRow.add(new Cell(bodyFont));
            emptyRow.get(0).setColSpan(2);
            lessonsList.add(emptyRow);
        }
        lessondb.closeDatabase();
        return lessonsList;
    }

    /**
     * doInBackground runs writePdf on a worker thread; its 1 or 0 result is passed to
     * onPostExecute on the main thread, which shows the outcome.
     */
    private class PdfTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected Integer doInBackground(Void... params) {
            // Maps success to 1 and failure to 0, matching the two cases in showResult.
            if (writePdf()) {
                return 1;
            } else {
                return 0;
            }
        }

        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        protected void showResult(Integer result) {
            switch (result) {
                case 0: {
                    // Failure only shows a long toast, and no viewer is opened.
                    Toast.makeText(context, context.getResources().getString(R.string.problem_creating_pdf),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                case 1: {
                    try {
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        // The authority must match a FileProvider declared in the manifest, and
                        // the file must lie in a path configured for it; otherwise getUriForFile
                        // throws, and the catch below handles it.
                        Uri uri = FileProvider.getUriForFile(context, "co.altetec.lifestrategy.provider", pdfFile);

                        pdfIntent.setDataAndType(uri, "application/pdf");
                        // NO_HISTORY keeps the viewer activity out of the back stack once the user
                        // leaves it.
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        //explicitly grant permissions to let external packages do what we need to do;
                        List<ResolveInfo> resInfoList = context.getPackageManager()
                                .queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        // Each activity that can show the PDF gets read and write access to the
                        // content URI, so whichever viewer the system picks can open it.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, uri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        //now launch the pdf open activity in the usual way
                        context.startActivity(pdfIntent);
                        // Reached only when the viewer was started without an exception.
                        Log.d("PDFApp", "Yes");
                        Toast.makeText(context, context.getResources().getString(R.string.pdf_created_message),
                                Toast.LENGTH_LONG).show();
                    } catch (Throwable t) {
                        // Any failure in building the URI, granting access or starting a viewer is
                        // only logged; the file was already written, so the same created message
                        // is still shown.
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
