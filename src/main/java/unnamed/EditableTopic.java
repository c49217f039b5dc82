package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class EditableTopic {
    public final Integer id;
    public String name;
    public String pages;

    public EditableTopic(Integer num, String str, String str2) {
        str.getClass();
        str2.getClass();
        this.id = num;
        this.name = str;
        this.pages = str2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EditableTopic)) {
            return false;
        }
        EditableTopic editableTopic = (EditableTopic) obj;
        return Intrinsics.areEqual(this.id, editableTopic.id) && Intrinsics.areEqual(this.name, editableTopic.name) && Intrinsics.areEqual(this.pages, editableTopic.pages);
    }

    public final int hashCode() {
        Integer num = this.id;
        return this.pages.hashCode() + ((num == null ? 0 : num.hashCode()) * 31 + this.name.hashCode()) * 31;
    }

    public final String toString() {
        String str = this.name;
        String str2 = this.pages;
        StringBuilder sb = new StringBuilder("EditableTopic(id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(str);
        sb.append(", pages=");
        sb.append(str2);
        sb.append(")");
        return sb.toString();
    }
}
