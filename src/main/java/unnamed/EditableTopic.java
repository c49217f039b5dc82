/*
 * Holds a topic's optional numeric id and its editable name and pages text, with value equality
 * and hashing over all three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class EditableTopic {
    public final Integer id;
    public String name;
    public String pages;

    public EditableTopic(Integer id, String name, String pages) {
        // These calls throw NullPointerException when name or pages is null, so only id may be
        // null.
        name.getClass();
        pages.getClass();
        this.id = id;
        this.name = name;
        this.pages = pages;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EditableTopic)) {
            return false;
        }
        EditableTopic editableTopic = (EditableTopic) other;
        return Intrinsics.areEqual(this.id, editableTopic.id) && Intrinsics.areEqual(this.name, editableTopic.name) && Intrinsics.areEqual(this.pages, editableTopic.pages);
    }

    public final int hashCode() {
        Integer topicId = this.id;
        // Computes (idHash * 31 + nameHash) * 31 + pagesHash, with a null id counting as 0; since
        // name and pages can change, the hash changes with them.
        return this.pages.hashCode() + ((topicId == null ? 0 : topicId.hashCode()) * 31 + this.name.hashCode()) * 31;
    }

    public final String toString() {
        String topicName = this.name;
        String topicPages = this.pages;
        StringBuilder sb = new StringBuilder("EditableTopic(id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(topicName);
        sb.append(", pages=");
        sb.append(topicPages);
        sb.append(")");
        return sb.toString();
    }
}
