package app.typeresolution

import com.google.android.datatransport.runtime.backends.BackendResponse
import descriptors.ContainingDeclaration
import descriptors.TypeAttributes
import javadescriptors.JavaTypeParameterDescriptor
import javastructure.JavaTypeParameter
import javastructure.JavaTypeParameterOwner
import resolvelambdas.ResolveFunction
import storage.MemoizedFunction
import synchronization.SynchronizationGuard
import transport.TransportContext
import transport.TransportContextImpl
import upload.Uploader

/**
 * Разрешает типовые параметры некоторого [JavaTypeParameterOwner].
 *
 * Второй конструктор создаёт этот же класс как критическую секцию,
 * которая сохраняет результат отправки событий.
 */
class JavaTypeParameterResolver : TypeParameterResolver, SynchronizationGuard.CriticalSection<Any?> {

    @JvmField
    val owner: Any

    @JvmField
    val subject: Any

    @JvmField
    val index: Int

    @JvmField
    val items: Any

    @JvmField
    val target: Any

    constructor(
        context: ResolveContext,
        containingDeclaration: ContainingDeclaration,
        typeParameterOwner: JavaTypeParameterOwner,
        index: Int
    ) {
        this.owner = context
        this.subject = containingDeclaration
        this.index = index
        // Maps each type parameter of the owner to its declaration position. An equal parameter
        // seen twice keeps the later index.
        val typeParameterIndices: MutableMap<JavaTypeParameter, Int> = mutableMapOf()
        typeParameterOwner.typeParameters.forEachIndexed { i, typeParameter ->
            typeParameterIndices[typeParameter] = i
        }
        this.items = typeParameterIndices
        // The lookup is memoized per parameter and may yield null, which resolve treats as a miss.
        this.target = (context.components as ResolverComponents).storageManager
            .createNullableMemoizedFunction(ResolveFunction(this, 5))
    }

    /**
     * Holds one upload result. index stores the attempt number used when rescheduling.
     */
    constructor(
        uploader: Uploader,
        response: BackendResponse,
        events: Iterable<*>,
        transportContext: TransportContextImpl,
        attemptNumber: Int
    ) {
        this.owner = uploader
        this.subject = response
        this.items = events
        this.target = transportContext
        this.index = attemptNumber
    }

    override fun resolve(
        javaTypeParameter: JavaTypeParameter
    ): TypeAttributes? {
        // A null from the memoized lookup defers to the enclosing context's resolver, so
        // resolution keeps moving outward until some resolver answers or the chain ends.
        val descriptor: TypeAttributes? =
            (target as MemoizedFunction).invoke(javaTypeParameter) as JavaTypeParameterDescriptor?
        return descriptor
            ?: ((owner as ResolveContext).typeParameterResolver as TypeParameterResolver).resolve(javaTypeParameter)
    }

    override fun execute(): Any? {
        val response = subject as BackendResponse
        val uploader = owner as Uploader
        val events = items as Iterable<*>
        val transportContext = target as TransportContext
        when (response.status) {
            BackendResponse.Status.TRANSIENT_ERROR -> {
                // При временной ошибке события помечаются как неудачные, отправка планируется со следующей попыткой
                uploader.eventStore.recordFailure(events)
                // The attempt number grows by one: after a failed attempt 1, attempt 2 is
                // scheduled.
                uploader.workScheduler.schedule(transportContext, index + 1)
            }
            else -> {
                // Every status except TRANSIENT_ERROR takes this branch, so those events are never
                // rescheduled for retry here.
                uploader.eventStore.recordSuccess(events)
                val eventStore = uploader.eventStore
                if (response.status == BackendResponse.Status.OK) {
                    val time = uploader.clock.getTime()
                    // Only OK stores a next call time. For example, a 30000 ms wait at clock time
                    // 1000 stores 31000.
                    eventStore.recordNextCallTime(response.nextRequestWaitMillis + time, target as TransportContextImpl)
                }
                if (eventStore.hasPendingEventsFor(target as TransportContextImpl)) {
                    // Остались неотправленные события - планируем следующую отправку
                    uploader.workScheduler.schedule(transportContext, 1, true)
                }
            }
        }
        return null
    }
}
