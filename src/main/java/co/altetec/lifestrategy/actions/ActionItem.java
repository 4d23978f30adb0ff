/*
 * Plain holder for one action row, filled by ActionDao with whatever columns a query selects.
 * Fields not selected keep their defaults (0 or null). Sorting and toString both use the name.
 */
package co.altetec.lifestrategy.actions;

/**
 * Comparable is raw, so compareTo casts its argument, and comparing with anything other than an
 * ActionItem throws ClassCastException.
 */
public class ActionItem implements Comparable {

    private long id;
    private String name;
    private int complete;
    private int position;
    private long highlight;
    private long date;
    private String details;
    private long listId;
    private long alarm;

    @Override
    public int compareTo(Object o) {
        return compareByName((ActionItem) o);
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

    public long getListId() {
        return listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public long getHighlight() {
        return highlight;
    }

    public void setHighlight(long highlight) {
        this.highlight = highlight;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getAlarm() {
        return alarm;
    }

    public void setAlarm(long alarm) {
        this.alarm = alarm;
    }

    @Override
    public String toString(){
        return name;
    }

    /**
     * Uses String.compareTo, so ordering is case-sensitive, and "Zebra" sorts before "apple". A
     * null name on this item throws NullPointerException.
     */
    public int compareByName(ActionItem ai){
        String name = ai.getName();
        return this.name.compareTo(name);
    }
}
