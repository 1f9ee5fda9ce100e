/*
 * Interface only: each hook receives the class descriptor being built and the
 * LazyJavaResolverContext. The collect methods return lists of names. The contribute methods add
 * into a result list, which may be null, either for one name or, in contributeAll, for every
 * member. modifyProperty returns the property descriptor to use in place of the given one.
 */
package descriptors.composite

import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor

/** Adds names and members to a class's descriptors; CompositeDescriptorProvider chains several. */
interface DescriptorContributor {
    fun collectNames(thisDescriptor: ClassDescriptor, context: LazyJavaResolverContext): ArrayList<Any?>
    fun contributeToBuilder(thisDescriptor: ClassDescriptor, name: Name, result: MutableList<Any?>?, context: LazyJavaResolverContext)
    fun modifyProperty(descriptor: ClassDescriptor?, propertyDescriptor: PropertyDescriptor, context: LazyJavaResolverContext): PropertyDescriptor
    fun collectSecondaryNames(thisDescriptor: ClassDescriptor, context: LazyJavaResolverContext): ArrayList<Any?>
    fun contributeNamed(thisDescriptor: ClassDescriptor, name: Name, result: ArrayList<Any?>?, context: LazyJavaResolverContext)
    fun contributeAll(thisDescriptor: ClassDescriptor, result: ArrayList<Any?>?, context: LazyJavaResolverContext)
    fun collectExtraNames(thisDescriptor: ClassDescriptor, context: LazyJavaResolverContext): ArrayList<Any?>
    fun contributeNamedExtra(thisDescriptor: ClassDescriptor, name: Name, result: ArrayList<Any?>?, context: LazyJavaResolverContext)
}
