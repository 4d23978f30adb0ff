package co.altetec.lifestrategy.lessons;

import android.content.Context;
import android.database.Cursor;

import co.altetec.lifestrategy.helpers.DataHelper;
import co.altetec.lifestrategy.helpers.AppDatabaseHelper;

import java.util.ArrayList;

public class LessonsDataHelper extends DataHelper {

    /**
     * This class inherits from DataHelper and is used to list the lessons
     * from an specific category, and find the lesson for the Edit Activity
     *
     * @param context - Calling activity context
     */
    public LessonsDataHelper(Context context) {
        // These names configure the inherited DataHelper queries. orderColumn holds several
        // columns that form one ORDER BY clause.
        itemTable = "lessons";
        categoryTable = "lesson_categories";
        categoryColumn = "category";
        orderColumn = "position, _id, category";
        dbHelper = new AppDatabaseHelper(context);
    }

    /**
     * Lists the lessons of a category, ordered by their text
     */
    public ArrayList<Lesson> getLessonsByCategory(long category) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        String[] columns = {"_id", "lesson", "source"};
        // category is a long, so the selection is always a plain numeric comparison.
        String selection = categoryColumn + " = " + category;

        Cursor cursor = database.query(itemTable, columns,
                selection, null, null, null, "lesson");
        // On an empty result isAfterLast is already true, so an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Lesson lesson = cursorToLesson(cursor);
            lessons.add(lesson);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return lessons;
    }

    private Lesson cursorToLesson(Cursor cursor) {
        Lesson lesson = new Lesson();
        // Indexes follow the columns array. category is not read, so these lessons keep category
        // 0.
        lesson.setId(cursor.getLong(0));
        lesson.setLesson(cursor.getString(1));
        lesson.setSource(cursor.getString(2));
        return lesson;
    }

    public Lesson findLesson(long id) {
        Lesson lesson = new Lesson();
        String[] columns = {"_id", "lesson", "source", "category"};
        String selection = "_id = " + id;
        Cursor cursor = database.query(itemTable, columns,
                selection, null, null, null, null);
        // With no matching row the reads below throw CursorIndexOutOfBoundsException.
        cursor.moveToFirst();
        lesson.setId(cursor.getLong(0));
        lesson.setLesson(cursor.getString(1));
        lesson.setSource(cursor.getString(2));
        // Read as int and widened to long.
        lesson.setCategory(cursor.getInt(3));
        cursor.close();
        return lesson;
    }


}
