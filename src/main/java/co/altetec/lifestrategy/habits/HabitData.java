/*
 * Holds one habit row as loaded by the repository, with a plain getter and setter per column;
 * instances sort by habit name through compareTo.
 */
package co.altetec.lifestrategy.habits;

// Habit record, ordered by habit name
public class HabitData implements Comparable {
    private long id;
    private String habit;
    private String details;
    private long type;
    private long timeStart;
    private long timeEnd;
    private long highlight;
    private long alarm;
    private int customDays;

    @Override
    public int compareTo(Object other) {
        // Comparing with anything but a HabitData throws ClassCastException, and a null habit name
        // on this side throws NullPointerException.
        HabitData another = (HabitData) other;
        return compareHabit(another);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHabit() {
        return habit;
    }

    public void setHabit(String habit) {
        this.habit = habit;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public long getHighlight() {
        return highlight;
    }

    public void setHighlight(long highlight) {
        this.highlight = highlight;
    }

    public long getAlarm() {
        return alarm;
    }

    public void setAlarm(long alarm) {
        this.alarm = alarm;
    }

    public int getCustomDays() {
        return customDays;
    }

    public void setCustomDays(int customDays) {
        this.customDays = customDays;
    }

    @Override
    public String toString() {
        return this.habit;
    }

    /**
     * Uses String.compareTo, so the order is case-sensitive and follows character codes; for
     * example "Zen" sorts before "apple".
     */
    public int compareHabit(HabitData another) {
        return this.habit.compareTo(another.getHabit());
    }
}
