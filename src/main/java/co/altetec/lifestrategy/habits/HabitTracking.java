package co.altetec.lifestrategy.habits;

/**
 * One row of habit_tracking: a habit marked as done on a date kept as a yyyyMMdd number.
 */
public class HabitTracking {
    private long id;
    private long habitId;
    /**
     * A yyyyMMdd number, not milliseconds; numeric order matches day order, so ranges compare
     * directly.
     */
    private long date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getHabitId() {
        return habitId;
    }

    public void setHabitId(long habitId) {
        this.habitId = habitId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
