/*
 * One class serves several call interfaces, and a numeric type picks the branch inside each
 * method; types with no case of their own take the default branch. As a remote call it asks the
 * location service for settings, queries data for the caller's own package, or fetches the last
 * location. As an unregister call it removes either a listener or a callback. It also queues
 * settings checks and offers static helpers that format messages leniently and validate indexes.
 */
package app.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsApi;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

import api.ApiClient;
import api.ApiDefinition;
import api.PendingOutcome;
import common.BaseClient;
import connection.ListenerSlot;
import connection.RemoteCall;
import tasks.CompletionListener;
import tasks.TaskHandle;
import tasks.TaskSource;
import interpolation.InterpolationUtils;

public final class LocationOperation implements RemoteCall, ListenerUnregisterCall, CompletionListener, SettingsApi {
    public static final LocationOperation REQUEST_SETTINGS = new LocationOperation(0);
    public static final LocationOperation GET_LAST_LOCATION = new LocationOperation(1);
    public static final LocationOperation GET_PACKAGE_INFO = new LocationOperation(2);
    public static final LocationOperation FLUSH = new LocationOperation(3);
    public static final LocationOperation GET_CURRENT_LOCATION = new LocationOperation(4);
    public static final LocationOperation GET_LOCATION_AVAILABILITY = new LocationOperation(5);
    public static final LocationOperation SET_MOCK_MODE = new LocationOperation(6);
    public final int type;

    public LocationOperation(int type) {
        this.type = type;
    }

    /**
     * Each argument is first replaced in args by its string form, so the caller's array is
     * modified. A null becomes "null". A toString that throws logs a warning and becomes
     * "<class@hash threw ExceptionClass>".
     */
    public static String format(@CheckForNull String template, @CheckForNull Object... args) {
        String argString;
        int position = 0;
        for (int k = 0; k < args.length; k++) {
            Object arg = args[k];
            if (arg == null) {
                argString = "null";
            } else {
                try {
                    argString = arg.toString();
                } catch (Exception e) {
                    String name = arg.getClass().getName();
                    String hexString = Integer.toHexString(System.identityHashCode(arg));
                    StringBuilder idBuilder = new StringBuilder(name.length() + 1 + hexString.length());
                    idBuilder.append(name);
                    idBuilder.append('@');
                    idBuilder.append(hexString);
                    String objectId = idBuilder.toString();
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectId), e);
                    argString = InterpolationUtils.builderOf("<", objectId, " threw ").append(e.getClass().getName()).append(">").toString();
                }
            }
            args[k] = argString;
        }
        // Capacity allows sixteen characters per argument plus the template length.
        StringBuilder builder = new StringBuilder(args.length * 16 + template.length());
        int argIndex = 0;
        // Each "%s" in turn takes the next argument, and surplus placeholders stay as literal
        // text; format("%s (%s) must not be negative", "index", -1) gives "index (-1) must not be
        // negative".
        while (argIndex < args.length) {
            int indexOf = template.indexOf("%s", position);
            if (indexOf == -1) {
                break;
            }
            builder.append((CharSequence) template, position, indexOf);
            builder.append(args[argIndex]);
            position = indexOf + 2;
            argIndex++;
        }
        builder.append((CharSequence) template, position, template.length());
        // Arguments left without a placeholder are appended in brackets, so format("a %s", 1, 2)
        // gives "a 1 [2]".
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int rest = argIndex + 1; rest < args.length; rest++) {
                builder.append(", ");
                builder.append(args[rest]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Accepts 0 <= index < size. For index 5 and size 3 the message is "index (5) must be less
     * than size (3)". A negative size with a non-negative index raises IllegalArgumentException
     * instead.
     */
    public static void checkElementIndex(int index, int size) {
        String format;
        if (index < 0 || index >= size) {
            if (index < 0) {
                format = format("%s (%s) must not be negative", "index", index);
            } else if (size >= 0) {
                format = format("%s (%s) must be less than size (%s)", "index", index, size);
            } else {
                throw new IllegalArgumentException(InterpolationUtils.concat(size, "negative size: "));
            }
            throw new IndexOutOfBoundsException(format);
        }
    }

    /**
     * Null-tolerant equality: two nulls are equal, null and non-null are not, and otherwise
     * first's equals decides.
     */
    public static boolean equal(@CheckForNull Object first, @CheckForNull Object second) {
        if (first == second) {
            return true;
        }
        return first != null && first.equals(second);
    }

    /**
     * Accepts 0 <= start <= end <= size. A start outside [0, size] is blamed first, then an end
     * outside it. Only when both are in range but reversed do the two get compared: start 2, end 1
     * gives "end index (1) must not be less than start index (2)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        String badPositionIndex;
        if (start < 0 || end < start || end > size) {
            if (start >= 0 && start <= size) {
                if (end < 0 || end > size) {
                    badPositionIndex = badPositionIndex(end, size, "end index");
                } else {
                    badPositionIndex = format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start));
                }
            } else {
                badPositionIndex = badPositionIndex(start, size, "start index");
            }
            throw new IndexOutOfBoundsException(badPositionIndex);
        }
    }

    /**
     * Builds the message for a position outside [0, size]; a position may equal size, unlike an
     * element index. A negative size raises IllegalArgumentException instead of returning.
     */
    public static String badPositionIndex(int index, int size, String desc) {
        if (index < 0) {
            return format("%s (%s) must not be negative", desc, index);
        }
        if (size >= 0) {
            return format("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
        throw new IllegalArgumentException(InterpolationUtils.concat(size, "negative size: "));
    }

    @Override // ListenerUnregisterCall
    public final void unregister(FusedClient client, ListenerSlot.Key key, boolean flag, TaskSource taskSource) throws RemoteException {
        // Type 1 removes a location listener; every other type removes a callback, passing the
        // key, flag and task source through.
        switch (this.type) {
            case 1:
                client.removeListener(key, flag, taskSource);
                return;
            default:
                client.removeCallback(key, flag, taskSource);
                return;
        }
    }

    @Override // CompletionListener
    public final void onComplete(TaskHandle task) {
        switch (this.type) {
            case 3:
                ApiDefinition api = LocationApis.LOCATION_API;
                return;
            default:
                ApiDefinition api2 = LocationApis.LOCATION_API;
                return;
        }
    }

    @Override // SettingsApi
    public final PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient apiClient, LocationSettingsRequest locationSettingsRequest) {
        CheckSettingsCall call = new CheckSettingsCall(apiClient, locationSettingsRequest);
        apiClient.enqueue(call);
        return call;
    }

    @Override // RemoteCall
    public final void execute(Object client, Object taskSource) throws RemoteException {
        // Types 0 and 2 call the bound LocationService directly; all other types fetch the last
        // location with a default LastLocationRequest.
        switch (this.type) {
            case 0:
                BaseClient baseClient = (FusedClient) client;
                TaskSource source = (TaskSource) taskSource;
                ((LocationService) baseClient.getService()).requestSettings(new TaskStatusCallback(null, source));
                return;
            case 2:
                BaseClient baseClient2 = (FusedClient) client;
                TaskSource source2 = (TaskSource) taskSource;
                ApiDefinition api = LocationApis.LOCATION_API;
                // The task completes synchronously with the service's answer for this app's own
                // package name.
                source2.setResult(((LocationService) baseClient2.getService()).queryForPackage(baseClient2.context.getPackageName()));
                return;
            default:
                FusedClient fusedClient = (FusedClient) client;
                TaskSource source3 = (TaskSource) taskSource;
                fusedClient.getLastLocation(new LastLocationRequest.Builder().build(), source3);
                return;
        }
    }
}
