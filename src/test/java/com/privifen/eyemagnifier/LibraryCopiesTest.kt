package com.privifen.eyemagnifier

import androidx.appcompat.app.AppCompatActivity
import app.nullability.NullableSelector
import com.hh.hhlib.event.EventLiveData
import comparators.OrderComparator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        assertTrue(OrderComparator.ascending.reversed() === OrderComparator.descending)
        assertTrue(OrderComparator.descending.reversed() === OrderComparator.ascending)
    }

    @Test
    fun nullableSelectorAgreesOnOneQualifierOrNone() {
        assertEquals("a", NullableSelector.select(setOf("a"), "a", "b", null, false))
        assertNull(NullableSelector.select(setOf("a", "b"), "a", "b", null, false))
        assertEquals("a", NullableSelector.select(setOf("a"), "a", "b", "a", false))
        assertNull(NullableSelector.select(setOf("a"), "a", "b", "b", true))
        assertEquals("b", NullableSelector.select(setOf("b"), "a", "b", null, true))
    }

    @Test
    fun eventLiveDataDeliversAValueOnceUntilRearmed() {
        val owner = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_EyeMagnifier) }.setup().get()
        val event = EventLiveData<String>()
        val first = mutableListOf<String>()
        val second = mutableListOf<String>()
        event.observe(owner) { first += it }
        event.observe(owner) { second += it }
        event.setEventValue("saved")
        assertEquals(listOf("saved"), first + second)
        assertTrue(event.hasBeenHandled())
        event.setEventValue("next")
        assertEquals(listOf("saved", "next"), first + second)
    }
}
