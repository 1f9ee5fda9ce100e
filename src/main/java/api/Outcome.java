package api;

import com.google.android.gms.common.api.Result;

/** The result of a Play services call. */
public interface Outcome extends Result {
}
