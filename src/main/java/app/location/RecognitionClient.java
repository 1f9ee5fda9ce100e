/*
 * Abstract base for activity-recognition clients. It only passes the context to BaseClient and
 * marks itself as an AnyClient.
 */
package app.location;

import android.content.Context;

import api.ApiDefinition;
import common.BaseClient;

/** The activity-recognition client of the copied Play services code. */
public abstract class RecognitionClient extends BaseClient implements ApiDefinition.AnyClient {
    protected RecognitionClient(Context context) {
        super(context);
    }
}
