/*
 * Combines a list of descriptor contributors behind a single contributor. Each call goes to every
 * inner contributor in list order. The name-collecting methods join their results into one new
 * list. The contribute methods pass the same result list to every contributor, so each one sees
 * what earlier contributors added. Property modification is chained, and the final descriptor is
 * returned. The result therefore depends on the order of the inner list.
 */
package descriptors.composite

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext

/**
 * 把每个调用依次转发给所有内部提供者，并合并它们的结果。
 */
class CompositeDescriptorProvider(private val inner: List<DescriptorContributor>) : DescriptorContributor {

    override fun collectNames(thisDescriptor: ClassDescriptor, context: LazyJavaResolverContext): ArrayList<Any?> {
        // Names are added in list order and duplicates are kept. With an empty inner list the
        // result is an empty list.
        val arrayList = ArrayList<Any?>()
        for (delegate in inner) {
            arrayList.addAll(delegate.collectNames(thisDescriptor, context))
        }
        return arrayList
    }

    override fun contributeToBuilder(thisDescriptor: ClassDescriptor, name: Name, result: MutableList<Any?>?, context: LazyJavaResolverContext) {
        for (delegate in inner) {
            // Every contributor writes into the same result list, which may be null; how null is
            // handled is left to each contributor.
            delegate.contributeToBuilder(thisDescriptor, name, result, context)
        }
    }

    // 依次交给每个提供者修改，前一个的结果作为后一个的输入
    override fun modifyProperty(descriptor: ClassDescriptor?, propertyDescriptor: PropertyDescriptor, context: LazyJavaResolverContext): PropertyDescriptor {
        // With an empty inner list, the original descriptor is returned unchanged.
        var current = propertyDescriptor
        for (delegate in inner) {
            current = delegate.modifyProperty(descriptor, current, context)
        }
        return current
    }

    override fun collectSecondaryNames(thisDescriptor: ClassDescriptor, context: LazyJavaResolverContext): ArrayList<Any?> {
        // Works the same way as collectNames: results are joined in order and duplicates are kept.
        val arrayList = ArrayList<Any?>()
        for (delegate in inner) {
            arrayList.addAll(delegate.collectSecondaryNames(thisDescriptor, context))
        }
        return arrayList
    }

    override fun contributeNamed(thisDescriptor: ClassDescriptor, name: Name, result: ArrayList<Any?>?, context: LazyJavaResolverContext) {
        for (delegate in inner) {
            delegate.contributeNamed(thisDescriptor, name, result, context)
        }
    }

    override fun contributeAll(thisDescriptor: ClassDescriptor, result: ArrayList<Any?>?, context: LazyJavaResolverContext) {
        // Contributors run in list order against the shared result list.
        for (delegate in inner) {
            delegate.contributeAll(thisDescriptor, result, context)
        }
    }

    override fun collectExtraNames(thisDescriptor: ClassDescriptor, context: LazyJavaResolverContext): ArrayList<Any?> {
        val arrayList = ArrayList<Any?>()
        for (delegate in inner) {
            arrayList.addAll(delegate.collectExtraNames(thisDescriptor, context))
        }
        return arrayList
    }

    override fun contributeNamedExtra(thisDescriptor: ClassDescriptor, name: Name, result: ArrayList<Any?>?, context: LazyJavaResolverContext) {
        for (delegate in inner) {
            delegate.contributeNamedExtra(thisDescriptor, name, result, context)
        }
    }
}
