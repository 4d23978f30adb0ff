/*
 * Holds one self-knowledge row: id, name, description and category id. Entries order by name:
 * compareTo casts its argument to SelfKnowledgeEntry and defers to compareName. toString returns
 * the name, so ArrayAdapter-based views show it as the row text.
 */
package co.altetec.lifestrategy.self_knowledge;

public class SelfKnowledgeEntry implements Comparable {
    private long id;
    private String name;
    private String description;
    private long category;

    @Override
    public int compareTo(Object o) {
        return compareName((SelfKnowledgeEntry) o);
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Uses String.compareTo, which is case-sensitive: "Banana" sorts before "apple" because
     * uppercase letters have lower code points. Both names must be non-null.
     */
    public int compareName(SelfKnowledgeEntry entry) {
        String newEntry = entry.getName();
        return this.name.compareTo(newEntry);
    }
}
