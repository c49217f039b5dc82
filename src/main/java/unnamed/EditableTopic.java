package unnamed;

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
        return u90.c(this.id, editableTopic.id) && u90.c(this.name, editableTopic.name) && u90.c(this.pages, editableTopic.pages);
    }

    public final int hashCode() {
        Integer num = this.id;
        return this.pages.hashCode() + cp0.g((num == null ? 0 : num.hashCode()) * 31, 31, this.name);
    }

    public final String toString() {
        String str = this.name;
        String str2 = this.pages;
        StringBuilder sb = new StringBuilder("EditableTopic(id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(str);
        sb.append(", pages=");
        return cp0.n(sb, str2, ")");
    }
}
