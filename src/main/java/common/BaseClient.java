/*
 * Base for service clients: it keeps the context and leaves supplying the bound service interface
 * to subclasses.
 */
package common;

import android.content.Context;
import android.os.IInterface;

/** A client bound to a Play services service. */
public abstract class BaseClient {
    public final Context context;

    protected BaseClient(Context context) {
        this.context = context;
    }

    public abstract IInterface getService();
}
