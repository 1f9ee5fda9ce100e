package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import api.ApiClient;
import api.ApiDefinition;

/**
 * A call to a Play services API under the names the location copies give it: b builds the failed
 * result, i runs the call on a connected client, f sets the result.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class a_2 extends BaseImplementation.ApiMethodImpl {
    public a_2(ApiDefinition definition, ApiClient apiClient) {
        super(definition.api, apiClient);
    }

    public a_2(Api<?> api, GoogleApiClient apiClient) {
        super(api, apiClient);
    }

    public abstract Result b(Status status);

    public abstract void i(ApiDefinition.AnyClient client) throws RemoteException;

    @Override
    protected final Result createFailedResult(Status status) {
        return b(status);
    }

    @Override
    protected final void doExecute(Api.AnyClient client) throws RemoteException {
        i((ApiDefinition.AnyClient) client);
    }

    public final void f(Result result) {
        setResult(result);
    }
}
