/*
 * Holder for a row's id, display name and optional singular form, as built by DataHelper.readItem.
 */
package co.altetec.lifestrategy.helpers;

public class NamedRow implements Comparable {

    private long id;
    private String name;
    private String singular;

    /**
     * Orders rows by name with the case-sensitive String.compareTo: Banana sorts before apple
     * because 'B' is 66 and 'a' is 97.
     */
    @Override
    public int compareTo(Object other) {
        return compareName((NamedRow) other);
    }

    public long getId() {
        return id;
    }

    public void setId(long newId) {
        id = newId;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        name = newName;
    }

    public String getSingular() {
        return singular;
    }

    public void setSingular(String newSingular) {
        singular = newSingular;
    }

    /**
     * Lets an ArrayAdapter show the row by its name.
     */
    @Override
    public String toString() {
        return name;
    }

    public int compareName(NamedRow row) {
        String otherName = row.getName();
        return name.compareTo(otherName);
    }
}
