package javastructure

typealias JavaTypeParameter = kotlin.reflect.jvm.internal.impl.load.java.structure.JavaTypeParameter
