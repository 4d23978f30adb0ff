/*
 * Holds one lesson row: id, text, source and category id. Sorting compares the lesson text, and
 * toString returns that same text so a list adapter can display it.
 */
package co.altetec.lifestrategy.lessons;

public class Lesson implements Comparable {
    private long id;
    private String lesson;
    private String source;
    private long category;

    public Lesson() {
    }

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing with a non-Lesson throws ClassCastException.
        return (compareLesson((Lesson) o));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLesson() {
        return lesson;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    // Use the name of the object to display it in the ListView
    @Override
    public String toString() {
        return lesson;
    }


    // Compare the lessons names
    public int compareLesson(Lesson otherLesson) {
        String otherLessonName = otherLesson.getLesson();
        // Case-sensitive String order; this lesson's text must be non-null.
        return lesson.compareTo(otherLessonName);
    }

}
