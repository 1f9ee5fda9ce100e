package api;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** A result that arrives later. */
public abstract class PendingOutcome<R extends Result> extends PendingResult<R> {
}
