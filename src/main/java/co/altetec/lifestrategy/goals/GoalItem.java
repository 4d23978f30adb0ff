/*
 * Plain holder for one goal row as read by GoalDataHelper, ordered by name only. Queries fill it
 * differently: getGoalsByCategory leaves categoryId and project at their zero defaults, while
 * getGoal sets every field.
 */
package co.altetec.lifestrategy.goals;

public class GoalItem implements Comparable {
    private long id;
    private String name;
    private String details;
    private long categoryId;
    private long deadline;
    private int highlight, project;

    @Override
    public int compareTo(Object arg0) {
        // Comparing with an object that is not a GoalItem throws ClassCastException.
        return compareNameTo((GoalItem) arg0);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public int getHighlight() {
        return highlight;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public int getProject() {
        return project;
    }

    public void setProject(int project) {
        this.project = project;
    }

    @Override
    public String toString() {
        // String conversion yields the goal name, which is null until setName is called.
        return name;
    }

    public int compareNameTo(GoalItem arg0) {
        String secondName = arg0.getName();
        // Case-sensitive String.compareTo: "Banana" sorts before "apple" because 'B' (66) is less
        // than 'a' (97). A null name on either side throws NullPointerException.
        return name.compareTo(secondName);
    }
}
