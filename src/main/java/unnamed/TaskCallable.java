/*
 * Runs one of two jobs picked by kind, and the three constructor objects mean different things in
 * each job. Kind 0 wraps the payload Callable and the CoverCache in an l8, submits it to the
 * owner's c field and returns what submit returns. Any other kind reads a list through cg.p0 using
 * the x() object of the owner's WorkDatabase and the string key. It appends that list to the
 * payload list, then returns w().b of the same key.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
    public final Object extra;
    public final Object payload;
    public final Object owner;
    public final int kind;

    public TaskCallable(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                yt source = (yt) this.owner;
                Callable operation = (Callable) this.payload;
                CoverCache coverCache = (CoverCache) this.extra;
                return source.c.submit(new l8(operation, 6, coverCache));
            default:
                gx0 workSource = (gx0) this.owner;
                ArrayList results = (ArrayList) this.payload;
                String str = (String) this.extra;
                WorkDatabase workDatabase = workSource.e;
                vo1 dao = workDatabase.x();
                dao.getClass();
                str.getClass();
                List list = (List) cg.p0(dao.a, true, false, new hu(str, 22));
                results.addAll(list);
                return workDatabase.w().b(str);
        }
    }
}
