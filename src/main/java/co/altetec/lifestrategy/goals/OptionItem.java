/*
 * Id and name pair for a core value or habit row, filled by GoalDataHelper.readOption and ordered
 * by name with the same case-sensitive comparison as GoalItem.
 */
package co.altetec.lifestrategy.goals;

public class OptionItem implements Comparable {
    private long id;
    private String name;

    @Override
    public int compareTo(Object arg0) {
        return compareNameTo((OptionItem) arg0);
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

    @Override
    public String toString() {
        // The name is what appears when the item is shown as text.
        return name;
    }

    public int compareNameTo(OptionItem arg0) {
        String secondName = arg0.getName();
        return name.compareTo(secondName);
    }
}
