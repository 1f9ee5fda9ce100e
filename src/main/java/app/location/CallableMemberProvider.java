/*
 * One flag drives two roles. As a remote call, it sets mock mode on the fused client to the flag's
 * value and completes through the given task source. As a graph neighbor function, it returns the
 * overridden descriptors of a callable member. When the flag is set, those come from the member's
 * original descriptor.
 */
package app.location;

import android.os.RemoteException;

import java.util.Collection;

import api.ApiDefinition;
import connection.RemoteCall;
import graph.Traversal;
import kotlin.collections.EmptyList;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import tasks.TaskSource;

public final class CallableMemberProvider implements RemoteCall, Traversal.Neighbors {
    public final boolean fromOriginal;

    public CallableMemberProvider(boolean fromOriginal) {
        this.fromOriginal = fromOriginal;
    }

    @Override // RemoteCall
    public final void execute(Object client, Object taskSource) throws RemoteException {
        FusedClient fusedClient = (FusedClient) client;
        TaskSource source = (TaskSource) taskSource;
        ApiDefinition api = LocationApis.LOCATION_API;
        fusedClient.setMockMode(source, this.fromOriginal);
    }

    @Override // Traversal.Neighbors
    public Iterable getMembers(Object obj) {
        CallableMemberDescriptor descriptor = (CallableMemberDescriptor) obj;
        // When the flag is set, members come from the original descriptor instead of this one.
        if (this.fromOriginal) {
            descriptor = descriptor != null ? descriptor.getOriginal() : null;
        }
        // A null descriptor or a null overridden collection yields an empty list instead of null,
        // so callers need no null checks.
        if (descriptor != null) {
            Collection collection = descriptor.getOverriddenDescriptors();
            if (collection != null) {
                return collection;
            }
        }
        return EmptyList.INSTANCE;
    }
}
