/*
 * Exposes HomeFragment's fusedLocationClient as a bound, readable and writable Kotlin property
 * reference on the fragment passed in.
 */
package com.brareto.sa.Ui.Fragment

import com.google.android.gms.location.FusedLocationProviderClient

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to the fragment's fusedLocationClient property, used when
 * the fragment is destroyed.
 */
internal class FusedLocationClientReference(fragment: HomeFragment) : MutablePropertyReference0(fragment) {

    override val name: String get() = "fusedLocationClient"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(HomeFragment::class.java)

    /**
     * JVM descriptor of the property's getter, which reflection uses to identify the property.
     */
    override fun getSignature(): String = "getFusedLocationClient()Lcom/google/android/gms/location/FusedLocationProviderClient;"

    /**
     * The receiver is the fragment given to the constructor, so reads and writes always hit that
     * instance.
     */
    public override fun get(): Any? = (receiver as HomeFragment).fusedLocationClient

    /**
     * A null or a value of another type makes the cast throw.
     */
    public override fun set(value: Any?) {
        (receiver as HomeFragment).fusedLocationClient = value as FusedLocationProviderClient
    }
}
