/*
 * Pins the behaviour of several small utility classes the app carries: a comparator pair, a
 * lenient formatter with index checks, a selector over a set of qualifiers, and a one-shot event
 * LiveData. Each test compares exact results or exception messages, so changed wording or
 * edge-case handling fails here.
 */
package com.privifen.eyemagnifier

import androidx.appcompat.app.AppCompatActivity
import app.location.LocationOperation
import app.nullability.NullableSelector
import com.hh.hhlib.event.EventLiveData
import comparators.OrderComparator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryCopiesTest {

    @Test
    fun orderComparatorSortsBothWaysAndReversesToTheOther() {
        assertEquals(listOf(1, 2, 3), listOf(3, 1, 2).sortedWith(OrderComparator.ascending))
        assertEquals(listOf("c", "b", "a"), listOf("a", "c", "b").sortedWith(OrderComparator.descending))
        // reversed() must return the other shared instance itself, which === checks.
        assertTrue(OrderComparator.ascending.reversed() === OrderComparator.descending)
        assertTrue(OrderComparator.descending.reversed() === OrderComparator.ascending)
    }

    @Test
    fun lenientFormatAndIndexChecksOfTheLocationCopy() {
        val broken = object { override fun toString(): String = throw IllegalStateException() }
        // A placeholder without an argument stays as %s, and surplus arguments are appended in
        // square brackets, null included.
        assertEquals("1 of %s", LocationOperation.format("%s of %s", 1))
        assertEquals("a 1 [2, null]", LocationOperation.format("a %s", 1, 2, null))
        // An argument whose toString throws is shown as its class name, hex hash and the
        // exception's class instead of failing the call.
        assertTrue(LocationOperation.format("%s", broken).matches(Regex("<.*@[0-9a-f]+ threw java.lang.IllegalStateException>")))
        LocationOperation.checkElementIndex(2, 3)
        // An end equal to the size is a valid position, while an element index equal to the size
        // throws, as the next assertion shows.
        LocationOperation.checkPositionIndexes(1, 3, 3)
        assertEquals("index (3) must be less than size (3)", assertThrows(IndexOutOfBoundsException::class.java) { LocationOperation.checkElementIndex(3, 3) }.message)
        assertEquals("negative size: -1", assertThrows(IllegalArgumentException::class.java) { LocationOperation.checkElementIndex(0, -1) }.message)
        assertEquals("end index (1) must not be less than start index (2)",
            assertThrows(IndexOutOfBoundsException::class.java) { LocationOperation.checkPositionIndexes(2, 1, 5) }.message)
        assertEquals("start index (-1) must not be negative",
            assertThrows(IndexOutOfBoundsException::class.java) { LocationOperation.checkPositionIndexes(-1, 1, 5) }.message)
    }

    @Test
    fun nullableSelectorAgreesOnOneQualifierOrNone() {
        assertEquals("a", NullableSelector.select(setOf("a"), "a", "b", null, false))
        // With both candidates in the set, none is chosen and the result is null.
        assertNull(NullableSelector.select(setOf("a", "b"), "a", "b", null, false))
        assertEquals("a", NullableSelector.select(setOf("a"), "a", "b", "a", false))
        assertNull(NullableSelector.select(setOf("a"), "a", "b", "b", true))
        assertEquals("b", NullableSelector.select(setOf("b"), "a", "b", null, true))
    }

    @Test
    fun eventLiveDataDeliversAValueOnceUntilRearmedOrReset() {
        // The theme is set before setup because AppCompatActivity needs an AppCompat theme by
        // onCreate.
        val owner = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_EyeMagnifier) }.setup().get()
        val event = EventLiveData<String>()
        val first = mutableListOf<String>()
        val second = mutableListOf<String>()
        event.observe(owner) { first += it }
        event.observe(owner) { second += it }
        event.setEventValue("saved")
        // Joining the two lists shows each value reached exactly one of the two observers.
        assertEquals(listOf("saved"), first + second)
        assertTrue(event.hasBeenHandled())
        event.setEventValue("next")
        assertEquals(listOf("saved", "next"), first + second)
        event.reset()
        // After reset sendEvent delivers and returns true; the following one is refused with
        // false.
        assertTrue(event.sendEvent("sent"))
        assertEquals(listOf("saved", "next", "sent"), first + second)
        assertFalse(event.sendEvent("unread"))
    }
}
