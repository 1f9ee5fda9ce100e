package descriptors.composite

import app.typeresolution.ResolveContext
import classes.ClassDescriptor
import names.DescriptorName
import property.PropertyDescriptor

/** Adds names and members to a class's descriptors; CompositeDescriptorProvider chains several. */
interface DescriptorContributor {
    fun collectNames(thisDescriptor: ClassDescriptor, context: ResolveContext): ArrayList<Any?>
    fun contributeToBuilder(thisDescriptor: ClassDescriptor, name: DescriptorName, result: MutableList<Any?>?, context: ResolveContext)
    fun modifyProperty(descriptor: ClassDescriptor?, propertyDescriptor: PropertyDescriptor, context: ResolveContext): PropertyDescriptor
    fun collectSecondaryNames(thisDescriptor: ClassDescriptor, context: ResolveContext): ArrayList<Any?>
    fun contributeNamed(thisDescriptor: ClassDescriptor, name: DescriptorName, result: ArrayList<Any?>?, context: ResolveContext)
    fun contributeAll(thisDescriptor: ClassDescriptor, result: ArrayList<Any?>?, context: ResolveContext)
    fun collectExtraNames(thisDescriptor: ClassDescriptor, context: ResolveContext): ArrayList<Any?>
    fun contributeNamedExtra(thisDescriptor: ClassDescriptor, name: DescriptorName, result: ArrayList<Any?>?, context: ResolveContext)
}
